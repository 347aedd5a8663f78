/*
 * Report request whose data is the single command byte of its ReportType; a null type falls back
 * to DAILY_Z.
 */
package unnamed;

/**
 * Ecr daily or periodic report command, <b>Z REPORT</b> by default.
 *
 */
public final class DailyReportCommand2 extends EcrRequest {

    private ReportType type;

    public DailyReportCommand2(ReportType type) {
        super(EcrCommandType.DAILY_REPORT_AND_PERIODIC_REPORT);
        this.type = type == null ? ReportType.DAILY_Z : type;
    }

    public DailyReportCommand2() {
        this(ReportType.DAILY_Z);
    }

    @Override
    protected final byte[] buildDataBytes() {

        // Exactly one byte; for example, DAILY_X yields the ASCII digit '2'.
        byte[] buffer = new byte[1];
        buffer[0] = type.getId();

        return buffer;

    }

}
