/*
 * Models a message received from the device. SYN and NAK are shared instances without data, while
 * a PACKED message keeps its raw bytes, takes its sequence number from byte 0 and has a status set
 * decoded from the bytes. buildPacked dispatches on byte 1, the command id, to a specialised
 * subclass and otherwise falls back to a generic Response2. isResponseToRequest pairs a response
 * with a request by command and sequence number.
 */
package unnamed;

import java.util.EnumSet;

public class Response2 extends EcrMessage {

	/**
	 * buildSyn and buildNak always return these same two objects.
	 */
	private static final Response2 SYN_MESSAGE = new SynMessage(EcrCommandType.NOT_USED, MessageType.SYN);
	private static final Response2 NAK_MESSAGE = new NakMessage(EcrCommandType.NOT_USED, MessageType.NAK);

	private MessageType type;
	private EnumSet<ErrorCode> status;
	private byte[] messageData;

	public Response2(EcrCommandType command, MessageType type, byte[] messageData) {
		super(command);
		this.messageData = messageData;
		if (type == null) {
			throw new NullPointerException("type is null");
		}
		this.type = type;
		status = MessageUtil.decodeStatus(messageData);
		if (type == MessageType.PACKED && messageData != null) {
			//1st byte is the sequence number
			setSeq(messageData[0]);
		}
	}

	public Response2(EcrCommandType command, byte[] data) {
		this(command, MessageType.PACKED, data);
	}

	public byte[] getDataBlock() {
		// Drops the 2 leading bytes (seq and cmd) and the 7 trailing bytes, so messageData needs
		// at least 9 bytes; 20 bytes give an 11-byte block copied from index 2.
		byte[] data = new byte[messageData.length - 7 - 2];//2 is for seq and cmd
		System.arraycopy(messageData, 2, data, 0, data.length);
		return data;
	}

	@Override
	protected final byte[] buildDataBytes() {
		return null;
	}

	@Override
	public final byte[] buildRawMessage() {
		return null;
	}

	public MessageType getType() {
		return type;
	}

	public static Response2 buildSyn() {
		return SYN_MESSAGE;
	}

	public static Response2 buildNak() {
		return NAK_MESSAGE;
	}

	public static Response2 buildPacked(byte[] data) {
		if (data == null) {
			// A null block yields a generic PACKED response with command NOT_USED.
			return new Response2(EcrCommandType.NOT_USED, MessageType.PACKED, data);
		}
		// Ids not listed here fall through to a generic response whose command comes from
		// EcrCommandType.cmdForId.
		switch (data[1]/*2nd byte is always CMD*/) {
			case 56:
				return new CloseFiscalReceiptResponse(data);
			case 76:
				return new FiscalReceiptStatusResponse(data);
			case 62:
				return new DateAndTimeResponse(data);
			case 38:
				return new OpenNonFiscalReceiptResponse(data);
			case 48:
				return new OpenFiscalReceiptResponse(data);
			case 49:
				return new SaleRegistrationResponse(data);
			case 53:
				return new PaymentResponse(data);
		}
		return new Response2(EcrCommandType.cmdForId(data[1]), MessageType.PACKED, data);
	}

	public boolean isSyn() {
		if (type == MessageType.SYN) {
			return true;
		}
		return false;
	}

	public boolean isNak() {
		if (type == MessageType.NAK) {
			return true;
		}
		return false;
	}

	public boolean isPacked() {
		if (type == MessageType.PACKED) {
			return true;
		}
		return false;
	}

	public boolean isResponseToRequest(EcrRequest request) {
		boolean b = false;
		// SYN and NAK responses never match any request.
		if (request != null && isPacked()) {
			b = request.getCMD() == getCMD() && request.getSEQ() == getSEQ();
		}
		return b;
	}

	public EnumSet<ErrorCode> getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "\n\tResponse {\n\t\ttype=" + type + "\n\t\tstatus=" + status + "\n\t}";
	}
}
