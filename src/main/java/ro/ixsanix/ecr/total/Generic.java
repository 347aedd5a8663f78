/*
 * Turns a receipt into a text block framed by "KARAT" and "END KARAT" lines and queues it on the
 * inherited printingThread. Each sale line becomes a fixed-width record starting with "*". When
 * discountGlobal is set, a record with the original price is followed by a separate "-" or "+"
 * adjustment record. Description lines start with "P", and payments become "T" or "RQ" records,
 * with a fixed cash record as fallback. onAmount builds a signed "RI" cash record the same way.
 */
package ro.ixsanix.ecr.total;

import java.util.Properties;
import java.util.Vector;

import unnamed.EcrHelper;
import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.MathUtil;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;
import unnamed.Validator;

public class Generic extends EcrPrinterBase {

    /**
     * Read in loadConfig; true prints the original unit price plus an adjustment line, false
     * prints only the discounted price.
     */
    private boolean discountGlobal;

    @Override
    public final void loadConfig(Properties properties) {
        super.loadConfig(properties);
        discountGlobal = Boolean.parseBoolean(properties.getProperty("discountGlobal", "false"));
    }

    @Override
    public final void printReceipt(Vector<SaleLine> lines, double amount, Vector<PaymentSummary> payments, Vector<String> descriptions, String fiscalBonId) {


        String aux = "KARAT\n"; //mesaj pentru imprimare

        for (SaleLine sl : lines) {
            double quantity = sl.getQuantity(); // Cantitate in bon
            double ppu = discountGlobal ? sl.getPpuOriginal() : sl.getPpuDupaDiscount(); //Pret pe unitate
            String ppuString = EcrHelper.formatNumber(8, decimalPlaces, ppu);

            String line = "*";
            //max 16
            String s = sl.getProduct();
            String product;
            // The name is forced to exactly 16 characters, then uppercased: "Coffee" gets 10
            // trailing spaces, and a 20-character name keeps its first 16.
            if (s.length() > 16) {
                product = s.substring(0, 16);
            } else if (s.length() < 16) {
                product = s;
                for (int i = s.length(); i < 16; i++) {
                    product += " ";
                }
            } else {
                product = s;
            }
            product = product.toUpperCase();

            String cantitateString = EcrHelper.formatNumber(9, 3, quantity);

            //fara discount
            line += product
                    + "        "
                    + ppuString
                    + decimalPlaces
                    + cantitateString
                    + sl.getCodTva();

            String dep;
            // The department is concatenated with "" to make a string; a blank one gives "00",
            // otherwise the value gets a trailing "0", so "3" becomes "30".
            if (!Validator.isNotBlank((dep = sl.getDepartament() + ""))) {
                line += "00";
            } else {
                line += dep + "0";
            }
            aux += line;
            aux += "\n";


            if (discountGlobal) {
                double ppuOriginal = sl.getPpuOriginal();
                double ppuDupaDiscount = sl.getPpuDupaDiscount();
                // The per-unit difference picks the sign: original 10.00 and discounted 8.50 give
                // "-" with 1.5, the reverse gives "+" with the value negated to positive, and
                // equal prices skip the adjustment record.
                double discount = ppuOriginal - ppuDupaDiscount;
                String line1;
                if (ppuOriginal > ppuDupaDiscount) {
                    line1 = "-";
                } else if (ppuOriginal < ppuDupaDiscount) {
                    line1 = "+";
                    discount = -discount;
                } else {
                    continue;
                }
                // The rounded amount is zero-padded to 8 characters and followed by a literal "2",
                // sitting where item records put decimalPlaces, and then the VAT code.
                line1 += StringHelper.pad(8, String.valueOf(MathUtil.roundToDigits(discount, 2)), Character.valueOf('0'), true);
                line1 += "2";
                line1 += sl.getCodTva();
                aux += line1;
                aux += "\n";

            }
        }

        // Every description is emitted, blank ones included, as "P" plus a 16-wide pad.
        for (String s : descriptions) {
            aux += "P" + StringHelper.pad(16, s, null, false);
            aux += "\n";
        }


        if (payments.size() == 0) {

            // With no payments only the fixed cash record is sent; the same record is reused as
            // the closing fallback below.
            aux += "T0000010000  CASH";
            aux += "\n";
        } else {
            double totalPlata = 0; // total plati efectuate

            // Several payments become "RQ" records, each with the amount reduced to digits only,
            // zero-padded to 8 and followed by "2".
            if (payments.size() > 1) {
                for (PaymentSummary ps : payments) {
                    aux += "RQ";
                    aux += StringHelper.pad(1, ps.paymentType, null, false);
                    aux += StringHelper.pad(6, ps.note.toUpperCase(), Character.valueOf(' '), false);
                    aux += "    ";
                    String plata = StringHelper.pad(8, digitsOnly(NumberFormatUtils.formatInteger(ps.total)), Character.valueOf('0'), true);
                    aux += plata;
                    aux += "2";
                    aux += "\n";

                    totalPlata += ps.total;
                }
            } else {
                PaymentSummary ps = payments.get(0);
                aux += "T";
                // One payment becomes a "T" record with the amount multiplied by 1000 and rounded:
                // 25.5 gives 25500, padded to "000025500".
                String plata = StringHelper.pad(9, String.valueOf((int) Math.round(ps.total * 1000.0)), Character.valueOf('0'), true);
                aux += plata;
                aux += ps.paymentType;
                aux += StringHelper.pad(6, ps.note.toUpperCase(), Character.valueOf(' '), false);
                aux += "\n";

                totalPlata += ps.total;
            }

            // The fixed cash record is added whenever payments sum below amount, and always after
            // several payments; for example, amount 50 with a single payment of 30 adds it.
            if (totalPlata < amount || payments.size() > 1) {
                aux += "T0000010000  CASH";
                aux += "\n";
            }
        }

        aux += "END KARAT\n";
        printingThread.enqueue(aux);


    }

    @Override
    public final void onAmount(double amount) {
        String aux = "KARAT\n"; //mesaj pentru imprimare
        aux += "RI"; //ID

        // Only the magnitude is formatted here; the sign is prefixed separately below.
        String s = StringHelper.pad(8, digitsOnly(NumberFormatUtils.formatInteger(Math.abs(amount))), Character.valueOf('0'), true);
        if (amount < 0) {
            aux += ("-" + s);
            aux += "2  CASH0";
            aux += "\n";
        } else if (amount > 0) {
            aux += ("+" + s);
            aux += "2  CASH0";
            aux += "\n";
        } else {
            // A zero amount returns early, so nothing is enqueued.
            return; //nu ai bani
        }

        aux += "T0000010000   LEI";
        aux += "\n";

        aux += "END KARAT\n";

        printingThread.enqueue(aux);

    }

    /**
     * Keeps only the digits 0 to 9: "1,234.50" becomes "123450".
     */
    private static String digitsOnly(String s) {
        return s.replaceAll("[^0-9]", "");
    }


}
