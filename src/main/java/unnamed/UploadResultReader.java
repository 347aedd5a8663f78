/*
 * Callable that reads objects from a file-transfer stream until a status Messages value arrives.
 * Each Long progress value read before then is passed to the job's listener together with the
 * local file length. A null read ends the loop with Messages.Timeout, and call returns the final
 * Messages value.
 */
package unnamed;

import eu.privovia.filetransfer.FileTransferClient;
import eu.privovia.filetransfer.FileTransferJob;
import eu.privovia.filetransfer.FileTransferStatusListener;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.Callable;

public final class UploadResultReader implements Callable {
 
	private ObjectInputStream stream;
    private FileTransferJob job;
    private File file;
    private FileTransferClient client;

    public UploadResultReader(FileTransferClient client, ObjectInputStream stream, 
    		FileTransferJob job, File file) {
        this.client = client;
        this.stream = stream;
        this.job = job;
        this.file = file;
    }

    @Override
    public final Object call() throws IOException, ClassNotFoundException{
		FileTransferStatusListener.Messages messages = null;

        // progress values are reported until a status message arrives or reading times out
        while(messages == null) {
            Object received;
            if((received = FileTransferClient.readTransmitted(client, stream)) != null) {
                if(received instanceof FileTransferStatusListener.Messages) {
                    messages = (FileTransferStatusListener.Messages)received;
                } else {
                    // Any object other than Messages is cast to Long, so any other type throws
                    // ClassCastException out of call.
                    long bytesReceived = ((Long)received).longValue();
                    // file.length() is read on each update, so progress is measured against the
                    // file's current size.
                    job.listener.bytesReceived(bytesReceived, file.length());
                }
            }

            if(received == null) {
                messages = FileTransferStatusListener.Messages.Timeout;
                break;
            }
        }

        return messages;
    }
}
