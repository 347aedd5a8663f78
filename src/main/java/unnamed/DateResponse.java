/*
 * Takes day and month from a reply of one or two fields.
 */
package unnamed;

public final class DateResponse extends BaseResponse {

	public String dayMonth;
	
	public DateResponse(String[] data) {
		super();
		// Two fields means the value is the second field as sent; with one field, characters from
		// index 5 onward are taken.
		if (data.length == 2) {
			this.dayMonth = data[1];
		} else
			if (data.length > 0) {
				this.dayMonth = data[0].substring(5);
				String year = data[0].substring(0, 4);
			}
	}
}
