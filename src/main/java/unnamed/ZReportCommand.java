/*
 * Same two-byte request as the X report command, differing only in the option byte OPT_Z_RAPORT;
 * the constructor calls the inherited getBytes(0).
 */
package unnamed;

public final class ZReportCommand extends PrinterCommand {

	private byte OPT_Z_RAPORT = 0x30;

	private byte COMMAND = 0x45;

	public ZReportCommand() {
		getBytes(0);
	}

	@Override
	protected final byte[] buildData() {
		byte[] bufer = new byte[2];
		bufer[0] = COMMAND;
		bufer[1] = OPT_Z_RAPORT;
		return bufer;
	}

}
