/*
 * Pairs each error constant with a fixed message text and one of the ErrorDisplayLevel integers,
 * read back through getErrText and getLevel. The level is stored as a plain int, so nothing in the
 * type restricts it to the five defined values; every constant here uses one of them, and none
 * uses SHOW_TO_USER_DONT_RAISE_WINDOW. Constant names carry numeric prefixes, and a prefix can
 * repeat with different suffixes, as with the three msg44 entries, so code should match on the
 * constant rather than on its number.
 */
package unnamed;

public enum ErrorMessage {
    msg00_SYNTAX_ERROR("Eroare de sintaxa.",
            ErrorDisplayLevel.LOG_TO_FILE),

    msg01_INVALID_COMMAND_CODE("Cod de comanda incorect",
            ErrorDisplayLevel.SHOW_TO_USER_AND_POPUP),

    msg02_REAL_TIME_CLOCK_SYNC_ERR("Real time clock sync error",
            ErrorDisplayLevel.BLOCK_SALE),

    msg03_CUSTOMER_DISPLAY_ERROR("Afisaj client neconectat",
            ErrorDisplayLevel.BLOCK_SALE),

    msg04_PRINTING_MECHANISM_FAILURE("Eroare la mecanismul de tiparire",
            ErrorDisplayLevel.BLOCK_SALE),

    msg05_GENERAL_ERROR("General error -OR al errors marked whit \"#\".",
            ErrorDisplayLevel.LOG_TO_FILE),

    msg06_COVER_IS_OPEN("Capac deschis",
            ErrorDisplayLevel.SHOW_TO_USER_AND_POPUP),

    msg10("Depasire suma maxima",
            ErrorDisplayLevel.SHOW_TO_USER_AND_POPUP),


    msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE("Comanda nu poate fi executata in modul fiscal actual. Activati modul \"Conexiune PC\"",
            ErrorDisplayLevel.SHOW_TO_USER_AND_POPUP),
    msg16("Internal tax terminal does not respond.",
            ErrorDisplayLevel.BLOCK_SALE),

    msg12_24_hours_since_last_report("24 ore depasite de la ultimul raport Z",
            ErrorDisplayLevel.SHOW_TO_USER_AND_POPUP),

    /**
     * msg20_NO_PAPER and msg20_PAPER_SOON_FINISHED share a prefix but differ in level: the first
     * pops up to the user, the second is only logged.
     */
    msg20_NO_PAPER("Lipsa hartie",
            ErrorDisplayLevel.SHOW_TO_USER_AND_POPUP),
    msg20_PAPER_SOON_FINISHED("Hartia pe terminate",
            ErrorDisplayLevel.LOG_TO_FILE),
    msg22_ELECTRONIC_JOURNAL_FULL("End of KLEN (les than 1Mb free).",
            ErrorDisplayLevel.BLOCK_SALE),
    msg23_FISCAL_RECEIPT_OPEN("(INFO) A fiscal receipt is open.",
            ErrorDisplayLevel.LOG_TO_FILE),
    msg24_ELECTRONIC_JOURNAL_NEARLY_FULL("Jurnal electronic aproape plin (10Mb liberi).",
            ErrorDisplayLevel.SHOW_TO_USER_AND_RAISE_WINDOW),
    msg25("(INFO) A non-fiscal receipt is open.",
            ErrorDisplayLevel.LOG_TO_FILE),

    msg41("(INFO) ENK (EIK - Unified Identification Code) is set.",
            ErrorDisplayLevel.LOG_TO_FILE),
    msg42("The serial number on fiscal memory is set.",
            ErrorDisplayLevel.LOG_TO_FILE),

    msg43_FISCAL_MEMORY_NEAR_FULL("Mai putin de 50 de intrari in memoria fiscala !! Contactati urgent servisantul !!",
            ErrorDisplayLevel.SHOW_TO_USER_AND_POPUP),

    /**
     * All three msg44 entries block sales, unlike msg43 just above, which only pops up a warning.
     */
    msg44_FISCAL_MEMORY_FULL("Memoria fiscala plina !! Contactati urgent servisantul !!",
            ErrorDisplayLevel.BLOCK_SALE),
    msg44_FISCAL_MEMORY_DAMAGED_OR_MISSING("Memoria fiscala lipsa sau defecta !! Contactati urgent servisantul !!",
            ErrorDisplayLevel.BLOCK_SALE),
    msg44_FISCAL_MEMORY_ACCES_ERROR("Memoria fiscala nu se poate accesa !! Contactati urgent servisantul !!",
            ErrorDisplayLevel.BLOCK_SALE),

    msg45("OR of all mistakes marked by \"*\" from bytes 4 and 5.",
            ErrorDisplayLevel.LOG_TO_FILE),
    msg51("(INFO) The fiscal memory is formatted.",
            ErrorDisplayLevel.LOG_TO_FILE),
    msg53("The cash register is in fiscal mode.",
            ErrorDisplayLevel.LOG_TO_FILE),
    msg54("Tax rates have been entered at least once.",
            ErrorDisplayLevel.LOG_TO_FILE);

    /**
     * Both fields are set once in the constructor and have no setters, so each constant's text and
     * level stay fixed.
     */
    private String errText;
    private int level;

    ErrorMessage(final String aErrText, final int aLevel) {
        errText = aErrText;
        level = aLevel;
    }

    public final String getErrText() {
        return errText;
    }

    public final int getLevel() {
        return level;
    }
}
