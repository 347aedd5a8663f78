/*
 * Fiscal command 56, sent with empty data.
 */
package unnamed;

public final class ReceiptEndCommand extends FiscalCommand{
	
	public ReceiptEndCommand() {
		CMD = 56;
	}

	@Override
	public final byte[] buildData() {
		return new byte[]{};
	}
}
