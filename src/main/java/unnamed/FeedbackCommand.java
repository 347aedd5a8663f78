/*
 * Printer command whose data is the single byte 113, built through getBytes(0) in the constructor.
 */
package unnamed;

public final class FeedbackCommand extends PrinterCommand {
 
	private static byte CMD = (byte)113;

    public FeedbackCommand() {
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        return new byte[]{CMD};
    }
}
