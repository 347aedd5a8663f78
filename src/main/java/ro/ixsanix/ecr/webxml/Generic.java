/*
 * Stores each receipt as an XML string in a static list shared by every instance, rather than
 * sending it to printingThread. The list is appended to under receiptLock. onEnabled, also invoked
 * from onFlag, attaches a Jetty web application at "/webecr", served from "./webapps/webecr/", to
 * the server that ecrStatus returns. All text placed in attribute values passes through escapeXml.
 */
package ro.ixsanix.ecr.webxml;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import unnamed.AppLogger;
import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.SaleLine;

public class Generic extends EcrPrinterBase {
    /**
     * Static, so receipts from all instances land in one list; additions are made under
     * receiptLock.
     */
    private static Vector<String> receipts = new Vector<String>();
    private static Object receiptLock = new Object();

    @Override
    public final void loadConfig(Properties properties) {
        super.loadConfig(properties);
        boolean discountGlobal = Boolean.parseBoolean(properties.getProperty("discountGlobal", "false"));
    }

    @Override
    public final void onShutdown() {

    }

    @Override
    public final void onEnabled(boolean flag) {

        // The flag is not consulted; every call made while ecrStatus is set attaches another
        // context.
        try {
            AppLogger.info(this, "starting webecr servlets");
            if (ecrStatus != null) {
                // A server object that is not a Jetty Server throws a ClassCastException, which
                // falls through to the generic catch and is logged.
                Server server = (Server) ecrStatus.getServer();
                // This Jetty constructor adds the context to the given server, so the new object
                // need not be kept.
                new WebAppContext(server, "./webapps/webecr/", "/webecr");
            }

        } catch (IllegalArgumentException ex) {
            AppLogger.logException(this, ex);
        } catch (Exception e) {
            AppLogger.logException(this, e);
        }
    }

    @Override
    public final void printReceipt(Vector lines, double amount, Vector payments, Vector descriptions, String fiscalBonId) {
        // The whole build is done under the lock, so concurrent calls each append one complete
        // receipt.
        synchronized (receiptLock) {
            String xml =
                    "<receipt bonId=\"" + escapeXml(fiscalBonId) + "\" " +
                            "idOrder=\"-1\">" + "\n\n";

            for (Iterator iter = lines.iterator(); iter.hasNext();) {
                SaleLine sl = (SaleLine) iter.next();

                String product = sl.getProduct();
                double quantity = sl.getQuantity();
                double ppu = sl.getPpuDupaDiscount(); 

                // The price is the discounted one via formatShort, the quantity is the raw double
                // text, so 2 prints as "2.0", and priceOriginal uses formatInteger.
                xml += "<product " +
                        "label=\"" + escapeXml(product) + "\" " +
                        "price=\"" + NumberFormatUtils.formatShort(ppu) + "\" " +
                        "quantity=\"" + quantity + "\" " +
                        "vat=\"" + escapeXml(sl.getCodTva()) + "\" " +
                        "priceOriginal=\"" + NumberFormatUtils.formatInteger(sl.getPpuOriginal()) + "\"" +
                        "/>\n";
                
                double ppuOriginal = sl.getPpuOriginal();
                double discount = sl.getPpuOriginal() - sl.getPpuDupaDiscount();

                if (ppuOriginal > ppu) {
                    //pozitive

                } else if (ppuOriginal < ppu){
                    //negative
                } else {
                    continue;
                }
            }

            xml += "\n\n";

            for (Iterator iter = descriptions.iterator(); iter.hasNext();) {
                String descriere = (String) iter.next();

                // Each description becomes one ad element; blank ones are not filtered.
                xml += "<ad text=\"" + escapeXml(descriere) + "\"/>\n";
            }
            xml += "\n\n";

            for (Iterator iter = payments.iterator(); iter.hasNext();) {
                PaymentSummary ps = (PaymentSummary) iter.next();

                // The type attribute comes from ps.note, not paymentType, and the amount is the
                // raw double text.
                xml += "<payment " +
                        "type=\"" + escapeXml(ps.note) + "\" " +
                        "amount=\"" + ps.total + "\"" +
                        "/>\n";
            }

            xml += "</receipt>\n\n";

            receipts.add(xml);
        }
    }

    @Override
    public final void onFlag(boolean acceptedFlag) {
        super.onFlag(acceptedFlag);
        // The base class handles the flag first, then the web application is attached.
        this.onEnabled(acceptedFlag);
    }

    // caracterele speciale XML din valorile atributelor
    private static String escapeXml(String s) {
        // String.valueOf turns null into "null"; "&" is replaced first so later entities are not
        // escaped twice: "a<b" gives "a&lt;b".
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
