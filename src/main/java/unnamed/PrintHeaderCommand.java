/*
 * Fiscal command 33, sent with empty data.
 */
package unnamed;

public final class PrintHeaderCommand extends FiscalCommand{
	
	public PrintHeaderCommand() {
		CMD = 33;
	}

	@Override
	public final byte[] buildData() {
		return new byte[]{};
	}

}
