/*
 * Fiscal command 50, sent with empty data.
 */
package unnamed;

public final class ServiceCommand extends FiscalCommand{

	public ServiceCommand() {
		CMD = 50;
	}

	@Override
	public final byte[] buildData() {
		return new byte[]{};
	}
}
