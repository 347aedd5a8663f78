/*
 * Unchecked signal thrown after a paper change cancels the receipt.
 */
package unnamed;

public final class ForcedTerminationException2 extends RuntimeException {
	@Override
	public final String toString() {
		return "Forced Termination";
	}
}
