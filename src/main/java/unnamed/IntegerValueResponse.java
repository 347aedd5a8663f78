/*
 * Parses the first field as an int when present; a non-numeric field throws NumberFormatException.
 */
package unnamed;

public final class IntegerValueResponse extends BaseResponse {

	public IntegerValueResponse(String[] data) {
		if (data.length > 0) {
			int resultCode = Integer.parseInt(data[0]);
		}
	}

}
