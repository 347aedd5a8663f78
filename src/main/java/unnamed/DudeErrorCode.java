package unnamed;

/**
 * Error code of the DUDE engine that ResultCode does not know. The engine's own code table is not at hand, so
 * every code is reported as unknown, with its number; getByCode never returns null.
 */
public final class DudeErrorCode {

    private final String name;
    private final String roText;

    private DudeErrorCode(String name, String roText) {
        this.name = name;
        this.roText = roText;
    }

    /**
     * Builds a new instance on every call. The name is the code with a leading underscore, so code
     * 12 gives "_12".
     */
    public static DudeErrorCode getByCode(String code) {
        return new DudeErrorCode("_" + code, "Eroare necunoscuta (cod " + code + ")");
    }

    public String name() {
        return name;
    }

    public String getRoText() {
        return roText;
    }
}
