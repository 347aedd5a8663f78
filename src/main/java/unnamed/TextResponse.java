/*
 * Keeps the first field as text unless the reply is empty or that field is "0", which gives null.
 */
package unnamed;

public final class TextResponse extends BaseResponse {

	public String text;

	public TextResponse(String[] data) {
		

		if (!(data.length <= 0) && !data[0].equals("0")) {
			text = data[0];
		} else {
			text = null;
		}
	}

}
