/*
 * Base for readers of a serial input stream. Subclasses implement readResponse, and stream access
 * is guarded by one fair lock that SerialConnection also passes on when closing. The closed flag
 * is set from outside to stop further reads.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import purejavacomm.SerialPort;

public abstract class SerialReader {

    protected InputStream input;
    boolean closed = false;
    public Validator logger;
    /**
     * Fair, so waiting threads get the lock in arrival order.
     */
    protected final ReentrantLock lock = new ReentrantLock(true);

    public SerialReader(InputStream input, SerialPort port) {
        // The port is only checked for null; it is not kept.
        if (input == null || port == null) throw new NullPointerException();
        this.input = input;
    }

    public abstract Object readResponse(int timeoutMs) throws IOException;

    public final void logMessage(String message) {
        if (logger == null)
            AppLogger.warning(this, message);
        else
            logger.print(message);
    }

    public final ReentrantLock getLock() {
        return lock;
    }

    public void clearInput() {
        // Skips whatever input is already available, holding the lock so it cannot interleave with
        // a read. Nothing is done once the reader is closed, and I/O errors are logged rather than
        // thrown.
        lock.lock();
        try {
            if (!closed) {
                int dataInBuffer = input.available();
                if (dataInBuffer > 0)
                    input.skip(dataInBuffer);
            }
        } catch (IOException e) {
            Exception ex = e;
            if (logger == null)
                AppLogger.warning(this, "Exception: " + ex.getMessage());
            else
                logger.logException(ex);
        } finally {
            lock.unlock();
        }
    }
}
