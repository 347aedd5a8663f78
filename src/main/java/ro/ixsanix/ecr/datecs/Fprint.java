package ro.ixsanix.ecr.datecs;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.AppLogger;
import unnamed.MathUtil;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;
import unnamed.Validator;

public class Fprint extends EcrPrinterBase {

    private boolean forceTotal;
    private boolean forceTotalAt2Decimals;
    private boolean discountGlobal;
    private boolean priceAsLong;

    @Override
    public void loadConfig(Properties cfg) {

        super.loadConfig(cfg);

        forceTotal = Boolean.parseBoolean(cfg.getProperty("forceTotal", "false"));
        forceTotalAt2Decimals = Boolean.parseBoolean(cfg.getProperty("forceTotalAt2Decimals", "false"));
        discountGlobal = Boolean.parseBoolean(cfg.getProperty("discountGlobal", "false"));
        priceAsLong = Boolean.parseBoolean(cfg.getProperty("priceAsLong", "false"));

    }

    @Override
    public void printReceipt(Vector vParsedItems, double value, Vector paymentList, Vector vAds, String bonId) {
        // x is 10 raised to the inherited decimalPlaces. For example, with 2 places x is 100, so
        // 12.34 is sent as 1234 when priceAsLong is set.
        long x = 1;
        for (int i=0; i<decimalPlaces; i++) {
            x *= 10;
        }

        String content = "";
        String sArticle = "";
        // Article

        boolean needForcedTotal = false;

        double tempVal = 0.0;
        double reducere = 0.0;

        for (Iterator iterator = vParsedItems.iterator(); iterator.hasNext();) {

            sArticle = "S,1,______,_,__;";
            SaleLine sl = (SaleLine) iterator.next();

            String sArticleName = sl.getProduct().toUpperCase();
            sArticle += StringHelper.pad(22, sArticleName, null,false) + ";";

            double nrBuc = sl.getQuantity();
            double pret = sl.getPpuDupaDiscount();
            // With a global discount the line shows the original price, and the reduction is
            // applied once at the end as a percentage.
            if (discountGlobal) {
                pret = sl.getPpuOriginal();
            }
            if (priceAsLong) {
                sArticle += Math.round(x * pret) + ";";
            } else {
                sArticle += NumberFormatUtils.formatInteger(pret) + ";";
            }

            sArticle += NumberFormatUtils.formatLong(nrBuc) + ";";
            sArticle += sl.getDepartament() + ";";
            sArticle += formatItemGroup(sl) + ";";
            // When the VAT code is blank, neither the field nor its separator is written, so the
            // line has one field fewer.
            if (Validator.isNotBlank(sl.getCodTva())) {
                sArticle += sl.getCodTva() + ";";
            }
            sArticle += "0;";
            sArticle += "0;";

            // increment global variables
            double lineVal = pret * sl.getQuantity();
            // tempVal sums the original prices and reducere sums the per-line discounts, whatever
            // discountGlobal is set to; they feed only the percentage discount below.
            tempVal += sl.getPpuOriginal() * sl.getQuantity();
            reducere += (sl.getPpuOriginal() - sl.getPpuDupaDiscount()) * sl.getQuantity();

            content += sArticle + "\n";

            // A line whose value changes under roundDecimalSafe with precision 1 is logged. It
            // forces a closing total only when forceTotalAt2Decimals is also set.
            if ( lineVal != MathUtil.roundDecimalSafe(lineVal, 1) ) {
                AppLogger.error(this, "2 Zecimale !! " + sArticle);
                needForcedTotal = true;
            }
        }

        // All ads share one P line: the prefix appears once, each ad is split into uppercase
        // 16-character chunks each followed by ';', then ";;;" and a newline are added.
        if (vAds.size() > 0) {
            String pAttribute = "P,1,______,_,__;"; //MARKETING
            content += pAttribute;
        }

        // add COMMENTS
        for (int i = 0; i < vAds.size(); i++) {
            String txt = (String) vAds.elementAt(i);
            String[] comments = NumberFormatUtils.splitByLength(txt.toUpperCase(), 16);

            for (String s : comments) {
                content += s + ";";
            }
        }

        if (vAds.size() > 0) {
            content += ";;;";
            content += "\n";
        }
        // discount
        if ( discountGlobal && reducere != 0 ) {
            // A positive total reduction is sent with type 1. A negative one (prices raised) is
            // sent with type 0 and its absolute value.
            char tipReducere = '1';
            // This T line with code 4 is always written immediately before the C line.
            String sReducereProc = "T,1,______,_,__;4;;;;;";
            content += sReducereProc + "\n"; //discount in procente
            if (reducere < 0) {
                reducere = -reducere;
                tipReducere = '0';
            }
            // The amount is the reduction as a percentage of the original total; for example, a
            // reduction of 5 on a total of 50 gives 10.
            String sReducere = "C,1,______,_,__;" + tipReducere + ";" + NumberFormatUtils.formatInteger(reducere * 100 / tempVal) + ";;;;";
            content += sReducere + "\n";
        }


        // Payment
        if (paymentList.size() == 0) {
            // With no payments, a bare T line closes the receipt.
            String sPlata = "T,1,______,_,__;";
            content += sPlata + "\n";
        } else {
            double total = 0;
            for (Object o : paymentList) {
                PaymentSummary ps1 = (PaymentSummary) o;
                double t = ps1.total;
                if (priceAsLong) {
                    // With priceAsLong, the payment is scaled by x and rounded, matching the item
                    // price format.
                    String sPlata = "T,1,______,_,__;" + ps1.paymentType + ";" + Math.round(x*t);
                    content += sPlata + ";;;;\n";
                } else {
                    String sPlata = "T,1,______,_,__;" + ps1.paymentType + ";" + NumberFormatUtils.formatInteger(t);
                    content += sPlata + ";;;;\n";
                }
                total += t;
            }
            // A bare T line is added when forceTotal is set, when the payments sum to less than
            // value (for example 40 paid on 50), or when a line was flagged and
            // forceTotalAt2Decimals is set.
            if (forceTotal || total < value || (needForcedTotal && forceTotalAt2Decimals)) {
                String sPlata = "T,1,______,_,__;";
                content += sPlata + "\n";
            }
        }

        printingThread.enqueue(content);
        AppLogger.debug(this, "Content bon fiscal : " + content);
        return;
    }

    @Override
    public void onAmount(double value) {
        String amount = "";
        // A positive value sends type 0, a negative value sends type 1 followed by its absolute
        // amount (for example -7.5 becomes 1 and 7.5), and zero queues nothing.
        if (value > 0d) {
            amount += "0";
        } else if (value < 0d) {
            amount += "1";
        } else {
            return;
        }
        value = Math.abs(value);
        String sValue = NumberFormatUtils.formatInteger(value);
        String cmd = "I,1,______,_,__;" + amount + ";" + sValue + ";;;;" + "\n";
        printingThread.enqueue(cmd);
        AppLogger.debug(this, "Content bon fiscal : " + cmd);
    }
}
