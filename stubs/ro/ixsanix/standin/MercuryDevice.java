// Stand-in for a mercury fiscal device (not the vendor's device or firmware): it speaks the frames that
// MercuryEcrDriver writes (EcrMessage.buildRawMessage) and PacketReader reads, as worked out from those classes.
// PC -> device: 01 LEN SEQ CMD DATA 05 CHK(4 x 0x30+nibble, sum of LEN..05) 03.
// Device -> PC: 01 LEN SEQ CMD DATA 04 STATUS(6) 05 CHK 03, SEQ and CMD echoed. Status bits 6-7 carry nothing
// (0x80 = all clear); byte 3 bit 3 is set while a fiscal receipt is open.
// 0x4C "T" -> "<open 0|1>,<items>,<total>,<paid>"; 0x30 opens a receipt -> "<all docs>,<fiscal docs>";
// 0x31 "[\n<name>]\t<group><price>*<qty>[,<pct>]" adds a sale; 0x35 "[\n<text>]\t[<type><amount>]" pays (no
// amount = the rest) -> "<D when paid, else R><amount left>"; 0x38 closes a paid receipt -> the new counters;
// 0x82 cancels it; other commands are acknowledged.
package ro.ixsanix.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public final class MercuryDevice implements DeviceProtocol {

    private int documents = 60;
    private int fiscalDocuments = 40;
    private boolean open;
    private int items;
    private double total;
    private double paid;

    @Override
    public void serve(InputStream in, OutputStream out, List<String> requests) throws IOException {
        ShortFrames.serve(in, out, requests, this::answer, () -> open);
    }

    private synchronized String answer(int cmd, String data) {
        switch (cmd) {
            case 0x4C:
                return (open ? "1" : "0") + "," + items + "," + money(total) + "," + money(paid);
            case 0x30:
                if (!open) {
                    open = true;
                    items = 0;
                    total = 0;
                    paid = 0;
                    documents++;
                }
                return documents + "," + fiscalDocuments;
            case 0x31: {
                int tab = data.indexOf('\t');
                int star = data.indexOf('*', tab);
                if (!open || tab < 0 || star < 0) return "1";
                int comma = data.indexOf(',', star);
                double price = Double.parseDouble(data.substring(tab + 2, star));
                double qty = Double.parseDouble(data.substring(star + 1, comma < 0 ? data.length() : comma));
                double value = price * qty;
                if (comma >= 0) value += value * Double.parseDouble(data.substring(comma + 1)) / 100;
                total += Math.round(value * 100) / 100.0;
                items++;
                return "0";
            }
            case 0x33: { // subtotal "00,<pct>"
                int comma = data.indexOf(',');
                if (open && comma >= 0) total += Math.round(total * Double.parseDouble(data.substring(comma + 1))) / 100.0;
                return "0";
            }
            case 0x35: {
                int tab = data.indexOf('\t');
                if (!open || tab < 0) return "F0.00";
                paid += data.length() > tab + 1 ? Double.parseDouble(data.substring(tab + 2)) : Math.max(0, total - paid);
                return (paid + 0.005 >= total ? "D" : "R") + money(Math.max(0, total - paid));
            }
            case 0x38:
                if (open && paid + 0.005 >= total) {
                    open = false;
                    fiscalDocuments++;
                }
                return documents + "," + fiscalDocuments;
            case 0x82:
                open = false;
                items = 0;
                total = 0;
                paid = 0;
                return "0";
            default:
                return "0";
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
