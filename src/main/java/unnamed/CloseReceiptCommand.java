/*
 * Emits the single command byte 56 as its whole data; the constructor calls the inherited
 * getBytes(0).
 */
package unnamed;

public final class CloseReceiptCommand extends PrinterCommand {
 
	private static byte CMD = (byte)56;
    
    public CloseReceiptCommand() {
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        return new byte[]{CMD};
    }
}
