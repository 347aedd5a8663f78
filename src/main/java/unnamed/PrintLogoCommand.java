/*
 * Fiscal command 90 whose data is the single field "1" plus a tab.
 */
package unnamed;

public final class PrintLogoCommand extends FiscalCommand{
	
	public PrintLogoCommand() {
		CMD = 90;
	}

	@Override
	public final byte[] buildData() {
		String data = "1\t";
		return data.getBytes();
	}
}
