/*
 * Builds export command 128 for a range of Z report numbers.
 */
package unnamed;

/**
 * Comanda export by Z range
 */
public final class ExportByZRangeCommand extends ExportCommand {

	private int startZ;
	private int endZ;
	
	
	public ExportByZRangeCommand(int startZ, int endZ) {
		super();
		CMD = 128;
		this.startZ = startZ;
		this.endZ = endZ;
	}

	public final byte[] buildData() {
		// For startZ 5 and endZ 9, the payload is "0\t5\t9\t".
		String output = "0\t";
		output+=startZ+"\t";
		output+=endZ+"\t";
		return output.getBytes();
	}

}
