/*
 * Writes a receipt as CRLF-terminated, '#'-separated text commands that start with a "7000" line,
 * and queues the text on printingThread. printReceipt lists products, then payments, then closes
 * the receipt and opens the drawer. onAmount queues a single cash-in or cash-out command.
 */
package ro.ixsanix.ecr.carat;

import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase {
    private String lineEnding;

    public Generic() {
        this.lineEnding = "\r\n";
    }

    @Override
    public final void printReceipt(Vector salesLines, double cashGiven, Vector paymentSummary, Vector a4, String customer) {
        String fisier = "";
        fisier += "7000" + this.lineEnding;
        for (Object line : salesLines) {
            SaleLine sl = (SaleLine) line;
            // The product name is padded with spaces to 22 characters before it goes between the
            // '#' separators.
            String product = StringHelper.pad(22, sl.getProduct(), ' ', false);
            String linie = "vanzaredupatext#" + product + "#";
            linie = linie + NumberFormatUtils.formatInteger(sl.getPpuDupaDiscount()) + "#";
            linie = linie + NumberFormatUtils.formatInteger(sl.getQuantity()) + "#";
            linie = linie + sl.getCodTva() + this.lineEnding;
            fisier += linie;
        }

        // With no payments, all of cashGiven is paid with the code mapped to "CASH".
        if (paymentSummary.size() == 0) {
            String linie = "plata#";
            linie += paymentTypes.get("CASH") + "#";
            linie += NumberFormatUtils.formatInteger(cashGiven) + this.lineEnding;
            fisier += linie;
        } else {
            double suma = 0.;
            for (Object aPaymentSummary : paymentSummary) {
                PaymentSummary payment;
                if (!(payment = (PaymentSummary) aPaymentSummary).equals(null)) {
                    String linie = "plata#";
                    linie += payment.paymentType + "#";
                    linie += NumberFormatUtils.formatInteger(payment.total) + this.lineEnding;
                    fisier += linie;
                    suma = suma + payment.total;
                }
            }
            // Money given beyond the listed payments is added as one more cash payment, so
            // payments of 30 with 50 given add a cash line of 20.
            if (StringHelper.isPositive(cashGiven - suma)) {
                String linie = "plata#";
                linie += paymentTypes.get("CASH") + "#";
                linie += NumberFormatUtils.formatInteger(cashGiven - suma) + this.lineEnding;
                fisier += linie;
            }
        }

        fisier += "inchidebon" + this.lineEnding;
        fisier += "deschidesertar" + this.lineEnding;

        printingThread.enqueue(fisier);
    }

    @Override
    public final void onAmount(double delta) {
        // A delta close to zero queues nothing, not even the "7000" header.
        if (StringHelper.isNearZero(delta)) {
            return;
        }
        String fisier = "";
        fisier += "7000" + this.lineEnding;
        // A positive delta is sent as IntroducereServiciu, and a negative one as ScoatereServiciu
        // with its magnitude, so -15 is sent as 15.
        if (delta > 0.0) {
            String linie = "IntroducereServiciu#0#";
            linie = linie + NumberFormatUtils.formatInteger(delta) + this.lineEnding;
            fisier += linie;
        }
        else {
            String linie = "ScoatereServiciu#0#";
            linie = linie + NumberFormatUtils.formatInteger(-delta) + this.lineEnding;
            fisier += linie;
        }
        printingThread.enqueue(fisier);
    }

}
