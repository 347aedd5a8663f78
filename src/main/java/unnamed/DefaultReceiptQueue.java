package unnamed;

/**
 * Coada default de bonuri.
 */
final class DefaultReceiptQueue extends ReceiptQueue {
}
