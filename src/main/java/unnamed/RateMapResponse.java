/*
 * Parses tax rates from a reply into a map keyed by PrinterUtils.hexDigits characters.
 */
package unnamed;

import java.util.HashMap;

public final class RateMapResponse extends BaseResponse {
	
	private HashMap<Character, Double> rates = new HashMap();

	public RateMapResponse(String[] data) {
		super();
		
		parseRates(data);
	}

	private void parseRates(String[] data) {
		if (data.length > 0) {
		    String taxMapping = data[0];
		    boolean eightPercent = false;
		    if (taxMapping.equalsIgnoreCase("1")) {
		    	eightPercent = true;
		    }
			// The last two fields are a count and an active flag, so the rates lie between the
			// first field and those two.
			Integer taxCount = Integer.parseInt(data[data.length -1]);
			String isActive = data[data.length -2];
			if (isActive.equalsIgnoreCase("1")) {
				
			}
			char[] hexDigits = PrinterUtils.hexDigits();
			
			// Keys use the same index as the field, starting at 1. With five fields, data[1] and
			// data[2] are stored under hexDigits[1] and hexDigits[2]. A reply of fewer than three
			// fields adds nothing.
			for (int i=1; i<data.length-2; i++) {
				double rate = Double.parseDouble(data[i]);
				rates.put(Character.valueOf(hexDigits[i]), Double.valueOf(rate));
			}
		}
	}
}
