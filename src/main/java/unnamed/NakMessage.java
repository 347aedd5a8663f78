/*
 * Response2 of type NAK with no data, printed as "NAK".
 */
package unnamed;

final class NakMessage extends Response2 {

	NakMessage(EcrCommandType command, MessageType messageType) {
		super(command, messageType, null);
	}

	@Override
	public final String toString() {
		return "NAK";
	}
}
