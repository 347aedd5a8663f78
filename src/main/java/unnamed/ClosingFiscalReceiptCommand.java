/*
 * Request that closes a fiscal receipt; it carries no data bytes, so buildDataBytes returns null.
 */
package unnamed;

public final class ClosingFiscalReceiptCommand extends EcrRequest {

	public ClosingFiscalReceiptCommand() {
		super(EcrCommandType.CLOSING_A_FISCAL_RECEIPT);
	}

	@Override
	protected final byte[] buildDataBytes() {
		return null;
	}

	@Override
	public final String toString() {
		return getClass().getSimpleName();
	}
}
