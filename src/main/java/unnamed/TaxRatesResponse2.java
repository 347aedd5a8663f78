/*
 * Parses tax rate replies in two layouts. An eleven-field reply carries a number, six rates,
 * reserved, secondary and fee values, and the rates go into the public map. Other replies carry a
 * number, a total and per-rate values, which go into a private map.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TaxRatesResponse2 extends BaseResponse {
	
	public Integer number = null;

	public Double total;
	
	public Double secondary;
	
	public Double fee;
	
	public Double reserved;
	
	public boolean enabled = false;
	
	public Map<Character, Double> rates = null;
	private Map<Character, Double> values = null;

	@SuppressWarnings("unchecked")
	public TaxRatesResponse2(String[] data) {
		super();
		int idx = 0;
		// A single-field reply parses nothing, so every field stays null or false.
		if (data.length == 1) {
			
		} else if (data.length == 11) {
			// The synchronized LinkedHashMap keeps rates in the order they were read.
			rates = Collections.synchronizedMap(new LinkedHashMap());
	        
			
			// data[0] is not read in this layout. The six rates come from data[2] to data[7],
			// keyed by the first six hexDigits characters.
			number = Integer.parseInt(data[1]);
			
			char[] hexDigits = PrinterUtils.hexDigits();
			
			for (int i=0; i<6; i++) {
				double rate = Double.parseDouble(data[i+2]);
				rates.put(hexDigits[i], Double.valueOf(rate));
			}
			
			reserved = Double.parseDouble(data[8]);
			
			secondary = Double.parseDouble(data[9]);
			
			fee = Double.parseDouble(data[10]);
			
		} else {
		    values = Collections.synchronizedMap(new LinkedHashMap());
	        
			
			// Reads number and total, then maps fields from index 2 up to the last two, which are
			// skipped. A six-field reply stores data[2] and data[3] under hexDigits[0] and
			// hexDigits[1].
			if (data.length > 0) {
				number = Integer.parseInt(data[idx++]);
				total = Double.parseDouble(data[idx++]);
				
				char[] hexDigits = PrinterUtils.hexDigits();
				
				for (int i=idx; i<data.length-2; i++) {
					double ratevalue = Double.parseDouble(data[i]);
					values.put(hexDigits[i-idx], Double.valueOf(ratevalue));
				}
			}
		}
	}

}
