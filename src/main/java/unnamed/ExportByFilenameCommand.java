/*
 * Builds export command 128 that selects data by file name.
 */
package unnamed;

/**
 * Comanda export by filename
 *
 */
public final class ExportByFilenameCommand extends ExportCommand {

	private String filename;
	public ExportByFilenameCommand(String filename) {
		super();
		CMD = 128;
		this.filename = filename;
	}

	public final byte[] buildData() {
		// Payload is "0\t" followed by the name and a tab; the name is sent as given.
		String output = "0\t";
		output+=filename+"\t";
		return output.getBytes();
	}

}
