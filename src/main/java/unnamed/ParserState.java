/*
 * Integer states of a four-stage frame parser: start, looking for the end, then the first and
 * second checksum bytes.
 */
package unnamed;

public final class ParserState {
	public static final int START = 1;
	public static final int SEARCHING_FOR_END = 2;
	public static final int SEARCHING_FOR_FIRST_CRC_BYTE = 3;
	public static final int SEARCHING_FOR_SECOND_CRC_BYTE = 4;

	private static final int[] VALUES = {START, SEARCHING_FOR_END, SEARCHING_FOR_FIRST_CRC_BYTE,
			SEARCHING_FOR_SECOND_CRC_BYTE};

	public static int[] values() {
		// Returns a copy so callers cannot change the shared array.
		return VALUES.clone();
	}

	private ParserState() {
	}
}
