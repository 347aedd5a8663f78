/*
 * Catalogues each supported register model with fixed settings: driver class name, maximum
 * departments, X and Z report support, preferred serial library and speed, card payment method,
 * and several feature flags. A static block runs after all constants exist and fills two shared
 * maps. One holds the payment methods each model accepts, keyed by each method's code. The other
 * holds setup notices for a few models. Models in the same group share one payment table instance,
 * and getPayments looks it up at call time.
 */
package unnamed;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public enum EcrModel {

    /**
     * These nine models share identical settings: driver 'datecsgen4.Generic', 99 departments, X
     * and Z reports, RxTx at 115200 baud, and card method WP50_CARD_SI_AVANS_NUMERAR. Of the
     * trailing flags, permitTotalIfPaidInFull and supportsCopieBon are false; allowNegativePrice,
     * XML reports, periodic reports and canSetDateFromPc are true.
     */
    Datecs_NOI_2018_DP_05("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_DP_150("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_DP_25("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_DP_35("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_WP_50("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_WP_500("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_FP_650("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_FP_700("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_FP_800("datecsgen4.Generic", 99, true, true, SerialLibraryType.RxTx, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),

    /**
     * Same settings as the group above, except for driver 'datecsgen4.Dude' and the DuDe serial
     * library.
     */
    Datecs_NOI_2018_FP_650_DUDE("datecsgen4.Dude", 99, true, true, SerialLibraryType.DuDe, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_FP_700_DUDE("datecsgen4.Dude", 99, true, true, SerialLibraryType.DuDe, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),
    Datecs_NOI_2018_FP_800_DUDE("datecsgen4.Dude", 99, true, true, SerialLibraryType.DuDe, 115200, PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR, false, true, true, true, true, false),

    /**
     * The only model without X and Z reports and the only one using RxTx_ForceDTR. It has 9
     * departments at 9600 baud and card method MP55_CARD. permitTotalIfPaidInFull and
     * supportsCopieBon are true; every other trailing flag is false.
     */
    Datecs_MP55("datecs.NewMP55", 9, false, false, SerialLibraryType.RxTx_ForceDTR, 9600, PaymentMethod.MP55_CARD, true, false, false, false, false, true),
    /**
     * DP50_D, MP55_L_LD and MP55_B share driver 'datecs.NewMP55', PureJava at 9600 baud and card
     * method MP55B_CARD. They differ only in departments: 4, 9 and 4. permitTotalIfPaidInFull,
     * allowNegativePrice and supportsCopieBon are true; XML reports, periodic reports and
     * canSetDateFromPc are false.
     */
    Datecs_DP50_D("datecs.NewMP55", 4, true, true, SerialLibraryType.PureJava, 9600, PaymentMethod.MP55B_CARD, true, true, false, false, false, true),
    Datecs_MP55_L_LD("datecs.NewMP55", 9, true, true, SerialLibraryType.PureJava, 9600, PaymentMethod.MP55B_CARD, true, true, false, false, false, true),
    Datecs_MP55_B("datecs.NewMP55", 4, true, true, SerialLibraryType.PureJava, 9600, PaymentMethod.MP55B_CARD, true, true, false, false, false, true),
    /**
     * Four models with identical settings: driver 'datecsgen3.Generic', 9 departments, PureJava at
     * 38400 baud and card method DP25_CARD_NATIVE. allowNegativePrice and supportsCopieBon are
     * true; the other trailing flags are false.
     */
    Datecs_DP25("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, PaymentMethod.DP25_CARD_NATIVE, false, true, false, false, false, true),
    Datecs_DP45("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, PaymentMethod.DP25_CARD_NATIVE, false, true, false, false, false, true),
    Datecs_DP05("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, PaymentMethod.DP25_CARD_NATIVE, false, true, false, false, false, true),
    Datecs_MP55KL("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, PaymentMethod.DP25_CARD_NATIVE, false, true, false, false, false, true);

    /**
     * Enum constants are built before static fields are initialised, so the constructor cannot
     * fill these maps. The static block below does it once every constant exists. Both wrappers
     * synchronise single calls and keep insertion order.
     */
    private static Map<EcrModel, Map<Character, PaymentMethod>> paymentTypes = Collections.synchronizedMap(new LinkedHashMap<EcrModel, Map<Character, PaymentMethod>>());
    /**
     * Public and mutable. Only seven models get a notice, so a lookup for any other model returns
     * null.
     */
    public static Map<EcrModel, String> instructionsPerEcrType = Collections.synchronizedMap(new LinkedHashMap<EcrModel, String>());
    private String driverClass;
    private int maxDepartments;
    private int preferredSpeed;
    private boolean supportsX;
    private boolean supportsZ;

    private boolean permitTotalIfPaidInFull;
    private boolean allowNegativePrice;
    private boolean supportsXmlReports;
    private boolean supportsPeriodicReports;
    private SerialLibraryType preferedSerialLibraryTypeWindows;
    private PaymentMethod tipPlataCardEnum;

    private boolean canSetDateFromPc;
    private boolean supportsCopieBon;

    static {
        //MP55 initialize
        Hashtable<Character, PaymentMethod> newMP55 = new Hashtable<Character, PaymentMethod>();
        // Each table maps a method's code to the method. If two methods shared a code, the later
        // put would replace the earlier one.
        newMP55.put(PaymentMethod.MP55_CASH.getCode(), PaymentMethod.MP55_CASH);
        newMP55.put(PaymentMethod.MP55_CARD.getCode(), PaymentMethod.MP55_CARD);
        newMP55.put(PaymentMethod.MP55_TICKET.getCode(), PaymentMethod.MP55_TICKET);
        newMP55.put(PaymentMethod.MP55_CEC.getCode(), PaymentMethod.MP55_CEC);
        paymentTypes.put(Datecs_MP55, newMP55);
        //DP 50
        Hashtable<Character, PaymentMethod> dp50D = new Hashtable<Character, PaymentMethod>();
        dp50D.put(PaymentMethod.MP55B_CASH.getCode(), PaymentMethod.MP55B_CASH);
        dp50D.put(PaymentMethod.MP55B_CARD.getCode(), PaymentMethod.MP55B_CARD);
        dp50D.put(PaymentMethod.MP55B_TICKET.getCode(), PaymentMethod.MP55B_TICKET);
        // This table also holds MP55_TICKET alongside the three MP55B methods.
        dp50D.put(PaymentMethod.MP55_TICKET.getCode(), PaymentMethod.MP55_TICKET);
        // One table instance serves three models, so a change made through getPayments for one
        // model shows for all three.
        paymentTypes.put(Datecs_DP50_D, dp50D);
        paymentTypes.put(Datecs_MP55_L_LD, dp50D);
        paymentTypes.put(Datecs_MP55_B, dp50D);
        //DP25 native
        Hashtable<Character, PaymentMethod> dp25Native = new Hashtable<Character, PaymentMethod>();
        dp25Native.put(PaymentMethod.DP25_CASH.getCode(), PaymentMethod.DP25_CASH);
        dp25Native.put(PaymentMethod.DP25_CARD.getCode(), PaymentMethod.DP25_CARD);
        dp25Native.put(PaymentMethod.DP25_CEC.getCode(), PaymentMethod.DP25_CEC);
        dp25Native.put(PaymentMethod.DP25_CREDIT.getCode(), PaymentMethod.DP25_CREDIT);
        dp25Native.put(PaymentMethod.DP25_TICHET.getCode(), PaymentMethod.DP25_TICHET);
        dp25Native.put(PaymentMethod.DP25_CUPON.getCode(), PaymentMethod.DP25_CUPON);
        paymentTypes.put(Datecs_DP25, dp25Native);
        paymentTypes.put(Datecs_DP45, dp25Native);
        paymentTypes.put(Datecs_DP05, dp25Native);
        paymentTypes.put(Datecs_MP55KL, dp25Native);
        //WP 50
        Hashtable<Character, PaymentMethod> wp50Native = new Hashtable<Character, PaymentMethod>();
        wp50Native.put(PaymentMethod.WP50_CASH.getCode(), PaymentMethod.WP50_CASH);
        wp50Native.put(PaymentMethod.WP50_CARD.getCode(), PaymentMethod.WP50_CARD);
        wp50Native.put(PaymentMethod.WP50_CREDIT.getCode(), PaymentMethod.WP50_CREDIT);
        wp50Native.put(PaymentMethod.WP50_TICHET_MASA.getCode(), PaymentMethod.WP50_TICHET_MASA);
        wp50Native.put(PaymentMethod.WP50_TICHET_VALORIC.getCode(), PaymentMethod.WP50_TICHET_VALORIC);
        wp50Native.put(PaymentMethod.WP50_VOUCHER.getCode(), PaymentMethod.WP50_VOUCHER);
        wp50Native.put(PaymentMethod.WP50_PLATA_MODERNA.getCode(), PaymentMethod.WP50_PLATA_MODERNA);
        wp50Native.put(PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR.getCode(), PaymentMethod.WP50_CARD_SI_AVANS_NUMERAR);
        wp50Native.put(PaymentMethod.WP50_ALTA.getCode(), PaymentMethod.WP50_ALTA);
        wp50Native.put(PaymentMethod.WP50_VALUTA.getCode(), PaymentMethod.WP50_VALUTA);
        // All twelve models whose card method is WP50_CARD_SI_AVANS_NUMERAR share this table. With
        // the puts above, every one of the twenty constants has a payment table.
        paymentTypes.put(Datecs_NOI_2018_DP_05, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_DP_25, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_DP_35, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_DP_150, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_WP_50, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_WP_500, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_FP_650, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_FP_700, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_FP_800, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_FP_650_DUDE, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_FP_700_DUDE, wp50Native);
        paymentTypes.put(Datecs_NOI_2018_FP_800_DUDE, wp50Native);

        // Setup notices are added only for these models, kept in this insertion order.
        instructionsPerEcrType.put(Datecs_NOI_2018_DP_25, "ATENTIE !! Se recomanda setarea comunicatiei PC pe COM2 , IN CASA DE MARCAT !!!!");
        instructionsPerEcrType.put(Datecs_NOI_2018_FP_800_DUDE, "Este necesara instalarea DUDE (versiunea avizata este 1.0.0.0) !");
        instructionsPerEcrType.put(Datecs_NOI_2018_FP_700_DUDE, "Este necesara instalarea DUDE (versiunea avizata este 1.0.0.0) !");
        instructionsPerEcrType.put(Datecs_NOI_2018_FP_650_DUDE, "Este necesara instalarea DUDE (versiunea avizata este 1.0.0.1) !");
        instructionsPerEcrType.put(Datecs_NOI_2018_FP_650, "ATENTIE !! Pentru imprimante fiscale exista aviz doar prin DUDE momentan ! Folositi varianta cu DUDE ! ");
        instructionsPerEcrType.put(Datecs_NOI_2018_FP_700, "ATENTIE !! Pentru imprimante fiscale exista aviz doar prin DUDE momentan ! Folositi varianta cu DUDE ! ");
        instructionsPerEcrType.put(Datecs_NOI_2018_FP_800, "ATENTIE !! Pentru imprimante fiscale exista aviz doar prin DUDE momentan ! Folositi varianta cu DUDE ! ");
    }

    /**
     * Argument order must match the constants above, which pass the six trailing booleans by
     * position. Reordering these parameters would silently change every model's flags.
     */
    EcrModel(String driverClass, int maxDepartments, boolean supportsX, boolean supportsZ, SerialLibraryType preferedSerialLibraryTypeWindows, int preferredSpeed, PaymentMethod tipPlataCardEnum, boolean permitTotalIfPaidInFull, boolean allowNegativePrice, boolean supportsXmlReports, boolean supportsPeriodicReports, boolean canSetDateFromPc, boolean supportsCopieBon) {
        this.driverClass = driverClass;
        this.maxDepartments = maxDepartments;
        this.supportsX = supportsX;
        this.supportsZ = supportsZ;
        this.preferedSerialLibraryTypeWindows = preferedSerialLibraryTypeWindows;
        this.preferredSpeed = preferredSpeed;
        this.tipPlataCardEnum = tipPlataCardEnum;
        this.permitTotalIfPaidInFull = permitTotalIfPaidInFull;
        this.allowNegativePrice = allowNegativePrice;
        this.supportsXmlReports = supportsXmlReports;
        this.supportsPeriodicReports = supportsPeriodicReports;
        this.canSetDateFromPc = canSetDateFromPc;
        this.supportsCopieBon = supportsCopieBon;
    }

    /**
     * A class name string, not a loaded class. The constants use 'datecsgen4.Generic',
     * 'datecsgen4.Dude', 'datecs.NewMP55' and 'datecsgen3.Generic'.
     */
    public final String getDriverClass() {
        return driverClass;
    }

    /**
     * Ranges from 4 to 99 across the constants.
     */
    public final int getMaxDepartments() {
        return maxDepartments;
    }

    public final boolean isSupportsX() {
        return supportsX;
    }

    public final boolean isSupportsZ() {
        return supportsZ;
    }

    public final boolean isSupportsXmlReports() {
        return supportsXmlReports;
    }

    public final boolean isSupportsPeriodicReports() {
        return supportsPeriodicReports;
    }

    /**
     * Returned as a SerialLibraryType, which carries both the EcrConfig library and whether DTR is
     * forced.
     */
    public final SerialLibraryType getPreferedSerialLibraryTypeWindows() {
        return preferedSerialLibraryTypeWindows;
    }

    /**
     * One of 115200, 9600 or 38400 across the constants.
     */
    public final int getPreferredSpeed() {
        return preferredSpeed;
    }

    /**
     * The single method used for card payments on this model, fixed per constant.
     */
    public final PaymentMethod getTipPlataCardEnum() {
        return tipPlataCardEnum;
    }

    /**
     * Looked up at call time in the shared map. The table returned is the same instance for every
     * model in the group and is not copied.
     */
    public final Map<Character, PaymentMethod> getPayments() {
        return paymentTypes.get(this);
    }

    public final boolean isPermitTotalIfPaidInFull() {
        return permitTotalIfPaidInFull;
    }

    public final boolean isAllowNegativePrice() {
        return allowNegativePrice;
    }

    public final boolean isCanSetDateFromPc() {
        return canSetDateFromPc;
    }

    public final boolean isSupportsCopieBon() {
        return supportsCopieBon;
    }
}
