/*
 * Request that closes a non-fiscal receipt, sent without data bytes.
 */
package unnamed;

public final class ClosingNonFiscalReceiptCommand extends EcrRequest {

	public ClosingNonFiscalReceiptCommand() {
		super(EcrCommandType.CLOSING_A_NON_FISCAL_RECEIPT);
	}

	@Override
	protected final byte[] buildDataBytes() {
		return null;
	}

}
