/*
 * Parses the packed reply to opening a fiscal receipt: the data block holds comma-separated counts
 * of fiscal plus non-fiscal documents and of fiscal documents. Fields that are absent or fail
 * Validator.isInteger stay 0, and the id methods build on the fiscal count.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * This command returns the following parameters:
 * Number of fiscal and non fiscal documents.
 * Number of fiscal documents.
 */

public final class OpenFiscalReceiptResponse
        extends Response2 {
    private int numberofFiscalAndNonFiscal;
    private int numberofFiscal;

    public OpenFiscalReceiptResponse(final byte[] dataBytes) {
        super(EcrCommandType.OPENING_A_FISCAL_RECEIPT, MessageType.PACKED, dataBytes);

        final StringTokenizer tokenizer;
        final String numberofFiscalAndNonFiscalStr;
        final String numberofFiscalStr;

        // StringTokenizer returns no empty tokens, so a block such as ",45" yields only "45",
        // which is then taken as the first count.
        tokenizer = new StringTokenizer(new String(this.getDataBlock()), ",");

        if (tokenizer.hasMoreTokens() && Validator.isInteger(numberofFiscalAndNonFiscalStr = tokenizer.nextToken())) {
            this.numberofFiscalAndNonFiscal = Integer.parseInt(numberofFiscalAndNonFiscalStr);
        }

        if (tokenizer.hasMoreTokens() && Validator.isInteger(numberofFiscalStr = tokenizer.nextToken())) {
            this.numberofFiscal = Integer.parseInt(numberofFiscalStr);
        }
    }

    /**
     * Fiscal count plus one, e.g. "120,45" gives 46 and getId gives "46f"; an unparsed count gives
     * 1.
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
