/*
 * Wraps one upload of a `FileTransferJob` through a `FileTransferClient` as a `Runnable`. Any
 * `Throwable` is printed instead of ending the running thread.
 */
package unnamed;

import eu.privovia.filetransfer.FileTransferClient;
import eu.privovia.filetransfer.FileTransferJob;

public final class FileTransferTask implements Runnable {

    private FileTransferJob job;
    private FileTransferClient client;

    public FileTransferTask(FileTransferClient client, FileTransferJob job) {
        this.client = client;
        this.job = job;
    }

    @Override
    public final void run() {
        try {
            // Everything thrown, errors included, is caught and printed, so whoever runs the task
            // sees no failure.
            FileTransferClient.uploadFile(client, job);
        } catch (Throwable ex) {
            ex.printStackTrace();;
        }
    }
}
