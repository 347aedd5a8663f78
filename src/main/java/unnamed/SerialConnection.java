/*
 * Holds one open serial port, its streams, and the reader and writer a factory built for it. close
 * tears all of it down using the reader's lock.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import purejavacomm.SerialPort;

public final class SerialConnection {

    SerialConfig config;

    private InputStream inputStream;
    private OutputStream outputStream;
    private SerialPort port;

    PortWriter writer;
    SerialReader reader;

    public SerialConnection(InputStream inputStream, OutputStream outputStream, SerialPort port, SerialConfig config, SerialStreamFactory streamFactory) {

        // These four are required. streamFactory may be null, which leaves writer and reader null.
        if (inputStream == null || outputStream == null || port == null || config == null)
            throw new NullPointerException();

        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.port = port;

        this.config = config;

        if (streamFactory != null) {
            this.writer = streamFactory.createWriter(port, outputStream);
            this.reader = streamFactory.createReader(port, inputStream);
        }
    }

    public final synchronized void close() {
        ReentrantLock portLock = null;
        if (this.reader != null) {
            // Set first so that a reader waiting for the lock sees the close and throws instead of
            // reading.
            this.reader.closed = true;
            portLock = this.reader.getLock();
            this.reader = null;
        }

        if (this.writer != null) this.writer = null;

        // The reader's lock, if there was a reader, is passed to closePort, and the fields are
        // cleared afterwards. Synchronization keeps concurrent closes from overlapping.
        SerialPortDetector.closePort(inputStream, outputStream, port, portLock);

        this.inputStream = null;
        this.outputStream = null;
        this.port = null;
    }
}
