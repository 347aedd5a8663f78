/*
 * Builds the payload of device command 94, a report over a date range printed in the given mode.
 */
package unnamed;

import java.util.Date;

/**
 * Rapoarte pe interval de timp
 * 
 */
public final class DateRangeReportCommand extends FiscalCommand {

	private Date startZ;
	private Date stopZ;
	private PrintMode type;
	
	/**
	 * Constructor (94)
	 * @param startZ
	 * @param stopZ
	 * @param type
	 */
	public DateRangeReportCommand(Date startZ, Date stopZ, PrintMode type) {
		super();
		
		// Sets the inherited command code to 94.
		CMD = 94;
		this.startZ = startZ;
		this.stopZ = stopZ;
		this.type = type;
		
	}

	public final byte[] buildData() {
		// Payload is the mode code, start date and stop date, each in dd-MM-yy and each followed
		// by a tab.
		String output = type.getCod()+"\t";
		output+=DateFormats2.shortDateFormat.format(startZ)+"\t";
		output+=DateFormats2.shortDateFormat.format(stopZ)+"\t";
		
		return output.getBytes();
	}

}
