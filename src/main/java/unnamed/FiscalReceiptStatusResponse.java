package unnamed;

import java.util.StringTokenizer;

/**
 * Information about fiscal receipt status.
 * Result parameters: <Opened slip>, <Number of items>, <Total>, <Paid>
 * Field: <Opened slip>
 * 0 - Fiscal receipt is closed;
 * any other value - Fiscal receipt is opened.
 * Field: <Number of items>
 * Number of items inside fiscal receipt.
 * Field: <Total>
 * Total in current fiscal receipt.
 * Field: <Paid>
 * Total paid sum on current fiscal receipt.
 */

public final class FiscalReceiptStatusResponse
        extends Response2 {
    private boolean isReceiptOpened;
    private int     numberOfItems;
    private double paid;
    private double total;

    public FiscalReceiptStatusResponse(final byte[] dataBytes) {
        super(EcrCommandType.FISCAL_RECEIPT_STATUS, MessageType.PACKED, dataBytes);

        final StringTokenizer tokenizer;
        final String totalStr;
        final String paidStr;

        tokenizer = new StringTokenizer(new String(this.getDataBlock()), ",");
        if (tokenizer.hasMoreTokens()) {
            // Any first field other than exactly "0" counts as an open receipt, including stray
            // spaces or text.
            this.isReceiptOpened = !tokenizer.nextToken().equals("0");
        }
        if (tokenizer.hasMoreTokens()) {
            // Unlike the other fields, the item count is not validated, so a non-integer token
            // throws NumberFormatException.
            this.numberOfItems = Integer.parseInt(tokenizer.nextToken());
        }
        // Total and paid are read only when they pass the decimal check; otherwise they stay 0.0,
        // which cannot be told apart from a real zero.
        if (tokenizer.hasMoreTokens() && Validator.isDecimal(totalStr = tokenizer.nextToken())) {
            this.total = StringHelper.parseDouble(totalStr);
        }
        if (tokenizer.hasMoreTokens() && Validator.isDecimal(paidStr = tokenizer.nextToken())) {
            this.paid = StringHelper.parseDouble(paidStr);
        }
    }

    public final boolean isReceiptOpened() {
        return isReceiptOpened;
    }

    public final int getNumberOfItems() {
        return numberOfItems;
    }

    public final double getTotal() {
        return total;
    }

    public final double getPaid() {
        return this.paid;
    }

    @Override
    public final String toString() {
        return "\n\t" + "ResponseFiscalReceiptStatus {" + '\n' + '\t' + "\t" + "isReceiptOpened=" + isReceiptOpened + '\n' + '\t' + "\t" + "numberOfItems=" + numberOfItems + '\n' + '\t' + "\t" + "total=" + total + '\n' + '\t' + "\t" + "paid=" + paid + '\n' + '\t' + "\t" + "status = " + this.getStatus() + '\n' + '\t' + "}";
    }
}
