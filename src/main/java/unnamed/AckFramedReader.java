/*
 * Splits serial input into ACK bytes, NAK bytes and LF-started frames closed by CR and a two-byte
 * CRC. processData runs a state machine kept in parseState across reads and passes each finished
 * item to handleEvent, which appends an ArrivedMessage to handler.stream.responses. receive reads
 * once with the caller's timeout and keeps reading while a frame is partial. It then removes and
 * returns the first entry of its own responses list.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads ACK / NAK bytes and LF-started messages terminated by CR and a two byte CRC.
 */
public final class AckFramedReader extends EcrReader {

	/**
	 * 0 scans for ACK, NAK or LF, 1 stores the body, and 2 and 3 store the CRC bytes. The state is
	 * kept between reads, so a frame may span several of them.
	 */
	private int parseState = 0;

	Vector responses = new Vector();

	public AckFramedReader(InputStream input, SerialPortAdapter port) {
		super(input, port);
		this.setHandler(new StreamHolder(this));
	}

	protected final void processData(byte[] readBuffer, int bytes) {
		int i = 0;
		while (i < bytes) {
					byte data = 0x00;
					switch (parseState) {
							case 0 : // waiting for ACK, NAK or LF
									bufferLength = 0;
									while (i < bytes) {
											data = readBuffer[i];
											if (data == 6) { // ACK
												handleEvent(AckCode.ACK_READ);
												break;
											} else if (data == 21) { // NAK
												handleEvent(AckCode.NACK_READ);
												break;
											} else if (data == 10) { // LF
													parseState = 1;
													break; // from loop
											}
											i++;
									}
									// Steps past the byte that ended the scan.
									i++;
									break;

							case 1 : // message body up to CR
									while (i < bytes) {
											data = readBuffer[i];
											// Two slots are kept free for the CRC; an overlong
											// body returns the parser to state 0.
											if (bufferLength >= buffer.length - 2) { // no room left for CR and crc
												this.log("message too long, discarding");
												parseState = 0;
												break; // from loop
											}
											buffer[bufferLength] = data;
											bufferLength++;
											if (data == 0x0D) {
													parseState = 2;
													break; // from loop
											} 
											i++;
									}
									i++;
									break;

							case 2: // first crc byte
											buffer[bufferLength] = readBuffer[i];
											bufferLength++;
											parseState = 3;
									i++;
									break;

							case 3: // second crc byte
											buffer[bufferLength] = readBuffer[i];
											bufferLength++;
											parseState = 0;
									// The CRC covers the body and the CR and arrives high byte
									// first: trailing bytes 0x12 0x34 give 0x1234. The 0xff mask
									// stops a negative low byte from sign-extending over the high
									// byte.
									if (Crc16.checksum(buffer, bufferLength-2) == (short) (0xff00 & (buffer[bufferLength-2] << 8) | (0xff & buffer[bufferLength-1]))) {
										handleEvent(AckCode.MESSAGE_OK);
									} else {
										handleEvent(AckCode.MESSAGE_ERROR);
									}
									// Any bytes after the second CRC byte in this read are not
									// parsed.
									return;

							default :
									break;
					}
		}
	}

	protected final void handleEvent(AckCode event) {
		try {
			switch(event) {
				case ACK_READ :
						this.log("Reading ACK");
						this.handler.stream.responses.add(new ArrivedMessage(0));
						break;
				case NACK_READ :
						this.log("Reading NACK");
						this.handler.stream.responses.add(new ArrivedMessage(1));
						break;
				case MESSAGE_OK :
						// Drops the CR and both CRC bytes: for LF 'AB' CR c1 c2, bufferLength is 5
						// and data holds AB.
						byte[] data = new byte[bufferLength-3];
						System.arraycopy(buffer, 0, data, 0, bufferLength-3);
						RawMessage rawMessage = new RawMessage(data);
						this.log("Reading : " + rawMessage);
						ArrivedMessage arrivedMessage = CommandParser.parseResponse(rawMessage);
						if (arrivedMessage != null) {
							this.handler.stream.log("Adding to list");
							this.handler.stream.responses.add(arrivedMessage);							
						} else {
							this.handler.stream.log("Wrapper.parse returned null");
						}
						break;
				case MESSAGE_ERROR :
						this.log("crc error");
						break;
				default:
						break;
			}
		} catch (Exception e) {
			logError(e);
		}
	}

	public final ArrivedMessage receive(int receiveTimeout) throws IOException {
		try {
			port.setReceiveTimeout(receiveTimeout);
			int bytesRead = input.read(readBuffer);
			processData(readBuffer, bytesRead);
			if (bytesRead != -1) {
				
				port.setReceiveTimeout(10);
				
				// idle adds 10 ms per empty read; with a receiveTimeout of 500, a stalled frame is
				// dropped after 50 empty reads in a row.
				int idle = 0;
				while (parseState != 0) {
					bytesRead = input.read(readBuffer);
					if (bytesRead <= 0) {
						// A frame that stalls for receiveTimeout is dropped; shorter gaps are waited out.
						if ((idle += 10) >= receiveTimeout) {
							parseState = 0;
						}
						continue;
					}
					idle = 0;
					processData(readBuffer, bytesRead);
				}
			}
		} catch (IOException e) {
			logError(e);
			throw e;
		} catch (Exception e) {
			logError(e);
			throw e;
		}
		if (responses.size() > 0) {
			return (ArrivedMessage) responses.remove(0);
		}
		// -1 means that nothing was queued.
		return new ArrivedMessage(-1);
	}

	public final void clear() {		
		responses.clear();
	}

	public final int pendingCount() {
		return responses.size();
	}
}
