/*
 * Builds export command 128 for the month containing a date.
 */
package unnamed;

import java.util.Date;

/**
 * Comanda export by month
 */
public final class ExportByMonthCommand extends ExportCommand {

	private Date date;
	
	/**
	 * 128
	 * @param date
	 */
	public ExportByMonthCommand(Date date) {
		super();
		this.date = date;
		CMD = 128;
	}

	public final byte[] buildData() {
		// The date goes out in the short format, with " DST" added when formatDate reports
		// daylight time.
		String dateStr = DateFormats2.formatDate(date, DateFormats.shortDateFormat);
		String output = "0\t";
		output += dateStr+"\t";
		return output.getBytes();
	}

}
