/*
 * Device command 99 with an empty data payload.
 */
package unnamed;

/**
 * Comanda fara date (99)
 */
public final class EmptyCommand2 extends FiscalCommand {

	public EmptyCommand2() {
		super();
		CMD = 99;
	}
	
	public final byte[] buildData() {
		byte[] rv = new byte[0];
		return rv;
	}
}
