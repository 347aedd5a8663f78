// Stand-in for a gen3 fiscal device (not the vendor's device or firmware): it speaks the frame that
// PrinterCommand writes and FiscalPrinterThread reads, as worked out from those classes.
// Request: 01 LEN SEQ CMD DATA 05 BCC(4) 03, LEN = 0x20+3+m (m = CMD+DATA bytes).
// Reply:   01 LEN SEQ CMD DATA 04 STATUS(6) 05 BCC(4) 03, LEN = 0x20+10+m, comma-separated fields, status all 0x80.
// BCC = sum of the bytes from LEN through 05, mod 0x10000, as four nibbles each plus 0x30.
package ro.ixsanix.standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class Gen3Device implements DeviceProtocol {

    public static final String CIF = "12345678";
    public static final String SERIAL = "DT123456";
    /** The first fiscal receipt the device closes gets this number (command 113 reports it). */
    public static final int FIRST_RECEIPT = 101;

    private int receiptNo = FIRST_RECEIPT - 1;
    private int zCount = 7;
    private double cashInOut;
    private boolean receiptOpen;

    /** Answers requests until the stream ends. */
    @Override
    public void serve(InputStream in, OutputStream out, List<String> requests) throws IOException {
        try {
            while (true) {
                int b = in.read();
                if (b < 0) return;
                if (b != 0x01) continue;
                int len = readByte(in);
                int seq = readByte(in);
                byte[] body = ShortFrames.readN(in, len - 0x20 - 3);
                ShortFrames.readN(in, 6); // 05, BCC, 03
                int cmd = body[0] & 0xFF;
                String data = new String(body, 1, body.length - 1, StandardCharsets.ISO_8859_1);
                requests.add(cmd + " " + data);
                String answer = answer(cmd, data);
                out.write(ShortFrames.reply(seq, cmd, answer, false));
                out.flush();
            }
        } catch (EOFException e) {
            // the driver closed the link
        }
    }

    private synchronized String answer(int cmd, String data) {
        switch (cmd) {
            case 99: // CIF
                return "0," + CIF;
            case 90: // diagnostic info, field 7 = fiscal memory number
                return "0,1.00,01Jan26,1234,0,0,0," + SERIAL;
            case 48: // open fiscal receipt: receipts so far, receipts today
                receiptOpen = true;
                return "0," + (receiptNo + 1);
            case 62: // clock
                return new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date());
            case 49: // sale
            case 54: // text line
                return "0";
            case 51:
                return "0";
            case 53: // payment
                return "0,D,0.00";
            case 56: // close fiscal receipt
                if (receiptOpen) {
                    receiptOpen = false;
                    receiptNo++;
                }
                return "0," + receiptNo;
            case 113: // last document number
                return String.valueOf(receiptNo);
            case 69: // X ('2') or Z ('0') report
                if (data.startsWith("0")) {
                    zCount++;
                }
                return String.valueOf(zCount);
            case 70: // cash in (+) / out (-)
                cashInOut += Double.parseDouble(data.trim());
                return "P," + String.format(java.util.Locale.ROOT, "%.2f", cashInOut) + ",0.00,0.00";
            case 109: // copy of the last receipt
                return "0";
            case 60: // cancel the open receipt
                receiptOpen = false;
                return "0";
            default:
                return "0";
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }
}
