/*
 * Turns a split daily-status reply into a code character, seven rounded amounts with a reverse
 * lookup, a byte table and a date, picking the layout by field count. The constructor passes the
 * fields to parseFields, which fills only the state that layout carries and leaves the rest empty
 * or null.
 */
package unnamed;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DailyStatusResponse extends BaseResponse {

	public char code;

	private HashMap<Character, Byte> codeBytes = new HashMap<Character, Byte>();

	private Date date;

	/**
	 * Maps each rounded amount back to its slot 1-7; equal amounts collide, so the later slot
	 * wins, e.g. 5.00 in slots 2 and 4 leaves 5.00=4.
	 */
	public Map<Double, Integer> amountIndex = Collections.synchronizedMap(new LinkedHashMap<Double, Integer>());

	public Map<Integer, Double> amounts = Collections.synchronizedMap(new LinkedHashMap<Integer, Double>());

	public DailyStatusResponse(String[] data) {

		parseFields(data);
	}

	private void parseFields(final String[] data) {

		if (data.length == 1) {
			// An empty first field throws StringIndexOutOfBoundsException here and in the other
			// branches.
			code = data[0].charAt(0);
		} else if (data.length == 10) {
			code = data[0].charAt(0);
			int receiptsCount = Integer.parseInt(data[1]);

			for (int i = 1; i <= 7; i++) {
				double amount = Double.parseDouble(data[i + 1]);
				amount = MathUtil.roundDecimal(amount, 2);
				amountIndex.put(amount, i);
				amounts.put(i, amount);
			}

			final String formatedDate = data[9];

			formatedDate.contains("DST");
			try {
				// Only a " DST" suffix is removed; a ParseException is logged and leaves date
				// null.
				final String str = formatedDate.replace(" DST", "");
				date = DateFormats.shortDateFormat.parse(str);
				EcrHelper.isDaylightTime(date);
			} catch (final ParseException e) {
				AppLogger.logException(this, e);
			}

		} else if (data.length > 0) {

			code = data[0].charAt(0);
			if (data.length > 1) {

				char[] letters = PrinterUtils.hexDigits();

				Byte value = Byte.valueOf(data[0].substring(1));
				codeBytes.put(letters[0], value);

				// Reads fields 1-5, so this layout needs at least six fields; a "DT" field is
				// stored as byte 0.
				for (int i = 1; i < 6; i++) {
					if (data[i].equalsIgnoreCase("DT")) {
						codeBytes.put(letters[i], (byte) 0);
					} else {
						value = Byte.valueOf(data[i]);
						codeBytes.put(letters[i], value);
					}
				}
				date = PrinterUtils.parseDate(data[data.length - 1]);

			}
		}
	}

}
