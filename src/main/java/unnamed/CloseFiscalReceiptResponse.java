/*
 * Parses the packed reply to closing a fiscal receipt, whose data block is a comma-separated pair
 * of counts: fiscal plus non-fiscal documents, then fiscal documents alone. A field that is
 * missing or fails Validator.isInteger stays 0, and the id methods build on the fiscal count.
 */
package unnamed;

import java.util.StringTokenizer;

public final class CloseFiscalReceiptResponse
        extends Response2 {
    private int numberofFiscalAndNonFiscal;
    private int numberofFiscal;

    public CloseFiscalReceiptResponse(final byte[] dataBytes) {
        super(EcrCommandType.CLOSING_A_FISCAL_RECEIPT, MessageType.PACKED, dataBytes);

        final StringTokenizer tokenizer;
        final String numberofFiscalAndNonFiscalStr;
        final String numberofFiscalStr;

        tokenizer = new StringTokenizer(new String(this.getDataBlock()), ",");

        // The first token is consumed even when it fails Validator.isInteger, so a bad first field
        // never moves the second field into its place.
        if (tokenizer.hasMoreTokens() && Validator.isInteger(numberofFiscalAndNonFiscalStr = tokenizer.nextToken())) {
            this.numberofFiscalAndNonFiscal = Integer.parseInt(numberofFiscalAndNonFiscalStr);
        }

        if (tokenizer.hasMoreTokens() && Validator.isInteger(numberofFiscalStr = tokenizer.nextToken())) {
            this.numberofFiscal = Integer.parseInt(numberofFiscalStr);
        }
    }

    /**
     * Fiscal count plus one, e.g. a block "120,45" gives 46 and getId gives "46f"; an unparsed
     * count gives 1.
     */
    public final int getReceiptId() {
        return this.numberofFiscal + 1;
    }

    public final String getId() {
        return this.getReceiptId() + "f";
    }

    @Override
    public final String toString() {
        return "\n\t" + this.getClass().getSimpleName() + " {" + '\n' + '\t' + "\t" + "numberofFiscalAndNonFiscalReceipts=" + numberofFiscalAndNonFiscal + '\n' + '\t' + "\t" + "numberofFiscalReceipts=" + numberofFiscal + '\n' + '\t' + "\t" + "id=" + this.getReceiptId() + '\n' + '\t' + "\t" + "status=" + this.getStatus() + '\n' + '\t' + "}";
    }
}
