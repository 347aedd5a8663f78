/*
 * Reads one text value, where "0" means no value; an empty reply throws.
 */
package unnamed;

public final class OptionalStringResponse extends BaseResponse {
	
	public String value;

	public OptionalStringResponse(String[] data) {
		super();
		if (data[0].equals("0")) {
			this.value = null;
		} else {
			this.value = data[0];
		}
	}

}
