/*
 * Names the driver states, including error and recovery states, that StateChangeException carries
 * as its target.
 */
package unnamed;

public enum PrinterState {
    MUST_CONNECT,
    CONNECTION_LOST,
    INITIAL_TESTS,
    MUST_CLEAN_PIPE,
    Z_REPORT_REQUIRED,
    INVALID_FISCAL_MODE,
    SYNTAX_ERROR,
    PRINT_Z_REPORT,
    SENDING,
    READY,
    RECOVERY,
    SCHEDULE_NEXT_BON,
    NO_PAPER,
    SALES_NOTPRINTED,
    PLATI_NOTPRINTED,
    MUST_UNLOCK_MANUALLY,
    FISCAL_RECEIPT_COULD_NOT_BE_OPENED;
}
