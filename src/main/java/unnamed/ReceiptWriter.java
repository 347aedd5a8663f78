/*
 * Passes driver events on to the user and to the receipt listeners held by a `Generic`. Messages
 * become dialogs only while that object's `errorNotifications` flag is set. Sold bons are
 * broadcast to every listener. For each listener, an X or Z report summary is written as a text
 * file into that listener's output directory, the user directory, or both.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import ro.ixsanix.ecr.datecsgen4.Generic;

public final class ReceiptWriter {
    private Generic generic;

    public final void logMessage(String s) {
        // With notifications off the message is dropped without any dialog.
        if (generic.errorNotifications) {
            EcrHelper.showMessageFrame(AppWindow.mainFrame, s, UiMessages.attention);
        }
    }

    public final boolean confirmMessage(String s) {
        // With notifications off no dialog is shown and true is returned, so callers carry on as
        // if the user had confirmed.
        if (generic.errorNotifications) {
            return EcrHelper.confirmDialogFrame(AppWindow.mainFrame, s, UiMessages.confirmation);
        }
        return true;
    }

    public final void notifyBonSold(int n, int n2, String s, boolean bl) {
        // Every listener receives the same four values in the same order.
        for (ReceiptLogger2 t : generic.listeners) {
            BonStatus bonStatus = BonStatus.BON_SELLED_NORMALLY;
            t.writeReceiptLog(n, n2, s, bl);
        }
    }

    /**
     * Listeners are skipped when the report has no number. The file is "X.txt" when `enabled` is
     * true and "Z.txt" otherwise. With the feature on but a `total` present (or no `secondary`),
     * the content stays empty and an empty file is still written.
     */
    public final void writeZReport(TaxRatesResponse2 taxRatesResponse2) {
        TaxRatesResponse2 dr2 = taxRatesResponse2;
        for (ReceiptLogger2 receiptLogger2 : generic.listeners) {
            if (dr2.number == null) continue;
            String string = dr2.enabled ? "X" : "Z";
            String string2 = "";
            if (LicenseManager.getInstance().hasFeature(FeatureFlag.valoareZCurentEnabled)) {
                // Details are built only when `total` is null and `secondary` is non-null.
                if (!(dr2.total != null || dr2.secondary == null)) {
                    // Date and time come from each listener's own formats, taken when the file is
                    // written.
                    String string3 = receiptLogger2.dateFormat.format(new Date());
                    String string4 = receiptLogger2.timeFormat.format(new Date());
                    string2 = string2 + "zNo=" + dr2.number + "\r\n";
                    string2 = string2 + "Date=" + string3 + "\r\n";
                    string2 = string2 + "Time=" + string4 + "\r\n";
                    string2 = string2 + "InvoiceSumm=" + NumberFormatUtils.formatInteger(dr2.secondary) + "\r\n";
                    string2 = string2 + "InvoiceVAT=" + NumberFormatUtils.formatInteger(dr2.fee) + "\r\n";
                    FiscalPrinterDriver2 fiscalPrinterDriver = FiscalPrinterDriver2.getInstance();
                    Map map = fiscalPrinterDriver.tvaCodeToRate;
                    // Without a code-to-rate map no per-rate lines are added; the exempt total is
                    // still written.
                    if (map != null) {
                        Map<Character, Double> map2 = dr2.rates;
                        for (Character c : map2.keySet()) {
                            // tax group letters A, B, C... map to VAT codes 1, 2, 3...
                            Double d = (Double) map.get(c - 65 + 1);
                            if (d == null) continue;
                            string2 = string2 + "TotalSummVAT_" + NumberFormatUtils.formatInteger(d) + "=" + NumberFormatUtils.formatInteger((Double) map2.get(c)) + "\r\n";
                        }
                    }
                    string2 = string2 + "TotalSummVAT_Extempt=" + NumberFormatUtils.formatInteger(dr2.reserved) + "\r\n";
                }
            } else {
                // Without the feature the file holds this notice instead of figures.
                string2 = "Nu aveti acces la aceasta functie. Achizitionati un pachet superior";
            }
            // A write failure is logged, and the loop still goes on to the user-directory copy and
            // the next listener.
            if (receiptLogger2.pathOutputEnabled) {
                try {
                    FileUtil.writeFile(receiptLogger2.outputDir.getAbsolutePath() + File.separator + string + ".txt", string2);
                } catch (IOException iOException) {
                    AppLogger.logException(FiscalPrinterDriver2.class.getName(), iOException);
                }
            }
            if (!receiptLogger2.nameOutputEnabled) continue;
            String string5 = FileUtil.getUserDir() + File.separator + string + ".txt";
            try {
                FileUtil.writeFile(string5, string2);
                continue;
            } catch (IOException iOException) {
                AppLogger.logException((Object)receiptLogger2, iOException);
                continue;
            }
        }
    }

    public ReceiptWriter(Generic generic) {

        this.generic = generic;
    }
}
