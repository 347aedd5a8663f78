package unnamed;

import java.text.DecimalFormat;

public final class ReceiptFormat {

    /** Formatorul decimal. */
    private static DecimalFormat formatter;

    static {
        // Always two decimal places with no grouping; e.g. 1234.5 gives "1234.50".
        formatter = new DecimalFormat("###0.00");
    }

    /**
     * Formateaza suma <code>bani</code> cu doua zecimale.
     */
    public static String formatAmount(double bani) {
        return formatter.format(bani);
    }

    /**
     * Truncheaza sau completeaza (in dreapta) sirul de caractere <code>s</code>
     * pana la 28 caractere.
     */
    public static String padOrTruncate(String s, Character pad) {

        if (s == null) s = "";
        if (s.length() > 28) {
            return s.substring(0, 28);
        } else if (s.length() < 28) {
            String r = s;
            if (pad != null) {
                for (int i = s.length(); i < 28; i++) r += pad.charValue();
            }
            return r;
        } else {
            return s;
        }
    }
}
