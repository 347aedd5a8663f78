/*
 * Four acknowledgement and checksum result codes; toString returns each code's fixed text label
 * instead of the constant name.
 */
package unnamed;

public enum AckCode {
	ACK_READ("ACK"), 
	NACK_READ("NACK"), 
	MESSAGE_OK("MESSAGE_crc_OK"), 
	MESSAGE_ERROR("MESSAGE_crc_ERROR");
	
	private String name;
	AckCode(String name){
		this.name=name;
	}
	public final String toString(){
		return name;
	}

}
