package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;

/**
 * A very simple task capable to copy data from an incoming input stream to an output stream
 * until the input has no more data.<br>
 *
 */

public final class StreamCopyTask implements Callable {

    /**
     * Buffer is supplied by the caller, which sets the chunk size of each write.
     */
    private BufferedInputStream input;
    private byte[] buffer;
    private ObjectOutputStream output;

    public StreamCopyTask(BufferedInputStream inputStream, byte[] buffer, ObjectOutputStream outputStream) {
        this.input = inputStream;
        this.buffer = buffer;
        this.output = outputStream;
    }

    @Override
    public final Object call() throws IOException {

        int n = 0;

        // Stops on end of stream and also on a zero-length read, which only happens with an empty
        // buffer.
        while ( (n = input.read(buffer, 0, buffer.length)) > 0 ) {
            output.write(buffer, 0, n );
            // Flushed per chunk so the receiver sees data as it arrives rather than at the end.
            output.flush();
        }

        return null;

    }

}
