/*
 * Splits a device response into a success flag and a payload. Byte 4 equal to 'O' marks success;
 * otherwise bytes 4 to 7 are printed as the error text. The message must have at least 5 bytes,
 * and at least 8 on error.
 */
package unnamed;

public class ResponseParser {

	protected boolean error = false;
	protected byte[] data;
	
	public ResponseParser(byte[] msg){

		error = (msg[4+0] != 'O');
		
		if( isError() ){
			byte[] err = new byte[4]; System.arraycopy(msg, 4, err, 0, err.length);
			String msgErr = new String(err);
			String hex = EcrHelper.bytesToHex(err);
			System.out.println("ERROR : '" + new String(err) + "'" );
		}else{
			if( msg.length > 8 ){
				// A 12-byte message gives a 6-byte payload, msg[4] to msg[9], so data[0] holds the
				// 'O'. Messages of 8 bytes or fewer leave data null, so readText needs a longer
				// response.
				data = new byte[msg.length - 6 ];
				System.arraycopy(msg, 4, data, 0, data.length);
				System.out.println(" RESPONSE DATA : " + EcrHelper.bytesToHex(data) + "||" );
			}
		}
	}
	
	public final boolean isError(){
		return error;
	}
	
	/** Citeste caracterele din raspuns de la pozitia from pana la to, inclusiv */
	protected final String readText(int from, int to){

		String rez = "";
		
		for(int i = from; i <= to; i++ ){

			rez += (char)data[i];
		}
		
		return rez;
	}
}
