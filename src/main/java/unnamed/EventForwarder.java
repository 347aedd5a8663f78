/*
 * Relays printer events from a SerialConnection2 to its feedback store, its EcrCallback and the
 * FiscalPrinterDriver2 singleton; several events are ignored. Document numbers and item lines are
 * each recorded as a Bon keyed by order key and then reported through onItemSold. For whole
 * documents the quantity is -1. Status checks and errors go to the callback, so checkStatus
 * answers with the callback's confirm result.
 */
package unnamed;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;

import java.text.ParseException;
import java.util.Date;

final class EventForwarder implements PrinterListener {

    private SerialConnection2 connection;

    EventForwarder(SerialConnection2 connection) {
        this.connection = connection;
    }

    @Override
    public final void onCommandSent(DailyStatusResponse response) {
    }

    @Override
    public final void onResult(TaxRatesResponse2 response) {
    }

    @Override
    public final void onReceipt(DateResponse response) {
        // Keeps only the digits of dayMonth, so "12-34" becomes "1234" before it is stored with
        // setCif.
        String rawValue = response.dayMonth;
        rawValue = rawValue.replaceAll("[^\\d]", ""); // only digits
        FiscalPrinterDriver2.getInstance().setCif(rawValue);
    }

    @Override
    public final void onDocument(IntResponse response, String orderKey, boolean cached) {
        System.out.println("primit " + response.number + " for orderkey : " + orderKey);
        Bon bon = new Bon(orderKey, String.valueOf(response.number));
        connection.feedbackStore.add(bon);
        connection.callback.onItemSold(response.number, -1, orderKey, cached);
    }

    @Override
    public final void onItemLine(String orderKey, int index, int quantity, boolean cached) {
        System.out.println("primit " + index + " for orderkey : " + orderKey);
        Bon bon = new Bon(orderKey, String.valueOf(index));
        connection.feedbackStore.add(bon);
        connection.callback.onItemSold(index, quantity, orderKey, cached);
    }

    @Override
    public final void onReport(DateTimeResponse response) {
        Date date;
        try {
            // Joins date and time with a space to parse them with FiscalPrinterThread.DATE_FORMAT.
            // When parsing fails, the stack trace is printed and checkClock is skipped.
            date = FiscalPrinterThread.DATE_FORMAT.parse(response.date + " " + response.time);
            FiscalPrinterDriver2.getInstance().checkClock(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void printLine(String line) {
        AppLogger.verbose(this, "ECRID " + connection.ecrId + " " + line);
    }

    @Override
    public final boolean checkStatus(String details) {
        AppLogger.verbose(this, details);
        return connection.callback.confirm(details);
    }

    @Override
    public final void showError(String message) {
        AppLogger.verbose(this, message);
        connection.callback.displayMessage(message);
    }

    @Override
    public final void onCommandResult(DownloadStatus result, PrinterCommand command) {
    }

    @Override
    public final void onNotification(StatusResponse response) {
    }

    @Override
    public final void onConnectionReset() {
        // Only obtains the driver singleton; nothing on the connection is reset here.
        FiscalPrinterDriver2.getInstance();
        
    }

}
