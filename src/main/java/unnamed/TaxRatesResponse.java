/*
 * Reads the first character of the first field and, when more fields follow, parses fields 1-3 as
 * doubles, so such replies need at least four fields.
 */
package unnamed;

public final class TaxRatesResponse extends BaseResponse {

	public TaxRatesResponse(String[] data){
		if (data.length > 0) {

			char firstCode = data[0].charAt(0);

			if (data.length > 1) {
				double vatRate = Double.parseDouble(data[1]);
				double ecotaxRate = Double.parseDouble(data[2]);
				double arview = Double.parseDouble(data[3]);
			}
		}
	}

}
