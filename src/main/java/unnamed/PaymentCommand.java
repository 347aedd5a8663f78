package unnamed;

/**
 * This command executes total of receipt and payment with specified sum.
 * Payment types:
 * P - Cash payment
 * N - Payment by credit cards
 * C - Payment by cheques
 * D - Payment by debit cards
 * B - Payment by vouchers
 * If the payment type is not specified, cash (P) is used.
 * If the sum is not specified, full total payment is assumed.
 */


public final class PaymentCommand
        extends EcrRequest {
    private PaymentType paymentType;
    private String      comment;
    private double      amountFloat;
    private String      amount;

    /**
     * creates a payment command with specified amount, type and comment.
     *
     * @param amount      amount
     * @param paymentType the payment type.
     * @param comment     the comment.
     */
    public PaymentCommand(double amount, PaymentType paymentType, String comment) {
        super(EcrCommandType.PAYMENT);
        // Comments longer than 28 characters are cut to the first 28; null becomes empty so
        // buildDataBytes can read its length.
        this.comment = comment == null ? "" : comment.length() > 28 ? comment.substring(0, 28) : comment;
        this.paymentType = paymentType == null ? PaymentType.CASH : paymentType;
        setAmount(amount);
    }

    /**
     * creates a payment command with specified amount and type. the comment is empty.
     *
     * @param amount      amount
     * @param paymentType the payment type.
     */
    public PaymentCommand(double amount, PaymentType paymentType) {
        this(amount, paymentType, null);
    }

    /**
     * creates a cash payment with specified amount. the comment is empty.
     *
     * @param amount amount
     */
    public PaymentCommand(double amount) {
        this(amount, null);
    }

    /**
     * creates a cash payment of the whole total. the comment is empty.
     */
    public PaymentCommand() {
        // Double.MAX_VALUE marks "pay the whole total": buildDataBytes then leaves out the type
        // and amount, and toString shows ALL.
        this(Double.MAX_VALUE);                   // payment of all available
    }

    /**
     * Negative amounts are stored as 0; amountFloat keeps the raw value so the MAX_VALUE marker
     * can still be tested.
     */
    public final void setAmount(double amount) {
        this.amount = NumberFormatUtils.formatInteger(this.amountFloat = amount < 0 ? 0 : amount);
    }

    @Override
    protected final byte[] buildDataBytes() {
        int    dataIndex = -1;
        // Layout is [newline + comment] + tab + [type byte + amount]; e.g. comment "ab", cash
        // amount "500" gives 3 + 1 + 4 = 8 bytes.
        byte[] dataBytes = new byte[(this.comment.length() == 0 ? 0 : this.comment.length() + 1) + 1 +
                                    (this.amountFloat == Double.MAX_VALUE ? 0 : 1 + amount.length())];

        // copy the comment if needed
        if (this.comment.length() > 0) {
            dataBytes[0] = '\n';
            ByteUtil.copyAsciiBytes(this.comment, dataBytes, 1, this.comment.length());
            // Points at the last comment byte so the increment below lands on the tab.
            dataIndex = 1 + (this.comment.length() - 1);
        }

        // With no comment, dataIndex goes from -1 to 0, so the tab is always written right after
        // any comment.
        dataIndex += 1;
        // copy the payment type separator
        dataBytes[dataIndex] = '\t';
        // copy the amount if needed

        if (this.amountFloat != Double.MAX_VALUE) {
            dataIndex += 1;
            dataBytes[dataIndex] = paymentType.getId();
            dataIndex += 1;
            ByteUtil.copyAsciiBytes(this.amount, dataBytes, dataIndex, this.amount.length());
        }

        return dataBytes;
    }

    public final double getAmount() {
        return this.amountFloat;
    }

    @Override
    public final String toString() {
        return "\n\t\tPayment {" + " paymentType=" + paymentType + ", amount='" + (this.amountFloat == Double.MAX_VALUE ? "ALL" : this.amount) + '\'' + ", comment='" + comment + '\'' + " }";
    }
}
