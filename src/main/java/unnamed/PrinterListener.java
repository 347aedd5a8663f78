/*
 * Callbacks through which printer code reports text lines, errors, status checks, typed responses,
 * connection resets and the outcome of each command. checkStatus is the only method that returns a
 * value to its caller.
 */
package unnamed;

/**
 * Listener interface for device events
 */
public interface PrinterListener {


    public void printLine(final String msg);

    public void showError(final String msg);

    public boolean checkStatus(final String msg);

    public void onResult(TaxRatesResponse2 resp);

    public void onDocument(final IntResponse resp,
                           final String msg, final boolean result);

    public void onItemLine(final String txt,
                           final int dept, final int qt, final boolean price);

    public void onReceipt(DateResponse resp);

    public void onReport(DateTimeResponse resp);

    public void onCommandSent(final DailyStatusResponse resp);

    public void onNotification(final StatusResponse resp);

    public void onConnectionReset();

    public void onCommandResult(final DownloadStatus status, final PrinterCommand pc);
}
