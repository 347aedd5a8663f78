/*
 * Turns incoming serial bytes into Response2 objects with a two-state parser. Outside a packet,
 * SYN and NAK bytes each become a response and STX starts a packet; inside one, bytes are stored
 * until ETX, then the checksum is verified and the packet queued. State and stored bytes persist
 * across onBytesReceived calls, so a packet may arrive in several chunks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import purejavacomm.SerialPort;

public final class PacketReader extends BufferedSerialReader {
	/**
	 * 0 means waiting for a packet start, 1 means collecting packet bytes.
	 */
	private int state;
	private int bufferPos;	
	private byte[] buffer2;
	
	public PacketReader(InputStream in, SerialPort port) {
		super(in, port);
		state = 0; 
		bufferPos = 0;
		buffer2 = new byte[8192];
	}
	
	@Override
	public final void onBytesReceived(byte buffer[], int length) {		
		for (int i = 0; i < length; i++) {			
			switch (state) {
				case 0 : { // waiting for start packet 
					bufferPos = 0;
					for (; i < length; i++) {
						byte aByte = buffer[i]; 
						if (aByte == MessageUtil.CONSTANT_SYN) {  
							logMessage(">>>>>>>> adding to queue: \t\tSYN");
							enqueue(Response2.buildSyn());
							break;
						} else if (aByte == MessageUtil.CONSTANT_NAK) {
							logMessage(">>>>>>>> adding to queue: \t\tNACK");
							enqueue(Response2.buildNak());
							break;
						} else if (aByte == MessageUtil.CONSTANT_STX) {
							state = 1;
							break;
						}
					}
					break;
				}
				case 1 : { //waiting for end packet 
					for (; i < length; i++) {
						byte current = buffer[i];
						if (current == MessageUtil.CONSTANT_ETX) {							
							state = 0;							
							if (MessageUtil.verifyChecksum(buffer2, bufferPos)) {
								// Drops the first stored byte (length) and the last five (ENQ and
								// four checksum bytes). For example, 12 stored bytes give a 6-byte
								// message copied from index 1.
								byte message[] = new byte[bufferPos - 6];
								System.arraycopy(buffer2, 1, message, 0, message.length);
									                                 
								Response2 response = Response2.buildPacked(message);
								logMessage(">>>>>>>> adding to queue: \t" + response.getCMD() + " response : " + ByteUtil.toHexString(message));
								enqueue(response);
							} else {
								String textMsg2 = "CRC IN MESSAGE IS INCORRECT!!!";
								logMessage(textMsg2);
								// The packet is discarded and nothing is queued for it.
								EcrHelper.showErrorMessage(AppWindow.mainFrame, textMsg2, "Error");
							}
							break;
						} else {
							buffer2[bufferPos] = current;
							bufferPos++;
						}
					}
					break;
				}
			}
		}
	}
	
	@Override
	public final void clearInput() {
		super.clearInput();
		state = 0;	
	}
	
	@Override
	public final Object readResponse(int timeout) throws IOException {
		Response2 response = null;

		if ((response = (Response2) super.readResponse(timeout)) != null) {
			logMessage(">>>>>>>> reading from queue: \t" + response);
			// skip SYN packets while the printer is still busy
			while (response.isSyn()) {					
				if ((response = (Response2) super.readResponse(1000)) != null) {  
					logMessage(">>>>>>>> reading from queue: \t" + response);
				} else {						
					break;
				}
			}
		}

		if (response == null) {
			logMessage(">>>>>>> AM CITIT NULL <<<<<<<<");
		}
		return response;
	}
}
