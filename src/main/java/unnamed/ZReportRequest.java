/*
 * Sets the inherited CMD to 0x45 and sends "Z" plus a tab, encoded with the platform default
 * charset.
 */
package unnamed;

public final class ZReportRequest extends FiscalCommand {
	public ZReportRequest() {
		CMD = 0x45;
	}

	@Override
	public final byte[] buildData() {
		byte[] bufer = null;
		bufer = "Z\t".getBytes();
		return bufer;
	}
}
