/*
 * Builds a two-byte request: the COMMAND byte followed by OPT_X_RAPORT. The constructor calls the
 * inherited getBytes(0).
 */
package unnamed;

public final class XReportCommand extends PrinterCommand {

	private byte OPT_X_RAPORT = 0x32;

	private byte COMMAND = 0x45;

	public XReportCommand() {
		 getBytes(0);
	}

	@Override
	protected final byte[] buildData() {
		byte[] bufer = new byte[2];
		bufer[0] = COMMAND;
		bufer[1] = OPT_X_RAPORT;
		return bufer;
	}

}
