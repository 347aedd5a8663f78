/*
 * Parses the first field as a byte when one is present; non-numeric or out-of-range text throws
 * NumberFormatException.
 */
package unnamed;

public final class ByteValueResponse  extends BaseResponse {

	public ByteValueResponse(String[] data) {

		if(data.length>0){
			byte code = Byte.parseByte(data[0]);
		}
	}

}
