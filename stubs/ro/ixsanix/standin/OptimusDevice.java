// Stand-in for an optimus fiscal device (not the vendor's device or firmware): it speaks what OptimusDriver
// writes (control bytes and PacketBuilder frames) and SerialPacketReader reads, as worked out from those classes.
// PC -> device: control bytes 05 (enquire), 04 (end), 06 (ack); frames 02 <type> q <kind> ... 03 <4 hex digits>,
// the digits being the XOR of bytes 1..(03) each shifted left by (i-1) mod 9.
// Device -> PC: 06 to every control byte and to every frame with a good checksum, 15 to a bad one.
// Frames: "Dq1" item (name 4..21, VAT 22, price to 33, qty to 43, value to 53, digits with implied decimals 2/3/2),
// "Dq4" payment (total to 14, then cash, check, cc, ticket, card to 24..64) closes the receipt when it covers
// the items, "Dq3" status, "Sq1" session reset, "DqE" comment, "Dq5/6/9/A" discounts and surcharges.
package ro.ixsanix.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class OptimusDevice implements DeviceProtocol {

    private int lastReceiptNo = 40;
    private boolean open;
    private long totalCents;

    @Override
    public void serve(InputStream in, OutputStream out, List<String> requests) throws IOException {
        while (true) {
            int b = in.read();
            if (b < 0) return;
            if (b != 0x02) {
                if (b == 0x04 || b == 0x05 || b == 0x06) {
                    requests.add(String.format("%02X", b));
                    out.write(0x06);
                    out.flush();
                }
                continue;
            }
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(b);
            while ((b = in.read()) != 0x03) {
                if (b < 0) return;
                f.write(b);
            }
            f.write(b);
            for (int i = 0; i < 4; i++) {
                if ((b = in.read()) < 0) return;
                f.write(b);
            }
            byte[] frame = f.toByteArray();
            String text = new String(frame, 1, frame.length - 6, StandardCharsets.ISO_8859_1);
            requests.add(text);
            out.write(checksumOk(frame) && accept(text) ? 0x06 : 0x15);
            out.flush();
        }
    }

    private synchronized boolean accept(String text) {
        if (text.startsWith("Dq1")) {
            open = true;
            totalCents += digits(text, 43, 53);
        } else if (text.startsWith("Dq4")) {
            long payments = 0;
            for (int end = 24; end <= 64; end += 10) payments += digits(text, end - 10, end);
            if (!open || payments < totalCents) return false;
            open = false;
            totalCents = 0;
            lastReceiptNo++;
        }
        return true;
    }

    public synchronized int lastReceiptNo() {
        return lastReceiptNo;
    }

    /** The number right-aligned in frame bytes [from, to) (text starts at frame byte 1), 0 when blank. */
    private static long digits(String text, int from, int to) {
        String s = text.substring(from - 1, to - 1).trim();
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private static boolean checksumOk(byte[] frame) {
        int n = frame.length;
        if (n < 7) return false;
        int crc = 0;
        for (int i = 1; i < n - 4; i++) crc ^= (frame[i] & 0xFF) << (i - 1) % 9;
        String expected = String.format("%04X", crc & 0xFFFF);
        return expected.equals(new String(frame, n - 4, 4, StandardCharsets.US_ASCII));
    }
}
