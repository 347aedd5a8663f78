/*
 * Command 128 with the single flag field "1".
 */
package unnamed;

/**
 * Comanda export (128) - flag 1
 */
public final class FlagOneAltCommand extends FiscalCommand {

	public FlagOneAltCommand() {
		super();
		CMD = 128;
	}
	
	public final byte[] buildData() {
		return "1\t".getBytes();
	}
}
