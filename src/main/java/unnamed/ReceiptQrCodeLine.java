/*
 * Fiscal command 47 whose data is the text plus a tab, encoded in the platform default charset.
 */
package unnamed;

public final class ReceiptQrCodeLine extends FiscalCommand{
	private String text;

	public ReceiptQrCodeLine(String text) {
		this.text = text;
		CMD = 47;
	}

	@Override
	public final byte[] buildData() {
		String data = text + "\t";
		return data.getBytes();
	}
}
