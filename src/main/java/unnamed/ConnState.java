/*
 * Six connection states as bare constants, with no data or methods.
 */
package unnamed;

public enum ConnState {        								 
	MUST_CLEAN_PIPE, MUST_CONNECT, CONNECTION_LOST, WAITING_FOR_COMMANDS, BON_FINISHED, SENDING
}
