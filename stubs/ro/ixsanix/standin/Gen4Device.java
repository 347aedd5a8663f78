// Part of the fiscal device stand-in (not a real device): the gen4 protocol of the Datecs 2018 models, as the
// driver's commands and reply parsers use it. Fields are TAB-terminated, field 0 of every reply is the error code
// ("0" = none); all status bytes are 0x80 (all clear) except "fiscal receipt open" (byte 2 bit 3) while a receipt
// is open. Receipts, Z reports and cash are counted here.
package ro.ixsanix.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Gen4Device implements DeviceProtocol {

    public static final String CIF = "12345678";
    public static final String FISCAL_MODULE = "DT000001";
    private static final double[] VAT = {19.00, 9.00, 5.00, 0.00, 100.00, 100.01, 100.02};
    private static final int CHUNK = 192;

    private int receiptNo = 0;          // last fiscal receipt number
    private int zNo = 1;                // number the next Z report gets
    private int receiptsToday = 0;
    private boolean receiptOpen = false;
    private double receiptTotal, receiptPaid;
    private final double[] dayTotals = new double[6];
    private double cash, cashIn, cashOut;
    private long clockOffset = 0;
    private final List<String> zReports = new ArrayList<String>();
    // XML export: files still to send, the one being sent and how far
    private final List<String[]> exportFiles = new ArrayList<String[]>();
    private byte[] sending;
    private int sent = -1;

    @Override
    public void serve(InputStream in, OutputStream out, List<String> requests) throws IOException {
        while (true) {
            Gen4Frames.Frame f = Gen4Frames.read(in, false);
            if (!f.bccOk) {
                out.write(0x15);
                out.flush();
                continue;
            }
            String data = new String(f.data, StandardCharsets.ISO_8859_1);
            requests.add(f.cmd + " " + data);
            String answer = answer(f.cmd, data.split("\t", -1));
            byte[] status = {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80};
            synchronized (this) {
                if (receiptOpen) status[2] |= 0x08;
            }
            out.write(Gen4Frames.reply(f.seq, f.cmd, answer.getBytes(StandardCharsets.ISO_8859_1), status));
            out.flush();
        }
    }

    private static SimpleDateFormat clockFormat() {
        return new SimpleDateFormat("dd-MM-yy HH:mm:ss");
    }

    private static String fields(Object... f) {
        StringBuilder sb = new StringBuilder();
        for (Object o : f) sb.append(o).append('\t');
        return sb.toString();
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static double num(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    synchronized String answer(int cmd, String[] p) {
        switch (cmd) {
            case 99: // CIF
                return fields("0", CIF);
            case 90: // diagnostic info: field 7 = fiscal module number
                return fields("0", "FP-700", "1.00", "01Jan18", "1234", "DT", "DT123456", FISCAL_MODULE);
            case 50: // VAT rates
                return fields("0", zNo, money(VAT[0]), money(VAT[1]), money(VAT[2]), money(VAT[3]), money(VAT[4]),
                        money(VAT[5]), money(VAT[6]), clockFormat().format(now()));
            case 62: // clock
                return fields("0", clockFormat().format(now()));
            case 61: // set clock
                try {
                    clockOffset = clockFormat().parse(p[0]).getTime() - System.currentTimeMillis();
                    return fields("0");
                } catch (ParseException e) {
                    return fields("-1");
                }
            case 48: // open fiscal receipt
                receiptOpen = true;
                receiptTotal = 0;
                receiptPaid = 0;
                receiptNo++;
                receiptsToday++;
                return fields("0", receiptNo, zNo, receiptsToday);
            case 49: { // sale: name, tax, price, qty, discount code, discount value, dept, unit
                if (!receiptOpen) return fields("-1");
                double line = num(p[2]) * num(p[3]);
                int code = p[4].isEmpty() ? 0 : Integer.parseInt(p[4]);
                if (code == 1 || code == 2) line += line * num(p[5]) / 100;
                if (code == 3 || code == 4) line += num(p[5]);
                receiptTotal += line;
                int group = p[1].isEmpty() ? 0 : Character.digit(p[1].charAt(0), 10) - 1;
                if (group >= 0 && group < dayTotals.length) dayTotals[group] += line;
                return fields("0");
            }
            case 51: { // subtotal discount: print, display, code, value
                int code = p[2].isEmpty() ? 0 : Integer.parseInt(p[2]);
                if (code == 1 || code == 2) receiptTotal += receiptTotal * num(p[3]) / 100;
                if (code == 3 || code == 4) receiptTotal += num(p[3]);
                return fields("0");
            }
            case 53: { // payment: mode, amount
                receiptPaid += num(p[1]);
                if (p[0].equals("0")) cash += num(p[1]);
                double rest = receiptTotal - receiptPaid;
                return rest > 0.004 ? fields("0", "R", money(rest)) : fields("0", "D", money(Math.abs(rest)));
            }
            case 56: // close fiscal receipt: refused (and left open) while not paid in full
                if (receiptOpen && receiptTotal - receiptPaid > 0.004) return fields("-111015");
                receiptOpen = false;
                return fields("0", receiptNo);
            case 60: // cancel fiscal receipt
                receiptOpen = false;
                return fields("0");
            case 69: { // X / Z report
                String r = fields("0", zNo, money(dayTotals[0]), money(dayTotals[1]), money(dayTotals[2]),
                        money(dayTotals[3]), money(dayTotals[4]), money(dayTotals[5]), "0.00", "0.00", "0.00");
                if (p[0].equals("Z")) {
                    zReports.add(zNo + "\t" + clockFormat().format(now()) + "\t" + money(sum(dayTotals)));
                    zNo++;
                    receiptsToday = 0;
                    java.util.Arrays.fill(dayTotals, 0);
                }
                return r;
            }
            case 70: { // cash in (0) / out (1)
                double amount = num(p[1]);
                if (p[0].equals("0")) {
                    cash += amount;
                    cashIn += amount;
                } else {
                    cash -= amount;
                    cashOut += amount;
                }
                return fields("0", money(cash), money(cashIn), money(cashOut));
            }
            case 94: // periodic report by date range (printed)
            case 95: // periodic report by Z range (printed)
            case 106: // drawer kick
            case 54: // text line
            case 33: case 35: case 47: // customer display lines
                return fields("0");
            case 128:
                return export(p);
            default:
                return fields("-1");
        }
    }

    /**
     * 128 "0\t..." starts an export (list file, or one file by name): answered with the error code alone; each
     * "1\t" then gets the next file's header (name, size) or the next base64 chunk of the file being sent.
     */
    private String export(String[] p) {
        if (p[0].equals("0")) {
            exportFiles.clear();
            sending = null;
            if (p.length == 3 && p[1].endsWith(".xml")) { // one file by name (as the list gave it)
                String name = p[1].substring(p[1].lastIndexOf('/') + 1);
                exportFiles.add(new String[] {name, zFile(name)});
            } else { // by month, date range or Z range: the list of the day files (all of them, in this stand-in)
                StringBuilder list = new StringBuilder("<?xml version=\"1.0\"?>\n<files>\n");
                for (String z : zReports) {
                    String n = z.substring(0, z.indexOf('\t'));
                    list.append(" <file name=\"EJ/Z_").append(n).append(".xml\" saveas=\"Z_").append(n).append(".xml\"/>\n");
                }
                list.append("</files>\n");
                exportFiles.add(new String[] {"list.xml", list.toString()});
            }
            return fields("0");
        }
        if (sending == null) {
            if (exportFiles.isEmpty()) return fields("-1");
            String[] f = exportFiles.remove(0);
            sending = f[1].getBytes(StandardCharsets.UTF_8);
            sent = 0;
            return fields("0", f[0], sending.length);
        }
        int n = Math.min(CHUNK, sending.length - sent);
        byte[] chunk = java.util.Arrays.copyOfRange(sending, sent, sent + n);
        sent += n;
        if (sent >= sending.length) sending = null;
        return fields("0", Base64.getEncoder().encodeToString(chunk));
    }

    private String zFile(String name) {
        String n = name.replace("Z_", "").replace(".xml", "");
        for (String z : zReports) {
            String[] f = z.split("\t");
            if (f[0].equals(n)) {
                return "<?xml version=\"1.0\"?>\n<Z nr=\"" + f[0] + "\" date=\"" + f[1] + "\" total=\"" + f[2] + "\"/>\n";
            }
        }
        return "<?xml version=\"1.0\"?>\n<Z/>\n";
    }

    private static double sum(double[] d) {
        double s = 0;
        for (double x : d) s += x;
        return s;
    }

    private Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }
}
