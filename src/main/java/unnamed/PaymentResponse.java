/*
 * Parses the reply to a payment: the first character of the data block is the payment code and the
 * rest is the sum. The sum is parsed only when Validator.isDecimal accepts it, else it stays 0;
 * e.g. "P12.50" gives code 'P' and amount 12.5.
 */
package unnamed;

/**
 * Response to a payment.
 * Field: <Payment_Code>
 * The payment code from the payment command.
 * Field: <Sum>
 * The payment sum.
 */
public final class PaymentResponse
        extends Response2 {
    private char code;
    private double amount;

    public PaymentResponse(final byte[] dataBytes) {
        super(EcrCommandType.PAYMENT, dataBytes);
        final String dataBlockStr = new String(this.getDataBlock());
        // An empty data block makes charAt(0) throw StringIndexOutOfBoundsException.
        this.code = dataBlockStr.charAt(0);
        final String amountStr;
        if (Validator.isDecimal(amountStr = dataBlockStr.substring(1, dataBlockStr.length()))) {
            this.amount = StringHelper.parseDouble(amountStr);
        }
    }

    /**
     * Returns the code wrapped in single quotes, e.g. 'P'.
     */
    public final String getCode() {
        return "'" + this.code + "'";
    }

    public final double getAmount() {
        return this.amount;
    }

    @Override
    public final String toString() {
        return "\n\t" + this.getClass().getSimpleName() + " {" + '\n' + '\t' + "\t" + "code=" + this.getCode() + '\n' + '\t' + "\t" + "amount=" + this.getAmount() + '\n' + '\t' + "\t" + "status=" + this.getStatus() + '\n' + '\t' + "}";
    }
}
