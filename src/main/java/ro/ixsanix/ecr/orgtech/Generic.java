/*
 * Writes a sale as "S" item lines and one "T" total line, with money scaled to whole units of 10
 * to the power decimalPlaces, and queues the text on the printing thread. onAmount queues a single
 * "I;1" line.
 */
package ro.ixsanix.ecr.orgtech;

import java.util.Iterator;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.SaleLine;

public class Generic extends EcrPrinterBase {
    @Override
    public final void printReceipt(Vector receiptItems, double subtotal, Vector paymentSummaries, Vector receiptHeader, String clientInfo) {
        String receiptData = "";
        Iterator itemIterator = receiptItems.iterator();
        long multiplier = 1;
        // With decimalPlaces 2 the multiplier is 100, so a price of 2.5 is sent as 250 and a
        // subtotal of 12 as 1200.
        for(int i = 0; i < decimalPlaces; ++i) {
            multiplier *= 10;
        }

        while(itemIterator.hasNext()) {
            SaleLine item = (SaleLine) itemIterator.next();
            int code = item.getCod();
            // The product is rounded, so 1.999 * 100 = 199.9 becomes 200.
            String priceText = NumberFormatUtils.formatInteger(Math.round(multiplier * item.getPpuDupaDiscount()));
            double quantity = item.getQuantity();
            // Fields are code, name, scaled price, quantity, department, group and VAT code,
            // followed by an empty field.
            String line = "S;" + code + ';' + item.getProduct() + ';' + priceText + ';' + NumberFormatUtils.formatDecimal(quantity) + ';' + item.getDepartament() + ';' + this.formatItemGroup(item) + ';' + item.getCodTva() + ';' + ';';
            receiptData = receiptData + line;
            receiptData = receiptData + "\n";
        }

        String totalText = NumberFormatUtils.formatInteger(Math.round(multiplier * subtotal));
        receiptData = receiptData +
                "T;;" +
                totalText +
                ";;\n";

        this.printingThread.enqueue(receiptData);
    }

    @Override
    public final void onAmount(double amount) {
        // Unlike receipt text, this line has no trailing newline.
        String line = "I;1;" + NumberFormatUtils.formatShort(amount) + ';';
        this.printingThread.enqueue(line);
    }
}
