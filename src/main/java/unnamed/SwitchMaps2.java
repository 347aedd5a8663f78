/*
 * Fills, once when the class is loaded, int tables that turn an enum constant's position into a
 * case number from 1 upward. Constants that are not listed, such as `WARNING`, keep slot value 0.
 * Each assignment has its own `NoSuchFieldError` catch, so a constant that is missing at run time
 * leaves only its slot at 0 instead of stopping class initialisation.
 */
package unnamed;

// Ordinal-to-case tables used by switch statements over these enums
public final class SwitchMaps2 {

    public static final int[] discountTypeSwitchMap;
    public static final int[] displayLineSwitchMap;
    public static final int[] reportTypeSwitchMap;
    /**
     * This table is created in the field initializer, which runs before the static block below, so
     * the block can write into it. The other three tables are created inside the block just before
     * their own entries.
     */
    public static final int[] errorSeveritySwitchMap = new int[ErrorSeverity.values().length];

    static {
        try {
            SwitchMaps2.errorSeveritySwitchMap[ErrorSeverity.IGNORE_FILE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.errorSeveritySwitchMap[ErrorSeverity.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        // Seven report kinds map to cases 1 to 7, in the order they are listed.
        reportTypeSwitchMap = new int[ReportType2.values().length];
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType2.RAPORT_SUMAR_DUPA_Z.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType2.RAPORT_DETALIAT_DUPA_Z.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType2.RAPORT_XML_DUPA_Z.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType2.RAPORT_SUMAR_DUPA_DATA.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType2.RAPORT_DETALIAT_DUPA_DATA.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType2.RAPORT_XML_DUPA_DATA.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType2.RAPORT_XML_DUPA_LUNA.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        // `CLEAR`, `LINE1` and `LINE2` become cases 1, 2 and 3.
        displayLineSwitchMap = new int[DisplayLine.values().length];
        try {
            SwitchMaps2.displayLineSwitchMap[DisplayLine.CLEAR.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.displayLineSwitchMap[DisplayLine.LINE1.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.displayLineSwitchMap[DisplayLine.LINE2.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        // Sized by `DiscountType.values()`, but indexed by each constant minus one, so a constant
        // equal to 1 fills slot 0 and one equal to 4 fills slot 3.
        discountTypeSwitchMap = new int[DiscountType.values().length];
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.DISCOUNT_PROCENTUAL - 1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.MAJORARE_PROCENTUAL - 1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.DISCOUNT_VALORIC - 1] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.MAJORARE_VALORIC - 1] = 4;
        } catch (NoSuchFieldError unused4) {
        }
    }
}
