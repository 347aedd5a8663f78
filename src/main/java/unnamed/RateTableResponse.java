/*
 * Parses a rate-table reply by field count, storing rates under single characters in rateMap.
 */
package unnamed;

import java.util.HashMap;

public final class RateTableResponse extends BaseResponse {

	private HashMap<Character, Double> rateMap = new HashMap<Character, Double>();

	public RateTableResponse(String[] data) {
		parseFields(data);
	}

	private void parseFields(final String[] data) {

		if (data.length == 1) {
			// A non-numeric first field throws NumberFormatException out of the constructor.
			double tax = Double.parseDouble(data[0]);
			char[] letters = PrinterUtils.hexDigits();
			// Field i is stored under the character at index i-1 of PrinterUtils.hexDigits().
			for (int i = 1; i < data.length; i++) {
				double rate = Double.parseDouble(data[i]);
				rateMap.put(letters[i - 1], rate);
			}
		} else if (data.length == 10) {
			data[0].equals("0");
		}
	}
}
