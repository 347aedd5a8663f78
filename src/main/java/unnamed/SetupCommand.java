/*
 * Printer command 48 that sets up an operator: code and password, optionally followed by the
 * point-of-sale number and an invoice flag, separated by commas. buildData computes the exact
 * length first, then writes each field at an offset derived from the fields before it.
 */
package unnamed;

public final class SetupCommand extends PrinterCommand {

	private static byte CMD = 48;
	private int operatorCode;
	private String operatorPassword;
	private Integer nrPointOfSale;
	private boolean printInvoice;

	public SetupCommand(int operatorCode, String operatorPassword, Integer nrPointOfSale, boolean printInvoice) {
		this.operatorCode = operatorCode;
		this.operatorPassword = operatorPassword;
		this.nrPointOfSale = nrPointOfSale;
		this.printInvoice = printInvoice;
		this.getBytes(0);
	}

	@Override
	protected final byte[] buildData() {
		String code = String.valueOf(this.operatorCode);
		// The 2 covers CMD and the comma after the code; operatorPassword must be non-null.
		int length = code.length() + this.operatorPassword.length() + 2;
		byte[] posBytes = new byte[0];
		if (this.nrPointOfSale != null) {
			posBytes = PrinterUtils.stringToBytes(String.valueOf(this.nrPointOfSale));
			length = length + 1 + posBytes.length;
		}

		// The trailing ",I" is counted only when nrPointOfSale is set, matching when it is
		// written.
		if (this.printInvoice && this.nrPointOfSale != null) {
			length += 2;
		}

		// layout: CMD code ',' password [',' pointOfSale [',' 'I']]
		byte[] data = new byte[length];
		// E.g. code 7, password "1234", point of sale 3 and invoice on give length 7+2+2 = 11: 48
		// '7' ',' '1' '2' '3' '4' ',' '3' ',' 'I'.
		data[0] = CMD;
		byte[] codeBytes = PrinterUtils.stringToBytes(code);
		System.arraycopy(codeBytes, 0, data, 1, codeBytes.length);
		data[codeBytes.length + 1] = 44;
		byte[] passwordBytes = PrinterUtils.stringToBytes(this.operatorPassword);
		System.arraycopy(passwordBytes, 0, data, code.length() + 2, passwordBytes.length);
		if (this.nrPointOfSale != null) {
			data[codeBytes.length + passwordBytes.length + 2] = 44;
			System.arraycopy(posBytes, 0, data, codeBytes.length + passwordBytes.length + 3, posBytes.length);
			if (this.printInvoice) {
				// The last two bytes, right after the point-of-sale digits, hold ',' (44) and 'I'
				// (73).
				data[length - 2] = 44;
				data[length - 1] = 73;
			}
		}

		return data;
	}
}
