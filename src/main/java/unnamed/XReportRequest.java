/*
 * Sets the inherited CMD to 0x45 and sends "X" plus a tab, encoded with the platform default
 * charset.
 */
package unnamed;

public final class XReportRequest extends FiscalCommand {

	public XReportRequest() {
		CMD = 0x45;
	}

	@Override
	public final byte[] buildData() {
		byte[] bufer = null;
		bufer = "X\t".getBytes();
		return bufer;
	}

}
