// Stand-in for an aclas fiscal device (not the vendor's device or firmware): it speaks the C0-framed packets that
// FiscalDeviceThread writes and reads, as worked out from Packet, its command classes and ResponseParser.
// PC -> device: C0 seq AA 55 <2-char command> <data> chk C0 C0 C0.
// Device -> PC: C0 seq AA 55 <reply> chk C0; the reply starts with 'O' (accepted). Fixed offsets of the reply:
// 85 -> serial at 2..13; 86 -> receipt number at 16..21, subtotal at 28..37, '1' at 38 while a receipt is open;
// 79 -> amount still to pay, in hundredths, at 2..12.
// A product (73) opens a receipt and adds qty x price; payments (81) close it once they cover the total, which
// gives it the next receipt number; 78 cancels the open receipt.
package ro.ixsanix.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class AclasDevice implements DeviceProtocol {

    public static final String SERIAL = "AC0000012345";

    private int lastReceiptNo = 40;
    private boolean open;
    private long totalCents;
    private long paidCents;

    @Override
    public void serve(InputStream in, OutputStream out, List<String> requests) throws IOException {
        while (true) {
            byte[] frame = readFrame(in);
            if (frame == null) return;
            // seq AA 55 c1 c2 data chk  (the C0 delimiters are already stripped)
            if (frame.length < 5) continue;
            // a checksum byte equal to C0 is read as the first of the closing run (the extra C0 that
            // follows is skipped before the next request): then the frame holds no checksum byte
            int dataEnd = checksum(frame, frame.length - 1) == frame[frame.length - 1] ? frame.length - 1 : frame.length;
            int seq = frame[0] & 0xFF;
            String cmd = new String(frame, 3, 2, StandardCharsets.US_ASCII);
            String data = new String(frame, 5, dataEnd - 5, StandardCharsets.US_ASCII);
            requests.add(cmd + " " + data);
            out.write(reply(seq, answer(cmd, data)));
            out.flush();
        }
    }

    private synchronized String answer(String cmd, String data) {
        switch (cmd) {
            case "85":
                return "OK" + SERIAL;
            case "86": {
                char[] r = new char[60];
                Arrays.fill(r, '0');
                r[0] = 'O';
                r[1] = 'K';
                put(r, 16, pad(String.valueOf(open ? lastReceiptNo + 1 : lastReceiptNo), 6));
                put(r, 28, pad(String.valueOf(totalCents), 10));
                r[38] = open ? '1' : '0';
                return new String(r);
            }
            case "79":
                return "OK" + pad(String.valueOf(Math.max(0, totalCents - paidCents)), 11);
            case "73": // qty(9, thousandths) price(10, hundredths) tax(1) name(24) barcode(13)
                open = true;
                long qty = Long.parseLong(data.substring(0, 9));
                long price = Long.parseLong(data.substring(9, 19));
                totalCents += Math.round(qty * price / 1000.0);
                return "OK";
            case "81": // type(1) amount(11, hundredths)
                paidCents += Long.parseLong(data.substring(1, 12));
                if (open && paidCents >= totalCents) {
                    lastReceiptNo++;
                    open = false;
                    totalCents = 0;
                    paidCents = 0;
                }
                return "OK";
            case "78":
                open = false;
                totalCents = 0;
                paidCents = 0;
                return "OK";
            default:
                return "OK";
        }
    }

    private static void put(char[] target, int at, String s) {
        s.getChars(0, s.length(), target, at);
    }

    private static String pad(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < n; i++) b.append('0');
        return b.append(s).toString();
    }

    private static byte[] reply(int seq, String text) {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        byte[] r = new byte[data.length + 6];
        r[0] = (byte) 0xC0;
        r[1] = (byte) seq;
        r[2] = (byte) 0xAA;
        r[3] = 0x55;
        System.arraycopy(data, 0, r, 4, data.length);
        long sum = 0;
        for (byte b : r) sum += b;
        byte chk = (byte) ~(byte) (sum % 256);
        // a C0 inside the frame would end it early on the PC side
        r[r.length - 2] = chk == (byte) 0xC0 ? (byte) 0xC1 : chk;
        r[r.length - 1] = (byte) 0xC0;
        return r;
    }

    /** Reads one request: skips C0 bytes, then collects up to the C0 C0 C0 that ends it. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) return null;
        } while (b == 0xC0);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(b);
        int c0run = 0;
        while (c0run < 3) {
            b = in.read();
            if (b < 0) return null;
            if (b == 0xC0) c0run++;
            else {
                for (; c0run > 0; c0run--) f.write(0xC0);
                f.write(b);
            }
        }
        return f.toByteArray();
    }

    /** The PC's checksum (Packet.getBytes) of a request whose content, after the opening C0, is frame[0..n). */
    private static byte checksum(byte[] frame, int n) {
        long sum = (byte) 0xC0 * 4L;
        for (int i = 0; i < n; i++) sum += frame[i];
        return (byte) ~(byte) (sum % 256);
    }
}
