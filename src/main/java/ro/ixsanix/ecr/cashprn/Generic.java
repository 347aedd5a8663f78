/*
 * Builds a fiscal receipt as a series of cashprn command lines and hands the whole text to the
 * inherited printing queue. loadConfig sets the port, the command prefix and the decimal position
 * that printReceipt puts into every line. printReceipt first checks that each payment has a mapped
 * type. It then writes one sale line per item, one line per non-blank ad and a closing payment
 * line.
 */
package ro.ixsanix.ecr.cashprn;

import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.AppLogger;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;
import unnamed.Validator;

public class Generic extends EcrPrinterBase {
    private int ecrPort = 1;
    private String cashPrnCommand = "";
    private int decimalPointPosition = 2;

    @Override
    public void loadConfig(Properties cfg) {
        super.loadConfig(cfg);
        ecrPort = Integer.parseInt(cfg.getProperty("ecrPort", "1"));
        // A trailing space is always appended to the configured prefix, so the default value ends
        // up as "cashprn" followed by two spaces.
        cashPrnCommand = cfg.getProperty("cashPrnCommand", "cashprn ") + " ";
        // Falls back to 3 when the key is absent, which replaces the field's initial 2 once
        // loadConfig has run.
        decimalPointPosition = Integer.parseInt(cfg.getProperty("decimalPointPosition", "3"));
    }
    
    @Override
    public void printReceipt(Vector<SaleLine> vParsedItems, double value, Vector<PaymentSummary> PaymentsList, Vector<String> vAds, String bonId) {

        for (Object o:PaymentsList) {
            PaymentSummary ps1 = (PaymentSummary) o;
            // A single payment without a mapped type stops the whole receipt before anything is
            // built or queued; only an error is logged.
            if (!Validator.isNotBlank(ps1.paymentType)) {
                AppLogger.error(this, "Tipul de plata : "+ps1.note+" nu are setat ecr mapping.");
                return;
            }
        }

        String content = "";

        // Article
        for (Object o:vParsedItems) {
            SaleLine sl = (SaleLine) o;
            // Dots are removed from the formatted price, so the unit price is sent as digits only.
            String price = NumberFormatUtils.formatInteger(sl.getPpuDupaDiscount()).replace(".", "");
            // Fields after the prefix are: line type 1, port, 1, code, department, name padded to
            // 12, quantity, price, 0, decimal point position, 1, VAT code.
            String sArticle = cashPrnCommand + "1;" + ecrPort + ";1;" + sl.getCod() + ";" + sl.getDepartament() + ";"
                    + StringHelper.pad(12, sl.getProduct(), ' ', false)
                    + ";" + NumberFormatUtils.formatLong(sl.getQuantity()) + ";" + price + ";" + "0;" + decimalPointPosition + ";1;"
                    + sl.getCodTva();

            content += sArticle + "\r\n";
        }

        // add COMMENTS
        for (String comm : vAds) {
            if (Validator.isNotBlank(comm)) {
                // Comment lines use type 2 and pad the text to 16 characters.
                String sComment = cashPrnCommand + "2;" + ecrPort + ";1;" + StringHelper.pad(16, comm, ' ', false);
                content += sComment + "\r\n";
            }
        }
        // The type 0 closing line carries no amount and no payment type; the payments list is used
        // here only for the mapping check above.
        String sPlata = cashPrnCommand + "0;" + ecrPort + ";1";

        content += sPlata + "\r\n";

        AppLogger.debug(this, "Content bon fiscal : " + content);
        printingThread.enqueue(content);
    }
}
