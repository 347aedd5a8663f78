// Part of the fiscal device stand-in (not the vendor's code or firmware): the frame with a one-byte length that the
// gen3, incotex and mercury drivers share, as worked out from their frame classes.
// PC -> device: 01 LEN SEQ CMD DATA 05 BCC(4) 03.
// Device -> PC: 01 LEN SEQ CMD DATA 04 STATUS(6, all clear = 0x80) 05 BCC(4) 03, SEQ and CMD echoed,
// LEN = 0x20+11+n (n = DATA bytes); BCC = sum of the bytes from LEN through 05, as four nibbles each plus 0x30.
// A request whose BCC is wrong is answered 15 (NAK).
package ro.ixsanix.standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

final class ShortFrames {

    private ShortFrames() {
    }

    /**
     * Serves requests read up to their 03 until the stream ends: each is added to requests as "<CMD in hex> <DATA>"
     * and answered with the reply carrying answer(CMD, DATA); receiptOpen, asked after the answer, sets the status
     * bit of an open receipt.
     */
    static void serve(InputStream in, OutputStream out, List<String> requests,
            BiFunction<Integer, String, String> answer, BooleanSupplier receiptOpen) throws IOException {
        while (true) {
            int b;
            do {
                b = in.read();
                if (b < 0) return;
            } while (b != 0x01);
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            while ((b = in.read()) != 0x03) {
                if (b < 0) return;
                f.write(b);
            }
            byte[] frame = f.toByteArray(); // LEN SEQ CMD DATA 05 BCC(4)
            if (frame.length < 8) continue;
            int sum = 0;
            for (int i = 0; i < frame.length - 4; i++) sum += frame[i] & 0xFF;
            int bcc = 0;
            for (int i = frame.length - 4; i < frame.length; i++) bcc = bcc << 4 | (frame[i] - 0x30);
            if (bcc != (sum & 0xFFFF)) {
                out.write(0x15); // NAK: the request is not recorded
                out.flush();
                continue;
            }
            int seq = frame[1] & 0xFF;
            int cmd = frame[2] & 0xFF;
            String data = new String(frame, 3, frame.length - 8, StandardCharsets.ISO_8859_1);
            requests.add(String.format("%02X %s", cmd, data));
            String text = answer.apply(cmd, data);
            out.write(reply(seq, cmd, text, receiptOpen.getAsBoolean()));
            out.flush();
        }
    }

    /** The reply frame; receiptOpen sets bit 3 of status byte 3. */
    static byte[] reply(int seq, int cmd, String text, boolean receiptOpen) {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        byte[] r = new byte[n + 17];
        r[0] = 0x01;
        r[1] = (byte) (0x20 + 11 + n);
        r[2] = (byte) seq;
        r[3] = (byte) cmd;
        System.arraycopy(data, 0, r, 4, n);
        r[4 + n] = 0x04;
        for (int i = 0; i < 6; i++) r[5 + n + i] = (byte) 0x80;
        if (receiptOpen) r[5 + n + 2] |= 0x08;
        r[11 + n] = 0x05;
        int sum = 0;
        for (int i = 1; i <= 11 + n; i++) sum += r[i] & 0xFF;
        for (int i = 3; i >= 0; i--) {
            r[12 + n + i] = (byte) (0x30 + (sum & 0xF));
            sum >>= 4;
        }
        r[16 + n] = 0x03;
        return r;
    }

    /** Exactly n bytes; EOFException if the stream ends first. */
    static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new EOFException();
            off += r;
        }
        return b;
    }
}
