/*
 * Printer command 53 for a payment: optional text lines, a tab, then an optional pay mode and
 * formatted amount. The constructor stores the fields and calls getBytes(0). buildData first
 * computes the total length and the tab position, then fills the array.
 */
package unnamed;

import java.io.Serializable;

public final class PaymentCommand2 extends PrinterCommand implements Serializable {
 
	private static byte CMD = (byte)53;
    private String productLine1;
    private String productLine2;
    private char payMode;
    private Double sumAmount;

    public PaymentCommand2(String productLine1, String prodLin2, 
    		char payMode, Double sumamnt) {
        this.productLine1 = productLine1;
        this.productLine2 = prodLin2;
        this.payMode = payMode;
        this.sumAmount = sumamnt;
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        // Length starts at 2 for CMD and the tab. tabIndex sits just after CMD and any text.
        int length = 2;
        int tabIndex = 1;
        if(this.productLine1 != null) {
            // Offsets come from String.length(), so they hold only when stringToBytes yields one
            // byte per character.
            length = 2 + this.productLine1.length();
            tabIndex = 1 + this.productLine1.length();
        }

        if(this.productLine2 != null) {
            length = length + this.productLine2.length() + 1;
            tabIndex = tabIndex + this.productLine2.length() + 1;
        }

        byte[] amountBytes = null;
        if(this.sumAmount != null) {
            // Adds one byte for payMode, which is written only together with the amount. E.g.
            // line1 "Cash", no line2 and a 5-byte amount give length 2+4+1+5 = 12, with the tab at
            // 5, payMode at 6 and the amount at 7..11.
            ++length;
            amountBytes = PrinterUtils.stringToBytes(PrinterUtils.amountFormat.format(this.sumAmount));
            length += amountBytes.length;
        }

        byte[] data = new byte[length];
        data[0] = CMD;
        if(this.productLine1 != null) {
            byte[] line1Bytes = PrinterUtils.stringToBytes(this.productLine1);
            System.arraycopy(line1Bytes, 0, data, 1, line1Bytes.length);
        }

        if(this.productLine2 != null) {
            // productLine1 must be non-null whenever productLine2 is set, because its length
            // places the newline.
            data[this.productLine1.length() + 1] = 10;
            byte[] line2Bytes = PrinterUtils.stringToBytes(this.productLine2);
            System.arraycopy(line2Bytes, 0, data, this.productLine1.length() + 2, line2Bytes.length);
        }

        data[tabIndex] = 9;
        if(amountBytes != null) {
            System.arraycopy(amountBytes, 0, data, length - amountBytes.length, amountBytes.length);
            data[tabIndex + 1] = (byte)this.payMode;
        }

        return data;
    }
}
