/*
 * Command 128 whose payload is only the flag field "1".
 */
package unnamed;

/**
 * Comanda (128) cu flag 1
 */
public final class FlagOneCommand extends FiscalCommand {

	public FlagOneCommand() {
		super();
		CMD = 128;
	}
	
	public final byte[] buildData() {
		return "1\t".getBytes();
	}
}
