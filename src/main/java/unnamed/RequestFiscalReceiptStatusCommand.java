/*
 * Requests the fiscal receipt status under the same command type that FiscalReceiptStatusResponse
 * parses; its data block is the single ASCII byte 'T'.
 */
package unnamed;

/**
 * This command requests information about the fiscal receipt status.
 */

public final class RequestFiscalReceiptStatusCommand
        extends EcrRequest {
    public RequestFiscalReceiptStatusCommand() {
        super(EcrCommandType.FISCAL_RECEIPT_STATUS);
    }

    @Override
    protected final byte[] buildDataBytes() {
        return new byte[]{'T'};
    }

    @Override
    public final String toString() {
        return "\n\t" + "RequestFiscalReceiptStatus";
    }


}
