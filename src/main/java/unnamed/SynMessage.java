/*
 * Response2 of type SYN with no data, printed as "SYN".
 */
package unnamed;

final class SynMessage extends Response2 {

	SynMessage(EcrCommandType command, MessageType messageType) {
		super(command, messageType, null);
	}

	@Override
	public final String toString() {
		return "SYN";
	}
}
