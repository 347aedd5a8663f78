/*
 * Kinds of message Response2 tells apart: NAK, SYN and PACKED data.
 */
package unnamed;

public enum MessageType {

	NAK, SYN, PACKED;

}
