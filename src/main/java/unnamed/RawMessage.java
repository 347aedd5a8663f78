/*
 * Holds raw received bytes; toString decodes them with the platform default charset.
 */
package unnamed;

public final class RawMessage {
	byte[] data;
	public RawMessage(byte[] data) {
		this.data = data;
	}
	public final String toString() {
		return new String(data);
	}
}
