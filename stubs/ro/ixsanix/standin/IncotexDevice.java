// Stand-in for an incotex fiscal device (not the vendor's device or firmware): it speaks the frames that
// EcrSenderThread writes (EcrCommand.buildFrame) and reads (EcrResponse), as worked out from those classes.
// PC -> device: 01 LEN SEQ CMD DATA 05 BCC(4 x 0x30+nibble) 03.
// Device -> PC: 01 LEN SEQ CMD DATA 04 STATUS(6, all clear = 0x80) 05 BCC 03, SEQ and CMD echoed.
// 0x82 cancels an open receipt, 0x30 opens one, 0x31 "\n<name>\t<vat><a>*<b>[;adaos]" adds a x b (+ adaos),
// 0x35 "\t<type><amount>" pays, 0x38 closes it with the next receipt number (the reply's data).
package ro.ixsanix.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        ShortFrames.serve(in, out, requests, this::answer, () -> false);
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
}
