/*
 * Integer constants 1 to 5 for discount and surcharge kinds, in a holder that cannot be
 * instantiated.
 */
package unnamed;

public final class DiscountType {

	public static final int NO_DISCOUNT = 1;
	public static final int MAJORARE_PROCENTUAL = 2;
	public static final int DISCOUNT_PROCENTUAL = 3;
	public static final int MAJORARE_VALORIC = 4;
	public static final int DISCOUNT_VALORIC = 5;

	private static final int[] VALUES = new int[] { NO_DISCOUNT, MAJORARE_PROCENTUAL, DISCOUNT_PROCENTUAL,
			MAJORARE_VALORIC, DISCOUNT_VALORIC };

	/**
	 * Returns a clone, so callers cannot change the shared array.
	 */
	public static int[] values() {
		return (int[]) VALUES.clone();
	}

	private DiscountType() {
	}

}
