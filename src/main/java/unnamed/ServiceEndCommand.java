/*
 * Fiscal command 62, sent with empty data.
 */
package unnamed;

public final class ServiceEndCommand extends FiscalCommand{

	public ServiceEndCommand() {
		CMD = 62;
	}
	
	@Override
	public final byte[] buildData() {
		return new byte[]{};
	}
}
