/*
 * Builds a text block framed by "KARAT" and "END KARAT" lines and queues it on printingThread.
 * Each sale line becomes one "*" line, and each payment becomes one "T" line.
 */
package ro.ixsanix.ecr.activa;

import java.util.Vector;

import unnamed.EcrHelper;
import unnamed.EcrPrinterBase;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.Validator;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase {

    @Override
    public final void printReceipt(Vector salesLines, double cashGiven, Vector paymentSummary, Vector a4, String customer) {
        String fisier = "KARAT\n";
        for (Object line : salesLines) {
            SaleLine sl = (SaleLine) line;
            double qty = sl.getQuantity(), ppu = sl.getPpuDupaDiscount();
            String sppu = EcrHelper.formatNumber(8, decimalPlaces, ppu);
            String denumire = sl.getProduct();
            String den = "";
            // The name is cut or space-padded to exactly 16 characters, so the fields after it
            // stay at fixed positions.
            if (denumire.length() > 16) {
                den = denumire.substring(0, 16);
            } else if (denumire.length() < 16) {
                den = denumire;
                for (int i = den.length(); i < 16; i++) {
                    den += " ";
                }
            } else {
                den = denumire;
            }
            den = den.toUpperCase();
            // decimalPlaces is appended as literal text right after the 8-wide price, and it is
            // followed by the quantity at width 9 with 3 decimals and the VAT code.
            String s = "*" + den + "        " + sppu + decimalPlaces + EcrHelper.formatNumber(9, 3, qty) + sl.getCodTva();
            String dept = sl.getDepartament() + "";
            // A blank department gives "00"; otherwise the department is followed by "0".
            if (!Validator.isNotBlank(dept)) s += "00";
            else s += dept + "0";
            fisier += s;
            fisier += "\n";
        }
        // With no payments, a fixed T line is written. The same line is also added after the
        // payments when they sum to less than cashGiven.
        if (paymentSummary.size() == 0) {
            String line = "T0000010000ABCDEF";
            fisier += line + "\n";
        } else {
            double suma = 0.;
            for (Object aPaymentSummary : paymentSummary) {
                PaymentSummary payment = (PaymentSummary) aPaymentSummary;
                String line = "T";
                // The total is written in thousandths and padded with '0' to 9 characters, so 12.5
                // becomes "12500" before padding.
                line += StringHelper.pad(9, String.valueOf((int) Math.round(payment.total * 1000.)), '0', true);
                line += payment.paymentType;
                line += StringHelper.pad(6, payment.note.toUpperCase(), ' ', false);
                fisier += line + "\n";
                suma = suma + payment.total;
            }

            if (suma < cashGiven) {
                String line = "T0000010000ABCDEF";
                fisier += line + "\n";
            }

        }
        fisier += "END KARAT\n";
        printingThread.enqueue(fisier);
    }

}
