/*
 * Reads a status reply by field count: one field is kept as text and printed, four fields fill
 * text, firstValue and countValue, and other lengths of two or more parse the first two fields as
 * ints. Parse failures propagate out of the constructor, and an empty reply leaves every field at
 * its default.
 */
package unnamed;

public final class StatusResponse  extends BaseResponse {

	public String text;

	public int firstValue;

	public int countValue;

	public StatusResponse(final String[] data) {

		if (data.length > 0) {
			if (data.length == 1) {
				text = data[0];
				System.out.println("" + this.getClass().getName() + " : ERR CODE : " + data[0]);
			} else if (data.length == 4) {
				text = data[0];
				firstValue = Integer.parseInt(data[1]);
				countValue = Integer.parseInt(data[2]);
				int resultCode = Integer.parseInt(data[3]);
				
			} else {
				int resultCode = Integer.parseInt(data[0]);
				int printedString = Integer.parseInt(data[1]);
			}
		}
	}

}
