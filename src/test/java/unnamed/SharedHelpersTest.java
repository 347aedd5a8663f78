/*
 * Calls two shared helpers the way the device jobs do: PrinterResponse decoding status bytes, and
 * ReceiptLineParser checking a command line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** The shared helpers as the device jobs use them. */
public class SharedHelpersTest {

    @Test
    public void statusBytesWithTheHighBitClearAreRead() {
        // a syntax error flag in a status byte that has bit 7 clear
        PrinterResponse response = new PrinterResponse(new byte[0], new byte[] { 0x01, 0, 0, 0, 0, 0, 0, 0 }, 0x30);
        // Only the first status byte is non-zero (0x01, bit 0 set, bit 7 clear), and exactly one
        // error must come from it.
        assertEquals(1, response.errors.size());
        assertEquals(ErrorMessage.msg00_SYNTAX_ERROR, response.errors.get(0));
    }

    @Test
    public void aNonIntegerWhereTheCommandFileWantsAnIntegerIsRefused() {
        Map<Integer, Vector<Map<ErrorSeverity, ReceiptErrorCode>>> errors = ReceiptLineParser.parseLines(
                "S,12abc,______;PAINE;1;2.50;1;1;0;", EcrModel.Datecs_NOI_2018_DP_25, false, new Vector<>(), 2, 2, 1,
                new HashMap<>(), false, new HashMap<>(), new HashMap<>(), false, new HashMap<>());
        // The only command line is expected under key 1, and the error code is looked up in the
        // first severity map of that line's list.
        assertTrue(errors.get(1).get(0).containsValue(ReceiptErrorCode.NR_LOGIC_INCORECT));
    }
}
