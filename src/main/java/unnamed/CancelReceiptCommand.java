/*
 * Builds a receipt-cancellation request whose command type is its whole content: buildDataBytes
 * returns null, so no data block is supplied.
 */
package unnamed;

public final class CancelReceiptCommand extends EcrRequest {

    public CancelReceiptCommand() {
        super(EcrCommandType.RECEIPT_CANCELLATION);
    }

    @Override
    protected final byte[] buildDataBytes() {
        return null;
    }

    @Override
    public final String toString() {
        return this.getClass().getName();
    }
}
