/*
 * Printer command whose data is the single byte 109, built through the inherited getBytes(0) when
 * it is constructed.
 */
package unnamed;

public final class DuplicateCommand extends PrinterCommand {
 
	private static byte CMD = (byte)109;
    private byte numberOfDuplicates;

    public DuplicateCommand(byte dup) {
        this.numberOfDuplicates = dup;
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        return new byte[]{CMD};
    }
}
