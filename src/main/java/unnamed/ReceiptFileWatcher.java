/*
 * Polls every 100 ms for a file at a fixed path and calls the listener with that path each time
 * the file exists. The listener is therefore called again on every poll for as long as the file
 * remains.
 */
package unnamed;

import java.io.File;

public final class ReceiptFileWatcher extends Thread {

    private String filePath;
    private long pollIntervalMs = 100l;
    private EcrPrinterBase listener;

    public ReceiptFileWatcher(String filePath, EcrPrinterBase listener) {
        this.filePath = filePath;
        this.listener = listener;
        setName("NonFiscalReceiptPrintingThread");
        // Starts itself once its fields are set.
        start();
    }

    @Override
    public final void run() {
        while (true) {
            try {
                boolean fileExists = new File(filePath).exists();
                if (fileExists) {
                    listener.onMessage(filePath);
                }
                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e1) {
                }
            } catch (Throwable e) {
                // Any error is printed and polling continues. The thread never exits on its own,
                // and interrupts are ignored.
                e.printStackTrace();
            }
        }
    }
}
