/*
 * Lookup tables turning DiscountType int constants into case numbers 1 to 4 for the discount
 * switch in ReceiptLineParser.parseLines; each store catches NoSuchFieldError, leaving that slot 0
 * if a constant is absent.
 */
package unnamed;

final class DiscountKindSwitchMap {
    static final int[] discountTypeMap;
    static final int[] $SwitchMap$unnamed$ErrorSeverity = new int[ErrorSeverity.values().length];

    static {
        try {
            $SwitchMap$unnamed$ErrorSeverity[ErrorSeverity.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Indexed by constant minus one, so each constant must lie between 1 and values().length.
        discountTypeMap = new int[DiscountType.values().length];
        try {
            discountTypeMap[DiscountType.DISCOUNT_PROCENTUAL - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            discountTypeMap[DiscountType.MAJORARE_PROCENTUAL - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            discountTypeMap[DiscountType.DISCOUNT_VALORIC - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            discountTypeMap[DiscountType.MAJORARE_VALORIC - 1] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
