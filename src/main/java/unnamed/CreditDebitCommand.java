/*
 * Printer command whose data is the byte 70 followed by the String.valueOf text of the amount,
 * converted by PrinterUtils.stringToBytes; e.g. 12.5 gives 70 and then the bytes of "12.5".
 */
package unnamed;

public final class CreditDebitCommand extends PrinterCommand {
 
	private byte CMD = 70;
    private double amount;

    public CreditDebitCommand(double amount) {
        this.amount = amount;
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        byte[] amountBytes;
        byte[] data = new byte[(amountBytes = PrinterUtils.stringToBytes(String.valueOf(this.amount))).length + 1];
        data[0] = this.CMD;
        System.arraycopy(amountBytes, 0, data, 1, amountBytes.length);
        return data;
    }
}
