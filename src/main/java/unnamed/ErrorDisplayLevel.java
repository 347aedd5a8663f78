/*
 * Integer levels 1 to 5 that ErrorMessage attaches to each error text.
 */
package unnamed;

public final class ErrorDisplayLevel {
    public static final int LOG_TO_FILE = 1;
    public static final int SHOW_TO_USER_DONT_RAISE_WINDOW = 2;
    public static final int SHOW_TO_USER_AND_RAISE_WINDOW = 3;
    public static final int SHOW_TO_USER_AND_POPUP = 4;
    public static final int BLOCK_SALE = 5;
    private static final int[] VALUES = {LOG_TO_FILE, SHOW_TO_USER_DONT_RAISE_WINDOW,
            SHOW_TO_USER_AND_RAISE_WINDOW, SHOW_TO_USER_AND_POPUP, BLOCK_SALE};

    /**
     * Returns a clone so callers cannot alter the shared VALUES array.
     */
    public static int[] values() {
        return VALUES.clone();
    }

    private ErrorDisplayLevel() {
    }
}
