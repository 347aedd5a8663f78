package unnamed;

/**
 * Report per interval de Z report
 */
public final class ZRangeReportCommand extends FiscalCommand {
	
	private int startZ;
	private int stopZ;
	private PrintMode type;
	
	/**
	 * Constructor (95)
	 * @param startZ
	 * @param stopZ
	 * @param type
	 */
	public ZRangeReportCommand(int startZ, int stopZ, PrintMode type) {
		super();
		CMD = 95;
		
		this.startZ = startZ;
		this.stopZ = stopZ;
		this.type = type;
	}

	/**
	 * Payload is the print mode code, then the first and last Z numbers, each followed by a tab.
	 */
	public final byte[] buildData() {
		String output = type.getCod()+"\t";
		output +=startZ+"\t";
		output +=stopZ+"\t";
		return output.getBytes();
	}

}
