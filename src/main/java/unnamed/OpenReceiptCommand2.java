/*
 * Printer command whose data is the single byte 62, built when it is constructed.
 */
package unnamed;

public final class OpenReceiptCommand2 extends PrinterCommand{
 
	public OpenReceiptCommand2() {
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        return new byte[]{62};
    }
}
