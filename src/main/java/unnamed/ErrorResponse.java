/*
 * Holds an error code and text taken from the first two response fields. A missing field leaves
 * its value null, and fewer than three fields prints a console note.
 */
package unnamed;

public final class ErrorResponse extends BaseResponse {

	private String errCode;
	private String errorText;

	public ErrorResponse(String[] result) {
		if (result.length > 0) {
			this.errCode = result[0];
		}
		if (result.length > 1) {
			this.errorText = result[1];
			if (result.length < 3) {
				System.out.println("No explanation for err code " + this.errorText);
			}
		}

	}

	@Override
	public final String toString() {
		return "[errCode : " + this.errCode + " ]";
	}
}
