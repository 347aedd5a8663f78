package unnamed;

/**
 * record pentru procesarea bonurilor
 */
public final class ReceiptRecord extends ErrorReporter {
    /**
     * Package-private fields are filled in directly by code in the same package.
     */
    int receiptNumber;
    Receipt3 receipt;

    public ReceiptRecord() {}
}
