package unnamed;

public final class ErrorResponse extends BaseResponse {
	
	
	private String errCode;

	/**
	 * The first field, if there is one, is the error code; otherwise errCode stays null.
	 */
	public ErrorResponse(String[] data) {
		super();
		if (data.length > 0) {
			errCode = data[0];
		}
	}

	public final String toString() {
		String rv = "[errCode : "+errCode+" ]";
		return rv;
	}

}
