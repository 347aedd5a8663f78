/*
 * Sets flag only when a reply of two or more fields starts with "0". Any parse or index exception,
 * including the one an empty array raises at data[0], is caught and printed, leaving flag false.
 */
package unnamed;

public final class ErrorFlagResponse extends BaseResponse {

	public boolean flag;

	public ErrorFlagResponse(String[] data) {

		try {
			if (data.length > 1) {
				if (data[0].equalsIgnoreCase("0")) {
					System.out.println("Data[1]=" + data[1]);
					flag = true;
				} else {
					int resultCode = Integer.parseInt(data[0]);
					int errCode = Integer.parseInt(data[1]);
				}
			} else {
				System.out.println("" + this.getClass().getName() + " : ERR CODE : " + data[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
