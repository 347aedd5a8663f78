// Stand-in for an incotex fiscal device (not the vendor's device or firmware): it speaks the frames that
// EcrSenderThread writes (EcrCommand.buildFrame) and reads (EcrResponse), as worked out from those classes.
// PC -> device: 01 LEN SEQ CMD DATA 05 BCC(4 x 0x30+nibble) 03.
// Device -> PC: 01 LEN SEQ CMD DATA 04 STATUS(6, all clear = 0x80) 05 BCC 03, SEQ and CMD echoed.
// 0x82 cancels an open receipt, 0x30 opens one, 0x31 "\n<name>\t<vat><a>*<b>[;adaos]" adds a x b (+ adaos),
// 0x35 "\t<type><amount>" pays, 0x38 closes it with the next receipt number (the reply's data).
package ro.ixsanix.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IncotexDevice implements DeviceProtocol {

    private static final Pattern SALE = Pattern.compile("\\t.(-?[0-9.]+)\\*(-?[0-9.]+)(?:;(-?[0-9.]+))?$");
    private static final Pattern AMOUNT = Pattern.compile("(-?[0-9]+\\.[0-9]{2})$");

    private int lastReceiptNo = 40;
    private boolean open;
    private double total;
    private double paid;

    @Override
    public void serve(InputStream in, OutputStream out, List<String> requests) throws IOException {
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
            int seq = frame[1] & 0xFF;
            int cmd = frame[2] & 0xFF;
            String data = new String(frame, 3, frame.length - 8, StandardCharsets.ISO_8859_1);
            requests.add(String.format("%02X %s", cmd, data));
            out.write(reply(seq, cmd, answer(cmd, data)));
            out.flush();
        }
    }

    private synchronized String answer(int cmd, String data) {
        switch (cmd) {
            case 0x82:
                open = false;
                total = 0;
                paid = 0;
                return "0";
            case 0x30:
                open = true;
                total = 0;
                paid = 0;
                return (lastReceiptNo + 1) + "";
            case 0x31: {
                Matcher m = SALE.matcher(data);
                if (!open || !m.find()) return "1";
                double value = Double.parseDouble(m.group(1)) * Double.parseDouble(m.group(2));
                if (m.group(3) != null) value += Double.parseDouble(m.group(3));
                total += value;
                return "0";
            }
            case 0x35: {
                Matcher m = AMOUNT.matcher(data);
                if (!open || !m.find()) return "1";
                paid += Double.parseDouble(m.group(1));
                return String.format(java.util.Locale.ROOT, "%.2f", Math.max(0, total - paid));
            }
            case 0x38:
                if (!open || paid + 0.005 < total) return "1";
                open = false;
                lastReceiptNo++;
                return lastReceiptNo + "";
            default:
                return "0";
        }
    }

    private static byte[] reply(int seq, int cmd, String text) {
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
}
