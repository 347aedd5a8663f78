/*
 * Serializes a sale into semicolon-separated "q;1" item lines plus one "q;4" totals line and
 * queues the whole text on the inherited printing thread. Each item's quantity, price and line
 * total are rounded and formatted by formatAmount, using decimalPlaces for money and three places
 * for quantity. They are then joined with the product name and VAT letter. buildPaymentTotals
 * supplies the tail of the totals line by summing payments into five fixed slots, and amounts near
 * zero are written as empty fields rather than zeros.
 */
package ro.ixsanix.ecr.optimus;

import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.AppLogger;
import unnamed.MathUtil;
import unnamed.PaymentSummary;
import unnamed.PaymentType;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class TangoDrv extends EcrPrinterBase {
    @Override
    public final void printReceipt(Vector receiptItems, double totalAmount, Vector paymentSummaries, Vector receiptHeader, String clientInfo) {
        String receiptData = "";

        for(Object itemObj : receiptItems) {
            SaleLine item = (SaleLine) itemObj;
            double quantity = MathUtil.roundDecimalSafe(item.getQuantity(), 3);
            double price = MathUtil.roundDecimalSafe(item.getPpuDupaDiscount(), 2);
            // The line total comes from the already rounded quantity and price, so it matches the
            // values sent rather than the raw product.
            double lineTotal = MathUtil.roundDecimalSafe(quantity * price, 2);
            String priceText = TangoDrv.formatAmount(decimalPlaces, price);
            String product = item.getProduct();
            // Names longer than 18 characters are cut to their first 18.
            if(product.length() > 18) {
                product = product.substring(0, 18);
            }
            else {
                product.length();
            }

            String quantityText = TangoDrv.formatAmount(3, quantity);
            String lineTotalText = TangoDrv.formatAmount(decimalPlaces, lineTotal);
            String codTva = item.getCodTva();
            char vatCode = 'A';
            // A missing VAT code defaults to 'A', and only the first character of a longer code is
            // sent.
            if(codTva.length() > 0) {
                vatCode = codTva.charAt(0);
            }

            String line = "q;1;" +
                    product +
                    ';' +
                    vatCode +
                    ';' +
                    priceText +
                    ';' +
                    quantityText +
                    ';' +
                    lineTotalText +
                    ';' +
                    ';';

            receiptData = receiptData + line;
            receiptData = receiptData + "\n";
        }

        // The totals line is total followed by the five payment fields and has no trailing
        // newline.
        String totalText = TangoDrv.formatAmount(decimalPlaces, totalAmount);
        receiptData = receiptData + "q;4;" +
                totalText +
                this.buildPaymentTotals(paymentSummaries);

        this.printingThread.enqueue(receiptData);
    }

    // semicolon separated totals for cash, check, cc, coupon and card
    private String buildPaymentTotals(Vector paymentSummaries) {
        double cashTotal = 0;
        double checkTotal = 0;
        double ccTotal = 0;
        double couponTotal = 0;
        double cardTotal = 0;
        // A null or empty vector leaves all five sums at zero, so every slot becomes an empty
        // field.
        if(paymentSummaries != null && paymentSummaries.size() > 0) {
            for(int i = 0; i < paymentSummaries.size(); i++) {
                PaymentSummary payment = (PaymentSummary) paymentSummaries.get(i);
                String paymentTypeName = payment.paymentType;
                double amount = payment.total;
                try {
                    // A name that valueOf rejects is logged and left out of all slots, and any
                    // other constant falls through every branch without being summed.
                    PaymentType paymentType = PaymentType.valueOf(paymentTypeName);
                    if(paymentType == PaymentType.CASH) {
                        cashTotal += amount;
                    }
                    else if(paymentType == PaymentType.CHECK) {
                        checkTotal += amount;
                    }
                    else if(paymentType == PaymentType.CC) {
                        ccTotal += amount;
                    }
                    else if(paymentType == PaymentType.COUPON) {
                        couponTotal += amount;
                    }
                    else if(paymentType == PaymentType.CARD) {
                        cardTotal += amount;
                    }
                }
                catch(IllegalArgumentException e) {
                    AppLogger.logException(this, e);
                }
            }
        }

        // The result starts with a separator so it can follow the total directly, giving
        // total;cash;check;cc;coupon;card;.
        return ";" +
                TangoDrv.formatAmount(decimalPlaces, cashTotal) +
                ';' +
                TangoDrv.formatAmount(decimalPlaces, checkTotal) +
                ';' +
                TangoDrv.formatAmount(decimalPlaces, ccTotal) +
                ';' +
                TangoDrv.formatAmount(decimalPlaces, couponTotal) +
                ';' +
                TangoDrv.formatAmount(decimalPlaces, cardTotal) +
                ';';
    }

    private static String formatAmount(int numDigits, double amount) {
        // Near-zero amounts become empty strings, which leaves the field blank between its
        // separators.
        if (StringHelper.isNearZero(amount)) {
            return "";
        }
        long roundedValue = MathUtil.roundToDigits(amount, numDigits);
        String formatted = String.valueOf(roundedValue);
        return formatted;
    }
}
