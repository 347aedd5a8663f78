package unnamed;

// Ordinal-to-case tables used by switch statements over these enums
public final class SwitchMaps2 {

    /**
     * Each table is indexed by enum ordinal and holds a case number starting at 1; zero means the
     * constant has no case.
     */
    public static final int[] discountTypeSwitchMap;
    public static final int[] displayCommandSwitchMap;
    public static final int[] reportTypeSwitchMap;
    public static final int[] errorSeveritySwitchMap = new int[ErrorSeverity.values().length];

    static {
        try {
            // Each assignment is guarded by NoSuchFieldError so a constant missing at run time
            // leaves its slot at zero instead of failing class initialisation.
            SwitchMaps2.errorSeveritySwitchMap[ErrorSeverity.IGNORE_FILE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.errorSeveritySwitchMap[ErrorSeverity.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        // Seven report types are mapped, cases 1 to 7 in the order assigned below.
        reportTypeSwitchMap = new int[ReportType.values().length];
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType.RAPORT_SUMAR_DUPA_Z.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType.RAPORT_DETALIAT_DUPA_Z.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType.RAPORT_XML_DUPA_Z.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType.RAPORT_SUMAR_DUPA_DATA.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType.RAPORT_DETALIAT_DUPA_DATA.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType.RAPORT_XML_DUPA_DATA.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.reportTypeSwitchMap[ReportType.RAPORT_XML_DUPA_LUNA.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        displayCommandSwitchMap = new int[DisplayCommand.values().length];
        try {
            SwitchMaps2.displayCommandSwitchMap[DisplayCommand.CLEAR.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.displayCommandSwitchMap[DisplayCommand.LINE1.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.displayCommandSwitchMap[DisplayCommand.LINE2.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        // Percentage and fixed-value discounts and surcharges take cases 1 to 4.
        discountTypeSwitchMap = new int[DiscountType.values().length];
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.DISCOUNT_PROCENTUAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.MAJORARE_PROCENTUAL.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.DISCOUNT_VALORIC.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            SwitchMaps2.discountTypeSwitchMap[DiscountType.MAJORARE_VALORIC.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
    }
}
