package unnamed;

/**
 * Types of ECR report and their command bytes.
 *
 */
public enum ReportType {

    /**
     * Each id is the ASCII digit sent as the command's single data byte, e.g. '0' is 48.
     */
    DAILY_Z((byte)'0'),//0
    DAILY_X((byte)'2'),//2
    PERIODIC_Z((byte)'8'),//8
    PERIODIC_X((byte)'9'),//9
    PRINT_ELECTRONIC_JOURNAL_WHEN_FULL((byte)'5');//5

    private byte id;

    ReportType(byte id) {
        this.id = id;
    }

    public final byte getId() {
        return id;
    }

}
