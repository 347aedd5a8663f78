/*
 * Base of the command-128 export variants. It picks which variant to build from a map of export
 * parameters.
 */
package unnamed;

import java.util.Date;
import java.util.Map;

/**
 * Comanda de export (128)
 */
public abstract class ExportCommand extends FiscalCommand {

	@Override
	public abstract byte[] buildData();
	
	/**
	 * Checks the keys in a fixed order: "month", then both "date_start" and "date_stop", then both
	 * "z_start" and "z_stop", then "filename". A range missing either end is skipped, and null
	 * comes back when nothing matches. Values of the wrong type throw ClassCastException.
	 */
	public static ExportCommand getInitCommand(Map exportData) {
		ExportCommand rv = null;
		Date month = (Date)exportData.get("month");
		if (month != null) {
			rv = new ExportByMonthCommand(month);
		} else {
			Date dateStart = (Date)exportData.get("date_start");
			Date dateStop = (Date)exportData.get("date_stop");
			if (dateStart != null && dateStop != null) {
				rv = new ExportByDateRangeCommand(dateStart, dateStop);
			} else {
				Integer zStart = (Integer)exportData.get("z_start");
				Integer zStop = (Integer)exportData.get("z_stop");
				if (zStart != null && zStop != null) {
					rv = new ExportByZRangeCommand(zStart.intValue(), zStop.intValue());
				} else {
					String filename = (String)exportData.get("filename");
					if (filename != null) {
						rv = new ExportByFilenameCommand(filename);
					}
				}
			}
		}
		return rv;
	}
	
}
