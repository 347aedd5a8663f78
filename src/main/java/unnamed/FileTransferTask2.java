package unnamed;

import eu.privovia.filetransfer.FileTransferClient;
import eu.privovia.filetransfer.FileTransferJob;

/**
 * Implements the task logic of a filetransfer task. Drills down to
 * synchronous client code
 */
public final class FileTransferTask2 implements Runnable {

    private FileTransferJob job;
    private FileTransferClient client;

    public FileTransferTask2(final FileTransferClient client, final FileTransferJob job) {
        this.client = client;
        this.job = job;
    }

    /**
     * Runs the download synchronously; any Throwable is printed and swallowed so the worker thread
     * survives.
     */
    @Override
    public final void run() {
        try {
            FileTransferClient.downloadFile(client, job);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
