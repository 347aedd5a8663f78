/*
 * Parses the packed reply to opening a non-fiscal receipt, reading one count of fiscal plus
 * non-fiscal documents and deriving an id ending in "n" from it.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * This command returns the following parameters:
 * Number of fiscal and non fiscal documents.
 */

public final class OpenNonFiscalReceiptResponse
        extends Response2 {
    private int numberofFiscalAndNonFiscal = 0;

    public OpenNonFiscalReceiptResponse(final byte[] dataBytes) {
        super(EcrCommandType.OPENING_A_NON_FISCAL_RECEIPT, MessageType.PACKED, dataBytes);

        final StringTokenizer tokenizer;
        final String numberofFiscalAndNonFiscalStr;

        // Slices the raw bytes directly, skipping the first 2 and the last 5, instead of using
        // getDataBlock; a frame shorter than 7 bytes gives a negative length, and the String
        // constructor throws.
        tokenizer = new StringTokenizer(new String(dataBytes, 2, dataBytes.length - 7), ",");

        if (tokenizer.hasMoreTokens() && Validator.isInteger(numberofFiscalAndNonFiscalStr = tokenizer.nextToken())) {
            this.numberofFiscalAndNonFiscal = Integer.parseInt(numberofFiscalAndNonFiscalStr);
        }
    }


    /**
     * Combined count plus one, e.g. a count of 165 gives 166 and getId gives "166n".
     */
    public final int getReceiptId() {
        return this.numberofFiscalAndNonFiscal + 1;
    }

    public final String getId() {
        return this.getReceiptId() + "n";
    }

    @Override
    public final String toString() {
        return "\n\t" + "ResponseOpenNonFiscalReceipt {" + '\n' + '\t' + "\t" + "numberofFiscalAndNonFiscalReceipts=" + numberofFiscalAndNonFiscal + ',' + '\n' + '\t' + "\t" + "id=" + this.getReceiptId() + ',' + '\n' + '\t' + "\t" + "status=" + this.getStatus() + '\n' + '\t' + "}";
    }
}
