package unnamed;

import com4j.ComEnum;

/**
 * Connection types
 */
public enum ConnectionType implements ComEnum {

	/**
	 * Use RS232 connection
	 */
	ctc_RS232(1),
	/**
	 * Use TCPIP connection
	 */
	ctc_TCPIP (2);

	/**
	 * Integer passed to COM for this connection type.
	 */
	private final int value;

	private ConnectionType(final int value) {
		this.value = value;
	}
	
	public final int comEnumValue() {
		return this.value;
	}
	
}
