package unnamed;

/**
 * Number texts for the device fields, built on the shared formats of DateFormats2 ("." as the decimal mark, no
 * grouping), plus the few string helpers the drivers use beside them.
 */
public final class NumberFormatUtils {

    /**
     * Last id handed out. It is shared by all callers, so getLastValue is synchronized.
     */
    private static long lastValue;

    /** Amount with two decimals, e.g. 12.5 gives "12.50". */
    public static String formatInteger(double value) {
        return DateFormats2.decimal2_2Format.format(value);
    }

    public static String formatNumber(double value) {
        return formatInteger(value);
    }

    /** Quantity with three decimals, e.g. 1.5 gives "1.500". */
    public static String formatLong(double value) {
        return DateFormats2.decimal3_3Format.format(value);
    }

    public static String formatQuantity(double value) {
        return formatLong(value);
    }

    public static String formatGrouped(double value) {
        return formatLong(value);
    }

    /** Up to two decimals, e.g. 12.5 gives "12.5". */
    public static String formatShort(double value) {
        return DateFormats2.decimal2Format.format(value);
    }

    /** Up to three decimals, e.g. 1.25 gives "1.25". */
    public static String formatDecimal(double value) {
        return DateFormats2.decimal3Format.format(value);
    }

    public static String swapDecimalSeparator(String s) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            // Both marks are swapped in one pass. For example, "1,234.5" becomes "1.234,5".
            if (sb.charAt(i) == '.') {
                sb.setCharAt(i, ',');
            } else if (sb.charAt(i) == ',') {
                sb.setCharAt(i, '.');
            }
        }
        return sb.toString();
    }

    public static String removeChar(String s, char c) {
        return s.replace(String.valueOf(c), "");
    }

    /** Consecutive pieces of at most n characters. */
    public static String[] splitByLength(String s, int n) {
        // This is ceiling division: length 10 with n 4 gives pieces of 4, 4 and 2. An empty string
        // gives none, and n must be positive.
        String[] pieces = new String[(s.length() + n - 1) / n];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = s.substring(i * n, Math.min(s.length(), (i + 1) * n));
        }
        return pieces;
    }

    /** The value following key in a command line, or null. */
    public static String lookupValue(String key, String[] args) {
        // The loop stops before the last element, so a key in final position has no value and
        // yields null.
        for (int i = 0; args != null && i < args.length - 1; i++) {
            if (args[i].equals(key)) {
                return args[i + 1];
            }
        }
        return null;
    }

    /** A fresh, increasing number, unique within the run (used as a document id). */
    public static synchronized long getLastValue() {
        // The clock is used when it has moved on, else last + 1. Two calls in the same millisecond
        // T return T and T+1.
        lastValue = Math.max(System.currentTimeMillis(), lastValue + 1);
        return lastValue;
    }
}
