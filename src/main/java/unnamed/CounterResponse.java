/*
 * Parses the first field as an int when one is present; non-numeric text throws
 * NumberFormatException out of the constructor.
 */
package unnamed;

public final class CounterResponse  extends BaseResponse {

	public CounterResponse(String[] data) {
		if (data.length > 0) {

			int code = Integer.parseInt(data[0]);

		}
	}


}
