/*
 * Parses a total reply by field count and prints what it finds. status is null when a three-field
 * reply starts with "0", holds that first field for other three-field replies, and stays null for
 * every other layout.
 */
package unnamed;

public final class TotalResponse extends BaseResponse {

	public String status;

	public TotalResponse(String[] data) {

		// Every exception is caught and printed, so a malformed reply still yields a TotalResponse
		// instead of a thrown error.
		try {
			if (data.length > 0) {

				if (data.length == 1) {
					System.out.println("" + this.getClass().getName() + " : ERR CODE : " + data[0]);
				}

				else if (data.length == 3) {

					if (data[0].equalsIgnoreCase("0")) {
						status = null;
						String tip = data[1];
						double amount = Double.parseDouble(data[2]);
						// Amount is rounded to two decimals before printing.
						amount = MathUtil.roundDecimal(amount, 2);
						System.out.println("TotalResponse : status = " + tip + " amount = " + amount);
					} else {
						status = data[0];
						System.out.println("Errors Total Response : " + data[0]);
					}
				} else {
					char code = data[0].charAt(0);
					final byte[] buffer = new byte[data.length - 1];
					System.arraycopy(data, 1, buffer, 0, data.length - 1);
					final String amountStr = PrinterUtils.bytesToString(buffer);
					if (!amountStr.isEmpty()) {
						double value = Double.parseDouble(amountStr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
