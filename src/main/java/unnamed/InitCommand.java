/*
 * Printer command whose data is the single byte 99, built when it is constructed.
 */
package unnamed;

public final class InitCommand extends PrinterCommand{
 
	private static byte CMD = (byte)99;
    
    public InitCommand() {
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        return new byte[]{CMD};
    }
}
