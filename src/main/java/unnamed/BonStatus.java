/*
 * Receipt outcome codes numbered 1 to 5 through getCode; SalesProcessor stamps one on each receipt
 * it reports.
 */
package unnamed;

public enum BonStatus {
	BON_SELLED_NORMALLY (1), 
	BON_IN_QUEUE_WHEN_DRIVER_STARTED (2), 
	BON_CLOSED_COMMAND_F (3), 
	BON_SKIPPED_BECAUSE_CMDLINE_PARAM (4),
	BON_FAILED (5);
	private int code;
	BonStatus(int code) {
		this.code = code;
	}
	public final int getCode() {
		return code;
	}
}
