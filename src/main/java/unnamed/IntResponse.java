/*
 * Parses the first reply field as an integer; it stays 0 when the reply is empty.
 */
package unnamed;

public final class IntResponse extends BaseResponse {
	
	public int number;

	public IntResponse(String[] data) {
		super();
		if (data.length > 0) {
			this.number = Integer.parseInt(data[0]);
		}
	}

}
