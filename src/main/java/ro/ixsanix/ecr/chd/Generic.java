/*
 * Turns a sale into "SALE:" and "TENDER" text lines and queues the result on the inherited
 * printing thread. loadConfig reads forceTotal, which matters only when payments are present: it
 * adds a bare TENDER after the per-payment tender lines.
 */
package ro.ixsanix.ecr.chd;

import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;

public class Generic extends EcrPrinterBase {
    
    private boolean forceTotal;

    @Override
    public void loadConfig(Properties cfg) {
        super.loadConfig(cfg);
        forceTotal = Boolean.parseBoolean(cfg.getProperty("forceTotal", "false"));
    }

    @Override
    public void printReceipt(Vector vParsedItems, double value, Vector PaymentsList, Vector vAds, String bonId) {
        String content = "";
        // Article
        for (Object o:vParsedItems) {
            SaleLine sl = (SaleLine) o;
                // The product name is padded to 18 characters for the quoted NAME field.
                String sArticleName = StringHelper.pad(18, sl.getProduct(), null, false);
                // Each item becomes one line carrying department, discounted unit price, quantity
                // and name, in the order the items arrive.
                String sArticle = "SALE: DEPTNR = " + sl.getDepartament() 
                                    + "; PRICE = " + NumberFormatUtils.formatShort(sl.getPpuDupaDiscount()) 
                                    + "; QNTY = " + NumberFormatUtils.formatDecimal(sl.getQuantity()) 
                                    + "; NAME = \"" + sArticleName + "\"" + "\r\n";
                content+=sArticle;
        }
        // With no payments, a single bare TENDER line closes the receipt; value is not used
        // anywhere in this method.
        if( PaymentsList.size()==0 ) {
            content = content + "TENDER" + "\r\n";
        }
        else {
            for (Object o:PaymentsList){
                PaymentSummary ps1 = (PaymentSummary) o; 
                // Each payment becomes a named TENDER with its amount, so the printer receives one
                // tender per payment entry, in list order.
                String sPayment = "TENDER: NAME = " + ps1.paymentType + "; AMOUNT = " + NumberFormatUtils.formatInteger(ps1.total);
                content+=sPayment+ "\r\n";
            }

            if( forceTotal) {
                String sPlata = "TENDER";
                content += sPlata+"\r\n";
            }
        }
        printingThread.enqueue(content);
    }
}
