/*
 * Printer command whose data is the single byte 60, built when it is constructed.
 */
package unnamed;

public final class VoidCommand extends PrinterCommand {
 
	private static byte CMD = (byte)60;
    
    public VoidCommand() {
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        return new byte[]{CMD};
    }

}
