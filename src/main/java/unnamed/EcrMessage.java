/*
 * Builds a printer frame around a subclass's payload: start byte, length, sequence number, command
 * id, payload, ENQ, four-byte checksum and ETX.
 */
package unnamed;

import java.io.Serializable;

public abstract class EcrMessage implements Serializable {	
	private EcrCommandType cmd;
	/**
	 * Transient, so deserialization leaves 0 here, not the constructor's 0x20.
	 */
	private transient byte seq;
	
	public EcrMessage(EcrCommandType cmd) { 
		this.seq = 0x20;
		if (cmd == null) {
			throw new NullPointerException();
		}
		this.cmd = cmd;
	}
	
	public final EcrCommandType getCMD() {		
		return cmd;
	}	

	public final void setSeq(byte seq) {
		this.seq = seq;
	}

	public final byte getSEQ() {
		return seq;
	} 
	
	protected abstract byte[] buildDataBytes();
	
	public byte[] buildRawMessage() {
		byte[] data = buildDataBytes();		
		// Ten framing bytes plus payload. For example, a 3-byte payload gives 13 bytes: length
		// byte 13-6+0x20 = 0x27, ENQ at index 7, checksum at 8..11, ETX at 12.
		byte[] newMess = new byte[10 + (data == null ? 0 : data.length)];
		newMess[0] = 0x01;
		newMess[1] = (byte) (newMess.length - 6 + 0x20);
		newMess[2] = getSEQ();
		newMess[3] = getCMD().getId();
		
		if (data != null && data.length > 0) { 
			System.arraycopy(data, 0, newMess, 4, data.length);
		}
		newMess[newMess.length - 1] = MessageUtil.CONSTANT_ETX;
		newMess[newMess.length - 6] = MessageUtil.CONSTANT_ENQ;
		
		MessageUtil.writeChecksum(newMess, newMess.length - 5);
		return newMess;
	}
}
