/*
 * Splits a reply into an 8-character date and a time.
 */
package unnamed;

public final class DateTimeResponse extends BaseResponse {

	public String date;
	
	public String time;
	
	public DateTimeResponse(String[] data) {
		super();
		if (data.length > 0) {
			// A leading "0" field means the value sits in the second field. Character 8 is skipped
			// as the separator, and time is the rest.
			if (data[0].equals("0")) {
				this.date = data[1].substring(0, 8);
				this.time = data[1].substring(9);
			} else {
				this.date = data[0].substring(0, 8);
				this.time = data[0].substring(9);
			}
		}
	}
}
