/*
 * Encodes a sale for a printer that takes amounts as integer cents and quantities as thousandths,
 * and queues it on the printing thread. printReceipt writes one sale line per item with an
 * optional discount line, then a framed block of header text, then payment lines. When no payments
 * are given, it falls back to one type-1 payment of the computed net total. onAmount, onReady and
 * onReset each queue a single command line.
 */
package ro.ixsanix.ecr.partner;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class P200 extends EcrPrinterBase {
    @Override
    public final void loadConfig(Properties properties) {
        super.loadConfig(properties);
    }

    /**
     * Rounds to two decimals, then to the nearest cent after scaling, so 0.29 becomes 29 cents.
     */
    private static long toCents(double amount) {
        amount = MathUtil.roundDecimalSafe(amount, 2);
        long cents = Math.round(amount * 100);
        return cents;
    }

    @Override
    public final void printReceipt(Vector receiptItems, double subtotal, Vector paymentSummaries, Vector receiptHeader, String clientInfo) {
        String receiptData = "";
        double discountTotal = 0.0;
        String line;

        Iterator itemIterator = receiptItems.iterator();
        while (itemIterator.hasNext()) {
            Object itemObj = itemIterator.next();
            SaleLine item = (SaleLine) itemObj;

            double quantity = MathUtil.roundDecimalSafe(item.getQuantity(), 3);
            double lineTotal = MathUtil.roundDecimalSafe(item.getPpuOriginal() * quantity, 2);
            // discountTotal actually holds the running net total: each line total at original
            // price is added here, and that line's discount is subtracted below.
            discountTotal = MathUtil.roundDecimalSafe(discountTotal + lineTotal, 2);

            long ppuCents = toCents(item.getPpuOriginal());
            // Example: a quantity of 1.5 becomes 1500 and a price of 2.99 becomes 299.
            long quantityMilliunits = Math.round(MathUtil.roundDecimalSafe(quantity, 3) * 1000);

            // Newlines become spaces and the name is upper-cased before padding to 22.
            String productName = item.getProduct().trim().replace('\n', ' ').toUpperCase();
            productName = StringHelper.pad(22, productName, null, false);

            // negative quantities are printed as voided sales
            String saleType = "S";
            if (quantity < 0.0) {
                // The milliunit field of a "VS" line keeps the negative sign of the quantity.
                saleType = "VS";
            }

            line = saleType + ";" + productName + ";" + quantityMilliunits + ";" + ppuCents + ";" + item.getDepartament() + ";";
            receiptData += line + "\n";

            double discountAmount = MathUtil.roundDecimalSafe(quantity * item.getDiscountUnitar(), 2);
            // The discount line follows its sale line, and its sign follows the quantity, so a
            // voided sale carries a negative discount.
            if (discountAmount != 0.0) {
                long discountCents = toCents(discountAmount);
                line = "DV" + ";" + discountCents + ";";
                receiptData += line + "\n";

                discountTotal = MathUtil.roundDecimalSafe(discountTotal - discountAmount, 2);
            }
        }

        // A "TL; ;" blank line goes before and after the header block, and only when there are
        // header lines.
        if (receiptHeader.size() > 0) {
            receiptData += "TL; ;" + "\n";
        }
        for (int i = 0; i < receiptHeader.size(); i++) {
            String headerLine = (String) receiptHeader.elementAt(i);
            // Null or empty lines become one space, so each "TL" line still has a non-empty text
            // field.
            if (headerLine == null || headerLine.length() == 0) {
                headerLine = " ";
            } else {
                headerLine = headerLine.trim();
            }
            headerLine = StringHelper.pad(32, headerLine.toUpperCase(), null, false);
            line = "TL" + ";" + headerLine + ";";
            receiptData += line + "\n";
        }
        if (receiptHeader.size() > 0) {
            receiptData += "TL; ;" + "\n";
        }

        // Without payments, the whole net total is paid as type 1.
        if (paymentSummaries.size() == 0) {
            // P | type | amount (in cents)
            receiptData += "P;1;" + toCents(discountTotal) + ";\n";
        } else {
            itemIterator = paymentSummaries.iterator();
            while (itemIterator.hasNext()) {
                Object payObj = itemIterator.next();
                PaymentSummary paySummary = (PaymentSummary) payObj;

                receiptData += "P;" + paySummary.paymentType + ";" + toCents(paySummary.total) + ";\n";
            }
        }

        printingThread.enqueue(receiptData);
    }

    @Override
    public final void onAmount(double amount) {
        // Zero amounts are not sent.
        if (amount == 0.0) {
            return;
        }
        // Direction is 1 for positive and 0 for negative amounts, and the magnitude goes in cents,
        // so -3.5 is sent as "I;0;350;".
        int direction;
        if (amount > 0.0) {
            direction = 1;
        } else {
            direction = 0;
        }

        long cents = toCents(Math.abs(amount));
        String line = "I" + ';' + direction + ';' + cents + ';';
        this.printingThread.enqueue(line);
    }

    @Override
    public final void onReady() {
        this.printingThread.enqueue("X;\n");
    }

    @Override
    public final void onReset() {
        this.printingThread.enqueue("Z;\n");
    }
}
