// Stand-in for a gen1 fiscal device (not the vendor's device or firmware): it speaks the lock/data frames that
// SerialPortEcrThread writes and reads, as worked out from that class, CommandParser and Crc16.
// PC -> device: lock requests FF.. 11 11 30 <id> FF.. ; data frames 0A <text> 0D crcHi crcLo (CRC-16, poly 0x8001,
// init 0, over text+CR); 06 after each lock reply.
// Device -> PC: to a lock request one status frame 0A <text> 0D crcHi crcLo, text =
// serial(6);index (lines in the open document);A;open;;receipts;value;;z; ; to a data frame 06 (15 on a bad CRC).
// "value" is the open document's running value: each sale adds price x qty, a discount or markup changes it by
// its percent, and every printed line also moves it by a thousandth (the PC re-sends a line that leaves it
// unchanged). The total line (E) closes the receipt: value back to 0, receipt count + 1. A cash in/out (I) or copy
// (E;8) is a document of its own that the device closes once its value has been reported.
package ro.ixsanix.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public final class Gen1Device implements DeviceProtocol {

    public static final String SERIAL = "DT1234";
    /** The first receipt the device prints gets this number; the status frame reports the next one. */
    public static final int FIRST_RECEIPT = 41;
    /** Z count at start; each Z report adds one. */
    public static final int FIRST_Z = 5;

    private int nextReceiptNo = FIRST_RECEIPT;
    private int zCount = FIRST_Z;

    private double value;
    private int lines;
    private double lastLine;
    private double paid;
    private boolean closeAfterReport;

    /** Answers lock requests and data frames until the stream ends. */
    @Override
    public void serve(InputStream in, OutputStream out, List<String> requests) throws IOException {
        int[] last = new int[3];
        long answered = 0;
        while (true) {
            int b = in.read();
            if (b < 0) return;
            if (b == 0x0A) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != 0x0D) {
                    if (c < 0) return;
                    text.write(c);
                }
                int hi = in.read(), lo = in.read();
                if (lo < 0) return;
                text.write(0x0D);
                byte[] t = text.toByteArray();
                if ((crc(t, t.length) & 0xFFFF) != ((hi << 8) | lo)) {
                    out.write(0x15);
                } else {
                    String s = new String(t, 0, t.length - 1, StandardCharsets.ISO_8859_1);
                    requests.add(s.charAt(0) + " " + s.substring(1));
                    onFrame(s);
                    out.write(0x06);
                }
                out.flush();
                continue;
            }
            if (b == 0x06) {
                answered = 0;
            }
            // lock request: 11 11 30 <id>. The PC sends a wake-up frame and the lock request back to back and
            // acknowledges the answer with 06, so one answer serves every request until that 06 (or until the PC
            // has waited its 100 ms in vain and asks again).
            if (last[0] == 0x11 && last[1] == 0x11 && last[2] == 0x30 && b >= 0x30
                    && System.currentTimeMillis() - answered > 90) {
                out.write(statusFrame());
                out.flush();
                answered = System.currentTimeMillis();
            }
            last[0] = last[1];
            last[1] = last[2];
            last[2] = b;
        }
    }

    private synchronized byte[] statusFrame() {
        double shown = value + lines * 0.001;
        String text = SERIAL + ";" + lines + ";A;" + (lines > 0 ? "1" : "") + ";;" + nextReceiptNo + ";"
                + String.format(Locale.ROOT, "%.3f", shown) + ";;" + zCount + ";";
        if (closeAfterReport) {
            closeAfterReport = false;
            value = 0;
            lines = 0;
        }
        byte[] t = (text + "\r").getBytes(StandardCharsets.ISO_8859_1);
        int crc = crc(t, t.length);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x0A);
        f.write(t, 0, t.length);
        f.write((crc >> 8) & 0xFF);
        f.write(crc & 0xFF);
        return f.toByteArray();
    }

    private synchronized void onFrame(String s) {
        String[] f = (s + " ").split(";");
        switch (s.charAt(0)) {
            case 'L': { // sale: L;nr;name;price;qty;...
                double line = Double.parseDouble(f[3]) * Double.parseDouble(f[4]);
                line = Math.round(line * 100) / 100.0;
                value += line;
                lastLine = line;
                lines++;
                break;
            }
            case 'C': { // C;<1 discount|0 markup>;<percent>;...
                double change = Math.round(lastLine * Double.parseDouble(f[2])) / 100.0;
                value += "1".equals(f[1]) ? -change : change;
                lines++;
                break;
            }
            case 'E': { // total / payment: E;<type>;[amount];...
                if ("8".equals(f[1])) {
                    value = 0;
                    lines = 1;
                    closeAfterReport = true;
                    break;
                }
                double amount = f.length > 2 && !f[2].trim().isEmpty() ? Double.parseDouble(f[2]) : value - paid;
                paid += amount;
                if (paid + 0.001 >= value) {
                    if (lines > 0) nextReceiptNo++;
                    value = 0;
                    lines = 0;
                    paid = 0;
                } else {
                    lines++;
                }
                break;
            }
            case 'I': { // cash: I;<0 in|1 out>;<amount>;...
                value = Double.parseDouble(f[2]);
                lines = 1;
                closeAfterReport = true;
                break;
            }
            case 'A': // report: A;;;X;;; or A;;;Z;;;
                if (s.contains("Z")) zCount++;
                break;
            case 'X': // comment line
                lines++;
                break;
            default: // keyboard lock/unlock
                break;
        }
    }

    /** CRC-16, polynomial 0x8001, init 0, MSB first, no final XOR. */
    static int crc(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x8001) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
