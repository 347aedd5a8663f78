/*
 * Builds the writer and reader for a newly opened port. SerialConnection asks for the writer
 * first, then the reader.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import purejavacomm.SerialPort;

public interface SerialStreamFactory {
    public abstract PortWriter createWriter(SerialPort port, OutputStream output);

    public abstract SerialReader createReader(SerialPort port, InputStream input);
}
