/*
 * Turns raw serial input into a queue of decoded responses. A subclass receives each chunk of
 * bytes through onBytesReceived, decodes it and passes finished objects to enqueue. readResponse
 * pulls bytes on demand until a response is queued or the timeout passes. Reads share the base
 * class lock and closed flag, so a close from another thread is noticed between reads.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import purejavacomm.SerialPort;

public abstract class BufferedSerialReader extends SerialReader {

    /**
     * Reused for every read, so the bytes handed to onBytesReceived are overwritten by the next
     * read.
     */
    private byte[] buffer = new byte[10240];
    private Vector queue = new Vector();

    public BufferedSerialReader(InputStream input, SerialPort port) {
        super(input, port);
        try {
            // The short receive timeout stops each read from blocking for long. This lets the loop
            // in awaitData recheck the deadline and the closed flag about every 5 ms. Any failure
            // here makes construction fail.
            port.enableReceiveTimeout(5); //min perioada de scanare
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Called on the reading thread with the shared buffer and the count of valid bytes from index
     * 0. Decoded results reach readResponse only through enqueue.
     */
    public abstract void onBytesReceived(byte[] buffer, int dataInBuffer);

    private Object awaitData(int timeoutMs) throws IOException {
        Object data = null;
        // With timeoutMs of 0 or less, the queue head (or null) is returned without any read. With
        // 1000, reads repeat until a response is queued or about 1000 ms pass, and then null is
        // returned.
        long timeExpired = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (closed) throw new IOException();
            if (queue.size() > 0) data = queue.remove(0);
            else data = null;
            if ((data != null) || ((timeExpired - System.currentTimeMillis()) <= 0)) {
                return data;
            }
            lock.lock();
            int dataInBuffer;
            try {
                // Checked again under the lock because close marks the reader closed before the
                // port is shut.
                if (closed) throw new IOException();
                dataInBuffer = input.read(buffer);
            } finally {
                lock.unlock();
            }
            // A positive count goes to the subclass. A count of -1 means end of stream; it marks
            // the reader closed, so the next pass throws IOException. A count of 0, from a
            // timed-out read, just loops.
            if (dataInBuffer > 0) {
                onBytesReceived(buffer, dataInBuffer);
            } else if (dataInBuffer == -1) closed = true;
        }
    }

    /**
     * Null is ignored, so within this class a null from readResponse always means no response
     * arrived in time.
     */
    public final void enqueue(Object data) {
        if (data != null) queue.add(data);
    }

    @Override
    public Object readResponse(int timeoutMs) throws IOException {
        return awaitData(timeoutMs);
    }

    @Override
    public void clearInput() {
        super.clearInput();
        // Also drops responses that were decoded but not yet read.
        queue.clear();
    }
}
