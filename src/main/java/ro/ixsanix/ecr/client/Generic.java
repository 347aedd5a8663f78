/*
 * Sends receipts to remote register print servers as HTTP URIs, keeping them in a FIFO queue that
 * is persisted in client.ser. loadConfig builds the list of locations (host, port and section
 * label). printReceipt builds one XML receipt per location from the items of that section, or from
 * all items for an "All" location. When enabled, it probes each server and asks the user what to
 * do if the server is unreachable. It then URL-encodes each receipt into a URI and appends all of
 * them to the file queue. startPrinting hands this instance to a PollingThread. peekFirst and
 * removeFirst expose the head of the queue.
 */
package ro.ixsanix.ecr.client;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

import unnamed.AppWindow;
import unnamed.EcrHelper;
import unnamed.EcrPrinterBase;
import unnamed.LicenseRequestData;
import unnamed.AppLogger;
import unnamed.NumberFormatUtils;
import unnamed.ParsedEntry;
import unnamed.PaymentSummary;
import unnamed.PollingThread;
import unnamed.ReceiptCallback;
import unnamed.SaleLine;
import unnamed.Validator;

public class Generic extends EcrPrinterBase {

    private int ecrClientPort;
    private String ecrClientHost;
    private Vector<ParsedEntry> locations;
    private boolean serverErrorNotifications;

    /**
     * Rewrites the whole queue to client.ser in the working directory on every call; an
     * IOException is only logged, and callers are not told.
     */
    private void saveQueue(Vector v) {
        try {
            FileOutputStream fileOut = new FileOutputStream("client.ser");
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(v);
            out.flush();
            out.close();
            fileOut.close();
        } catch (IOException i) {
            AppLogger.logException(this, i);
        }
    }

    /**
     * Reads the whole queue back from client.ser. A missing file is treated silently as an empty
     * queue. Other read or class errors are logged and also return an empty Vector, so the result
     * is never null.
     */
    private Vector loadQueue() {
        try {
            FileInputStream fileIn = new FileInputStream("client.ser");
            ObjectInputStream in = new ObjectInputStream(fileIn);
            Vector v = (Vector) in.readObject();
            in.close();
            fileIn.close();
            return v;
        } catch (FileNotFoundException f) {
        } catch (IOException i) {
            AppLogger.logException(this, i);
        } catch (ClassNotFoundException c) {
            AppLogger.logException(this, c);
        }
        return new Vector();
    }

    /**
     * Returns the oldest URI without removing it, or null when the queue is empty; the file is
     * read again on every call.
     */
    public synchronized String peekFirst() {
        Vector v = loadQueue();
        if (v.size() > 0) {
            return (String) v.get(0);
        } else {
            return null;
        }
    }

    /**
     * Drops the oldest entry and saves the queue; on an empty queue nothing is written. All the
     * queue methods synchronize on this instance, so their load-modify-save steps do not
     * interleave within this process.
     */
    public synchronized void removeFirst() {
        Vector v = loadQueue();
        if (v.size() > 0) {
            v.remove(0);
            saveQueue(v);
        }
    }

    /**
     * Appends to the tail through a full load-modify-save of the file.
     */
    private synchronized void enqueue(String uri) {
        Vector v = loadQueue();
        v.add(uri);
        saveQueue(v);
    }
    /**
     * Set during loadConfig once an "All" entry is found; it also ends the parsing loop.
     */
    private boolean allLocationSelected = false;

    @Override
    public void loadConfig(Properties cfg) {
        ecrClientHost = cfg.getProperty("ecrClientHost");
        // The ecrClientPort key must be present and numeric, otherwise parseInt throws.
        ecrClientPort = Integer.parseInt(cfg.getProperty("ecrClientPort"));
        locations = new Vector<ParsedEntry>();
        String locationsStr = cfg.getProperty("locationsList");
        if (locationsStr != null && !locationsStr.isEmpty()) {
            // Entries are separated by '|'. Each one is parsed by ParsedEntry, whose label, name
            // and count then serve as section filter, host and port.
            String[] entry = locationsStr.split("\\|");
            for (int i = 0, len = entry.length; i < len && !allLocationSelected; i++) {
                ParsedEntry pe = new ParsedEntry(entry[i]);
                // An "All" entry replaces everything collected before it and ends parsing. For
                // example, entries labelled Bar, All, Kitchen leave only All.
                if (pe.label.equalsIgnoreCase("All")) {
                    allLocationSelected = true;
                    locations.removeAllElements();
                    locations.add(pe);
                    break;
                }
                locations.add(pe);
            }
        } else {
            // fara locationsList: o singura locatie "All" pe host-ul si portul clientului
            ParsedEntry empty = new ParsedEntry();
            empty.name = ecrClientHost;
            empty.count = ecrClientPort;
            empty.label = "All";
            locations.add(empty);
        }
        serverErrorNotifications = Boolean.parseBoolean(cfg.getProperty("serverErrorNotifications", "true"));
    }

    @Override
    public boolean startPrinting() {
        new PollingThread(this).start();
        return true;
    }

    @Override
    public void printReceipt(Vector vParsedItems, double value, Vector PaymentsList, Vector vAds, String bonId) {
        //vParsedItems = produse
        //value = suma produse
        //paymentList = vector cu entry : note = payment type, total = total
        //vADs = vector cu comentarii
        Vector<String> pending = new Vector<String>();
        // A location gets a receipt only if at least one item belongs to it; locations without
        // matching items produce nothing.
        for (ParsedEntry location : locations) {
            StringBuffer data = new StringBuffer();
            double tempVal = 0.0;
            boolean somethingToPrint = false;

            data.append("<receipt bonId=\"" + bonId + "\" idOrder=\"-1\">\n");
            // Article
            for (int i = 0; i < vParsedItems.size(); i++) {
                SaleLine sl = (SaleLine) vParsedItems.elementAt(i);
                // An item is included when its section name equals the location label (ignoring
                // case), or when the location is All.
                if (!(sl.getNumeSectie().equalsIgnoreCase(location.label) || location.label.equalsIgnoreCase("All"))) {
                    continue;
                } //sa printam sau nu linia asta

                somethingToPrint = true;

                // The VAT code defaults to "1" when the item has none.
                String vat = "1";
                if (Validator.isNotBlank(sl.getCodTva())) {
                    vat = sl.getCodTva() + "";
                }

                // Product names and ad texts are XML-escaped before they go into attributes;
                // payment types are inserted as they are.
                String art = LicenseRequestData.escapeXml(sl.getProduct());
                data.append("<product label=\"" + art + "\" price=\"" + NumberFormatUtils.formatInteger(sl.getPpuDupaDiscount()) + "\" priceOriginal=\"" + NumberFormatUtils.formatInteger(sl.getPpuOriginal()) + "\" quantity=\"" + NumberFormatUtils.formatLong(sl.getQuantity()) + "\" department=\"" + sl.getDepartament() + "\" group=\"" + sl.getGrupa() + "\" vat=\"" + vat + "\" vatRate=\"" + NumberFormatUtils.formatShort(sl.getCotaTva()) + "\" productCode=\"" + sl.getCod() + "\" />\n");
                // tempVal sums this location's discounted line values. For example, 2 × 12.5 + 1 ×
                // 4 gives 29.0, which becomes the payment amount for a section location.
                tempVal += sl.getPpuDupaDiscount() * sl.getQuantity();

            }


            if (somethingToPrint) {
                // add COMMENTS
                for (int i = 0; i < vAds.size(); i++) {
                    String comm = LicenseRequestData.escapeXml((String) vAds.elementAt(i));
                    data.append("<ad text=\"" + comm + "\" />");
                }

                // The All location forwards every payment entry with its own amount. A named
                // section gets only the single payment below, and no payment element at all when
                // the list is empty.
                if (location.label.equalsIgnoreCase("All")) {
                    for (int i = 0; i < PaymentsList.size(); i++) {
                        PaymentSummary ps = (PaymentSummary) PaymentsList.elementAt(i);
                        data.append("<payment type=\"" + ps.note + "\" amount=\"" + NumberFormatUtils.formatInteger(ps.total) + "\" />");
                    }
                } else if (PaymentsList.size() > 0) {
                    String paymentType = "Cash";
                    if (PaymentsList.size() > 0) {
                        PaymentSummary ps = (PaymentSummary) PaymentsList.get(0);
                        paymentType = ps.note;
                    }
                    // One payment element with the first payment's type and the section subtotal.
                    data.append("<payment type=\"" + paymentType + "\" amount=\"" + NumberFormatUtils.formatInteger(tempVal) + "\" />");
                }

                data.append("</receipt>\n");
                AppLogger.debug(this, "Locatia "+location.label+": Content bon fiscal " + bonId + ": " + data);

                // When enabled, the server is probed synchronously before queuing. A null response
                // means it could not be reached; any text other than OK means the register side
                // reported a problem.
                if (serverErrorNotifications) {
                    String serverStatus = ReceiptCallback.fetchUrl("http://" + location.name + ":" + location.count + "/ecrPrint/all?verify=on");
                    if (serverStatus == null) {
                        String err = "<html>Server de casa de marcat negasit la <font color=red size=4>" + location.name + ":" + location.count + "</font><br>Cauze posibile:<br>1) Server inchis<br>2) Greseli de configurare</html>";
                        String options[] = {"Trimite bonul, va fi tiparit la repornirea serverului", "Anuleaza bonul"};
                        String selected = null;
                        // The dialog is shown again until an option is picked, so closing it does
                        // not skip the decision.
                        while (selected == null) {
                            selected = EcrHelper.showChoiceDialog(AppWindow.mainFrame, err, "Atentie", options);
                        }
                        // Only the second option cancels. The first falls through, and the receipt
                        // is queued for later delivery.
                        if (selected.equals(options[1])) {
                            EcrHelper.showErrorMessage(AppWindow.mainFrame, "BON FISCAL ANULAT !!!! Folositi functia de retiparire !!!", "Atentie");
                            // Cancelling returns from the whole method before anything is queued,
                            // so no location gets the receipt.
                            return;
                        }

                    } else if (!serverStatus.equalsIgnoreCase("OK")) {

                        // A non-OK status only shows warnings; the receipt is still queued so that
                        // it prints once the register reconnects.
                        EcrHelper.showErrorMessage(AppWindow.mainFrame, "<html><font color=red size=5>Casa de marcat deconectata !!!</font><br>Verificati:<font color=blue><br>1) Casa este conectata la calculator<br>2) Casa este in modul vanzare<br>3) Scoateti Z (golire)</font></html>", "Atentie");
                        EcrHelper.showErrorMessage(AppWindow.mainFrame, "<html>Bonul fiscal va fi tiparit AUTOMAT dupa conectarea casei de marcat.<br>" + "<font color=\"red\" size=5>NU DATI RETIPARIRE</font></html>", "Atentie");

                    }
                }

                try {

                    try {
                        // The whole XML is URL-encoded as UTF-8 into the xml query parameter of a
                        // URI built from this location's host and port.
                        String encoded = URLEncoder.encode(data.toString(), "UTF-8");
                        pending.add("http://" + location.name + ":" + location.count + "/ecrPrint/all?xml=" + encoded);
                    } catch (UnsupportedEncodingException e) {
                        AppLogger.logException(this, e);
                    }
                } finally {
                }
            }
        }
        // The collected URIs are persisted in location order, and each enqueue reloads and
        // rewrites client.ser.
        for (String uri : pending) {
            enqueue(uri);
        }
    }
}
