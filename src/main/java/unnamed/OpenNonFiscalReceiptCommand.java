/*
 * Requests opening a non-fiscal receipt; buildDataBytes returns null, so no data block goes with
 * the command type.
 */
package unnamed;

public final class OpenNonFiscalReceiptCommand extends EcrRequest {

    public OpenNonFiscalReceiptCommand() {
        super(EcrCommandType.OPENING_A_NON_FISCAL_RECEIPT);
    }

    @Override
    protected final byte[] buildDataBytes() {
        return null;
    }
}
