/*
 * Maps report types to the string codes 0 to 2 and 5 to 8.
 */
package unnamed;

public enum ReportType2 {
    RAPORT_SUMAR_DUPA_Z("0"),
    RAPORT_DETALIAT_DUPA_Z("1"),
    RAPORT_XML_DUPA_Z("2"),

    RAPORT_SUMAR_DUPA_DATA("5"),
    RAPORT_DETALIAT_DUPA_DATA("6"),
    RAPORT_XML_DUPA_DATA("7"),

    RAPORT_XML_DUPA_LUNA("8");

    private String cod;

    ReportType2(String aCod) {
        cod = aCod;
    }

    /**
     * Case-insensitive lookup; 3, 4 or any other unknown code returns null.
     */
    public static ReportType2 getByCod(final String aCod) {
        for (ReportType2 cd : ReportType2.values()) {
            if (cd.cod.equalsIgnoreCase(aCod)) {
                return cd;
            }
        }
        return null;
    }
}
