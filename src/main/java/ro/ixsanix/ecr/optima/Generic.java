/*
 * Renders a receipt as newline-separated, semicolon-delimited text records and enqueues it on
 * printingThread: type 1 for sold lines, type 7 for price adjustments and return offsets, type 2
 * for comments and type 5 for payments. Lines with negative quantity are treated as returns and
 * are netted against sold lines through their returPending values, which this method mutates.
 * onMessage renames a file to a name built from nonfiscalDestinationMask, retrying while the move
 * fails. onReset enqueues a fixed short command.
 */
package ro.ixsanix.ecr.optima;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.EcrPrinterBase;
import unnamed.AppLogger;
import unnamed.PaymentSummary;
import unnamed.SaleLine;
import unnamed.StringHelper;
import unnamed.Validator;

public class Generic extends EcrPrinterBase {

    /**
     * Used as the tax field of a sold line when its VAT code is blank.
     */
    private String departmentCode;
    /**
     * Substituted for "%%nrbon" in the nonfiscal file name; the constructor sets it to 1.
     */
    private int receiptNumber;
    private String nonfiscalDestinationMask;

    public Generic() {
        super();
        departmentCode = "1";
        receiptNumber = 1;
    }

    @Override
    public final void onReset() {
        // The expression evaluates to the string "15", which is enqueued as is.
        printingThread.enqueue(",".replaceAll(",", "15"));
    }

    @Override
    public final void onReady() {

    }

    @Override
    public final void onAmount(double amount) {

    }

    @Override
    public final void loadConfig(final Properties props) {
        super.loadConfig(props);
        nonfiscalDestinationMask = props.getProperty("nonfiscalReceiptDestinationMask", directory + File.separator + "Online_nf_%%nrbon%%.txt");
    }

    @Override
    public final void printReceipt(Vector<SaleLine> items, double sumaDeIncasat, Vector<PaymentSummary> paymentSummary, Vector<String> messages,
                             String docId) {
        String receipt = "";

        // round is 10 to the power decimalPlaces; with 2 places it is 100, so a price of 12.345
        // prints as Math.round(1234.5) = 1235.
        long round = 1;
        for (int i = 0; i < decimalPlaces; i++) {
            round *= 10;
        }

        Vector salesLines = new Vector();
        Vector returnLines = new Vector();
        boolean isRetur = false;

        //daca bonul contine produse returnate, le separ de cele vandute
        for (SaleLine saleLine : items) {
            // Only a strictly negative quantity counts as a return; zero-quantity lines are
            // printed as sales.
            if (saleLine.getQuantity() < 0) {
                returnLines.add(saleLine);
                isRetur = true;
            } else {
                salesLines.add(saleLine);
            }
        }

        for (SaleLine saleLine : (Vector<SaleLine>) salesLines) {
            SaleLine sl = saleLine;
            String product = sl.getProduct();
            double quantity = sl.getQuantity();
            double price = sl.getPpuOriginal();
            double priceDiscounted = sl.getPpuDupaDiscount();

            // When the receipt has any return, sold lines use the discounted price, so price
            // equals priceDiscounted and no type 7 discount record follows.
            if (isRetur) {
                price = priceDiscounted;
            }

            long toPrintPrice = Math.round(round * price);
            // Quantity always has five implied decimals: 1.5 is sent as 150000.
            long quantityScaled = Math.round(quantity * 100000d);

            String tax = departmentCode + "";
            if (Validator.isNotBlank(sl.getCodTva())) {
                tax = sl.getCodTva() + "";
            }
            product = StringHelper.pad(18, product, ' ', false);

            // Record layout: 1;name;1;tax;scaled price;scaled quantity.
            String s = 1 + ";" + product + ";" + 1 + ";" + tax + ";" + toPrintPrice + ";" + quantityScaled;

            receipt += s;
            receipt += "\n";

            /** adaug discount? */
            if (price != priceDiscounted) {

                long priceFinal1 = Math.round(round * price);
                long priceFinal2 = Math.round(round * priceDiscounted);
                long pretDiscount = 0;
                String plus = "1";

                // plus is "1" for a reduction and "0" for an increase, and the amount is always
                // the positive difference of the scaled prices: 10.00 against 8.50 at round 100
                // gives 150.
                if (price > priceDiscounted) {
                    plus = "1";
                    pretDiscount = priceFinal1 - priceFinal2;
                } else {
                    plus = "0";
                    pretDiscount = priceFinal2 - priceFinal1;
                }

                s = 7 + ";" + plus + ";" + 0 + ";" + 1 + ";" + 0 + ";" + (pretDiscount) + ";1";
                receipt += s;
                receipt += "\n";
            }

            // Sum of pending return value matched against this sold line; later return lines
            // are matched only while this line still has some left.
            double faraStorno = 0;
            // Worked cases: sold pending 30 and return 10 leave the sold line at 20, clear the
            // return, add 10 and move on; sold 10 and return 30 leave the return at 20, add 10 and
            // stop. In the equal and the smaller case the sold line's own pending value is left as
            // is.
            for (SaleLine saleLine2 : (Vector<SaleLine>) returnLines) {
                SaleLine sl2 = saleLine2;
                // Returns already used up by earlier sold lines are skipped.
                if (sl2.getReturPending() <= 0) {
                    continue;
                }

                double pendingValue = sl.getReturPending();
                double returnValue = sl2.getReturPending();
                // Equal pending values clear the return line and stop the matching.
                if (pendingValue == returnValue) { // storneaza complet
                    sl2.setReturPending(0d);
                    faraStorno += returnValue;
                    break;
                } else if (pendingValue > returnValue) { // storneaza
                    sl.setReturPending(pendingValue - returnValue);
                    sl2.setReturPending(0d);
                    faraStorno += returnValue;
                } else if (pendingValue < returnValue) { // storneaza partial
                    sl2.setReturPending(returnValue - pendingValue);
                    faraStorno += pendingValue;
                    break;
                }
            }

            if (faraStorno > 0) {
                // The matched return value is scaled by round and sent as a reduction line.
                s = 7 + ";" + 1 + ";" + 0 + ";" + 1 + ";" + 0 + ";" + Math.round(faraStorno * round) + ";1";
                receipt += s;
                receipt += "\n";
            }
        }

        // Each message is upper-cased, a blank one becomes "*", and the text is cut into
        // 20-character chunks, each padded to 32 and prefixed "2;"; a 45-character message gives
        // three records (20, 20 and 5 characters).
        for (int i = 0; i < messages.size(); i++) {
            String s = ((String) messages.elementAt(i)).toUpperCase();

            if (!Validator.isNotBlank(s)) {
                s = "*";
            }
            //line length
            int d = 20;

            for (int q = 0; q < s.length(); ) {
                int toGet = q + d;

                if (toGet > s.length()) {
                    toGet = s.length();
                }

                String s1 = s.substring(q, toGet);

                s1 = StringHelper.pad(32, s1, ' ', false);

                String comment = 2 + ";" + s1;

                receipt += comment;
                receipt += "\n";

                q += d;
            }
        }


        // With no payments listed, one type 5 record carries the full amount with payment field 1
        // and no trailing semicolon.
        if (paymentSummary.size() == 0) {
            long suma = Math.round(sumaDeIncasat * round);
            receipt += 5 + ";" + suma + ";" + 1 + ";" + 1 + ";" + 0 + '\n';
        } else {
            double totalDeIncasat = 0;
            for (Iterator i = paymentSummary.iterator(); i.hasNext(); ) {
                PaymentSummary summary = (PaymentSummary) i.next();
                long suma = Math.round(summary.total * round);
                // Each listed payment becomes one type 5 record with its own type code and a
                // trailing semicolon.
                String plati = 5 + ";" + suma + ";" + summary.paymentType + ";" + 1 + ";" + 0 + ";" + '\n';
                receipt += plati;

                totalDeIncasat += summary.total;
            }

            if (totalDeIncasat < sumaDeIncasat) {
                // Only an uncovered remainder is added, as cash: 50 due and 30 paid at round 100
                // gives 2000.
                long suma = Math.round(round * (sumaDeIncasat - totalDeIncasat));
                String cash = 5 + ";" + suma + ";" + paymentTypes.get("CASH") + ";" + 1 + ";" + 0 + ";" + '\n';
                receipt += cash;
            }
        }

        // The whole receipt is queued as one string, after every record has been appended.
        printingThread.enqueue(receipt);
    }

    @Override
    public final void onMessage(final String filePath) {

        final File f = new File(filePath);
        String fisName = nonfiscalDestinationMask;

        // Only the "%%nrbon" text is replaced by the receipt number; the rest of the mask is kept.
        fisName = fisName.replaceAll("%%nrbon", (receiptNumber) + "");

        final File f2 = new File(fisName);

        int tries = 10;
        boolean moved = false;

        // Each attempt is followed by a 300 ms sleep unless it succeeds, so ten failures wait
        // about 3 seconds in total; an interrupt is ignored and the loop continues.
        while (moved == false && tries > 0) {
            moved = f.renameTo(f2);
            tries--;

            if (moved == true) {
                break;
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }

        // A move that still fails is only logged; the caller gets no exception or result.
        if (moved == false) {
            AppLogger.severe(this, "EROARE LA MUTARE FISIER !");
        }
    }
}
