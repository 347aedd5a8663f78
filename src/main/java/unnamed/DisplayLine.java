/*
 * Maps display targets to the one-character codes 0, 1 and 2.
 */
package unnamed;

public enum DisplayLine {
    CLEAR("0"),
    LINE1("1"),
    LINE2("2");

    private String cod;

    DisplayLine(String aCod) {
        cod = aCod;
    }

    /**
     * Compares case-insensitively and returns null when no code matches, a null argument included.
     */
    public static DisplayLine getByCod(final String aCod) {
        for (DisplayLine cd : DisplayLine.values()) {
            if (cd.cod.equalsIgnoreCase(aCod)) {
                return cd;
            }
        }
        return null;
    }
}
