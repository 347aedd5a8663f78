/*
 * Builds export command 128 for a date range.
 */
package unnamed;

import java.util.Date;

/**
 * Comanda export by date range
 *
 */
public final class ExportByDateRangeCommand extends ExportCommand {

	private Date dateStart;
	private Date dateStop;
	
	public ExportByDateRangeCommand(Date dateStart, Date dateStop) {
		super();
		CMD = 128;

		this.dateStart = dateStart;
		this.dateStop = dateStop;
	}


	public final byte[] buildData() {
		// formatDate appends " DST" to either date when it falls in daylight-saving time, so that
		// suffix becomes part of the field.
		String fromStr = DateFormats2.formatDate(dateStart, DateFormats.shortDateFormat);
		String toStr = DateFormats2.formatDate(dateStop, DateFormats.shortDateFormat);
		// The leading "0" field is the same flag every range export sends; the payload is
		// "0\tfrom\tto\t".
		String output = "0\t";
		output+=fromStr+"\t";
		output+=toStr+"\t";
		return output.getBytes();
	}

}
