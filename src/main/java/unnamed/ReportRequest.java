/*
 * Order item that only carries a ReportType; a missing or null type defaults to DAILY_Z.
 */
package unnamed;

/**
 * Simple ECR report request.
 *
 */
public final class ReportRequest extends OrderItem {

    private ReportType type;

    public ReportRequest() {
        this(null);
    }

    public ReportRequest(ReportType type) {
        this.type = type == null ? ReportType.DAILY_Z : type;
    }

    public final ReportType getType() {
        return type;
    }

}
