/*
 * Printer command whose data is the two bytes 90 and 49.
 */
package unnamed;

public final class StatusCommand extends PrinterCommand {
 
	public StatusCommand() {
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        return new byte[]{90, 49};
    }
}
