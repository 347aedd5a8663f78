// Stand-in helper (not the vendor's code): the gen4 frame layout as the driver (FiscalCommand / FiscalPrinterDriver)
// writes and reads it, for the device stand-in and the DUDE COM-engine stand-in.
// Request: 01 LEN(4) SEQ CMD(4) DATA 05 BCC(4) 03, LEN = 0x20+10+n.
// Reply:   01 LEN(4) SEQ CMD(4) DATA 04 STATUS(8) 05 BCC(4) 03, LEN = 0x20+19+n.
// Every 4-byte number is four nibbles, each plus 0x30; BCC = sum of the bytes from LEN through 05, mod 0x10000.
package ro.ixsanix.standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Gen4Frames {

    /** One frame taken apart; status is null for a request. */
    public static final class Frame {
        public int seq;
        public int cmd;
        public byte[] data;
        public byte[] status;
        public boolean bccOk;
    }

    private Gen4Frames() {
    }

    public static byte[] request(int seq, int cmd, byte[] data) {
        return build(seq, cmd, data, null);
    }

    public static byte[] reply(int seq, int cmd, byte[] data, byte[] status) {
        return build(seq, cmd, data, status);
    }

    private static byte[] build(int seq, int cmd, byte[] data, byte[] status) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = 0x20 + 10 + data.length + (status == null ? 0 : 9);
        out.write(0x01);
        out.write(nibbles(len), 0, 4);
        out.write(0x20 + seq);
        out.write(nibbles(cmd), 0, 4);
        out.write(data, 0, data.length);
        if (status != null) {
            out.write(0x04);
            out.write(status, 0, status.length);
        }
        out.write(0x05);
        byte[] frame = out.toByteArray();
        out.write(nibbles(sum(frame, 1, frame.length)), 0, 4);
        out.write(0x03);
        return out.toByteArray();
    }

    /**
     * Reads one frame, skipping anything before its 01 byte. withStatus tells a reply (04 + 8 status bytes) from a
     * request. Returns null for a lone NAK (15); a busy byte (16) is skipped.
     */
    public static Frame read(InputStream in, boolean withStatus) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) throw new EOFException();
            if (b == 0x15 && withStatus) return null;
        } while (b != 0x01);
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        byte[] lenB = readN(in, 4, seen);
        int len = value(lenB);
        Frame f = new Frame();
        f.seq = readN(in, 1, seen)[0] - 0x20;
        f.cmd = value(readN(in, 4, seen));
        int n = len - 0x20 - 10 - (withStatus ? 9 : 0);
        if (n < 0) throw new IOException("bad length " + len);
        f.data = readN(in, n, seen);
        if (withStatus) {
            readN(in, 1, seen);
            f.status = readN(in, 8, seen);
        }
        int post = readN(in, 1, seen)[0];
        byte[] bcc = readN(in, 4, seen);
        int etx = in.read();
        byte[] frame = seen.toByteArray();
        f.bccOk = post == 0x05 && etx == 0x03 && value(bcc) == sum(frame, 0, frame.length - 4);
        return f;
    }

    private static byte[] readN(InputStream in, int n, ByteArrayOutputStream seen) throws IOException {
        byte[] b = ShortFrames.readN(in, n);
        seen.write(b, 0, n);
        return b;
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i] & 0xFF;
        return s % 0x10000;
    }

    static byte[] nibbles(int v) {
        byte[] r = new byte[4];
        for (int i = 3; i >= 0; i--) {
            r[i] = (byte) (0x30 + (v & 0xF));
            v >>= 4;
        }
        return r;
    }

    private static int value(byte[] b) {
        int v = 0;
        for (byte x : b) v = (v << 4) + (x - 0x30);
        return v;
    }
}
