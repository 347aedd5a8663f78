/*
 * Fiscal command 35 whose data is the barcode text plus a tab, encoded in the platform default
 * charset.
 */
package unnamed;

public final class ReceiptBarcodeLine extends FiscalCommand{
	private String text;

	public ReceiptBarcodeLine(String text) {
		this.text = text;
		CMD = 35;
	}

	@Override
	public final byte[] buildData() {
		String data = text + "\t";
		return data.getBytes();
	}

}
