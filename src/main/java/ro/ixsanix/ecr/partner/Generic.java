/*
 * Formats a sale as "S" item lines at original prices, one combined "D;4" discount line and "T"
 * payment lines, then queues the text on the printing thread. loadConfig sets whether formatMoney
 * keeps a decimal separator and which character it uses, so it must run before printReceipt.
 * onAmount queues a separate "I;1" amount line.
 */
package ro.ixsanix.ecr.partner;

import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase {
    private boolean showDecimalSymbol;
    private String decimalSymbol;

    @Override
    public final void loadConfig(Properties properties) {
        super.loadConfig(properties);
        this.showDecimalSymbol = Boolean.parseBoolean(properties.getProperty("showDecimalSimbol", "false"));
        this.decimalSymbol = properties.getProperty("decimalSimbol", ".");
    }

    @Override
    public final void printReceipt(Vector receiptItems, double subtotal, Vector paymentSummaries, Vector receiptHeader, String clientInfo) {
        String receiptData = "";
        double discountTotal = 0.0;

        for(Object itemObj : receiptItems) {
            SaleLine item = (SaleLine) itemObj;
            // Item codes are padded to 10 characters with the character '0'.
            String code = StringHelper.pad(10, String.valueOf(item.getCod()), '0', true);
            // Prices go out before discount. The discount is summed separately as quantity times
            // unit discount and written once after all items.
            String priceText = this.formatMoney(item.getPpuOriginal());
            double quantity = item.getQuantity();
            String productName = "";
            // Multi-line product text is joined with no separator, so "AB\nCD" is sent as "ABCD".
            Vector productLines = StringHelper.split(item.getProduct().trim(), '\n');
            for (int i = 0; i < productLines.size(); i++) {
                String productLine = ((String) productLines.elementAt(i));
                productName = productName + productLine;
            }

            String line = "S;" + code + ';' + productName + ';' + priceText + ';' + NumberFormatUtils.formatLong(quantity) + ';' + item.getDepartament() + ';' + this.formatItemGroup(item) + ';' + item.getCodTva() + ';' + ';';
            receiptData = receiptData + line;
            receiptData = receiptData + "\n";
            discountTotal += item.getQuantity() * item.getDiscountUnitar();
        }

        // The summed discount is rounded to decimalPlaces and written only when positive, so a
        // zero or negative total produces no "D" line.
        double roundedDiscount = MathUtil.roundDecimalSafe(discountTotal, decimalPlaces);
        if (roundedDiscount > 0.0) {
            String line = "D;4;" + this.formatMoney(roundedDiscount) + ';';
            receiptData = receiptData + line;
            receiptData = receiptData + "\n";
        }

        // With no payment summaries, a single "T;1" line with an empty amount is written.
        if(paymentSummaries.size() == 0) {
            receiptData = receiptData + "T;1;;;\n";
        } else {
            for(Object paymentObj : paymentSummaries) {
                PaymentSummary payment = (PaymentSummary) paymentObj;
                receiptData = receiptData +
                        "T;" +
                        payment.paymentType +
                        ';' +
                        this.formatMoney(payment.total) +
                        ";;\n";
            }
        }

        this.printingThread.enqueue(receiptData);
    }

    private String formatMoney(double amount) {
        // Without the symbol, every '.' and ',' from formatNumber is removed, so a formatted
        // "1,234.50" would become "123450".
        if(!this.showDecimalSymbol) {
            return NumberFormatUtils.formatNumber(amount).replaceAll("\\.", "").replaceAll(",", "");
        }

        // With a symbol, both separator characters become that symbol, so "1,234.50" with ","
        // becomes "1,234,50".
        return NumberFormatUtils.formatNumber(amount).replaceAll("\\.", this.decimalSymbol).replaceAll(",", this.decimalSymbol);
    }

    @Override
    public final void onAmount(double amount) {
        String line = "I;1;" + NumberFormatUtils.formatShort(amount) + ';';
        this.printingThread.enqueue(line);
    }
}
