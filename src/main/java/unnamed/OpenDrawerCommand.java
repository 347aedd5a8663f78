/*
 * Fiscal command 60, sent with empty data.
 */
package unnamed;

public final class OpenDrawerCommand extends FiscalCommand{

	public OpenDrawerCommand() {
		CMD = 60;
	}
	
	@Override
	public final byte[] buildData() {
		return new byte[]{};
	}

}
