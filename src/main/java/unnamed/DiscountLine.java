/*
 * Printer command 51 carrying print and display flags and an optional discount. The data is CMD,
 * '1' or '0' for print, the same for display, then, when an amount is given, a separator chosen by
 * tip and the amount formatted with amountFormat.
 */
package unnamed;

public final class DiscountLine extends PrinterCommand {
 
	private static byte CMD = (byte)51;
    private boolean print;
    private boolean display;
    private Double reducere;
    private int tip;

    public DiscountLine(boolean print, boolean display, 
    		Double reducere, int tip) {
        this.print = print;
        this.display = display;
        this.reducere = reducere;
        this.tip = tip;
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        int length = 4;
        byte[] amountBytes = null;
        if(this.reducere != null) {
            amountBytes = PrinterUtils.stringToBytes(PrinterUtils.amountFormat.format(this.reducere));
            length = 4 + amountBytes.length;
        }

        byte[] data = new byte[length];
        data[0] = CMD;
        // Bytes 49 and 48 are ASCII '1' and '0'.
        data[1] = this.print?(byte)49:48;
        data[2] = this.display?(byte)49:48;
        if(amountBytes != null) {
            // tip 0 uses ',' as separator, any other tip uses ';'
            data[3] = this.tip == 0?(byte)44:(byte)59;
            System.arraycopy(amountBytes, 0, data, 4, amountBytes.length);
        }

        return data;
    }
}
