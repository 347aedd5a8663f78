/*
 * Declares the connection and command-exchange states by name only; no transitions or data live
 * here.
 */
package unnamed;

enum EcrState {
    MUST_CHECK_ECR,
    MUST_CLEAN_PIPE,
    MUST_CONNECT,
    CONNECTION_LOST,
    WAITING_FOR_COMMANDS,
    SENDING,
    RECEIVED_SYN,
    RECEIVED_NO_PAPER_ERR,
    RECEIVED_FISCAL_RECEIPT_OPEN_ERR,
    RECEIVED_CMD_NOT_ALLOWED_ERR,
    MUST_UNLOCK_ECR;
}
