/*
 * Bundles an open port's input and output streams with its adapter, and builds a ChannelWriter
 * over the output and an AckFramedReader over the input as soon as it is constructed. close passes
 * all three to CashRegisterHelper.closePorts and then drops the references. It is synchronized so
 * two closing threads do not interleave.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class PortConnection {
    private InputStream input;
    private OutputStream output;
    private SerialPortAdapter config;

    ChannelWriter writer;
    EcrReader reader;

    public PortConnection(InputStream input, OutputStream output, SerialPortAdapter config) {
        this.input = input;
        this.output = output;
        this.config = config;
        this.writer = new ChannelWriter(output,(byte)0);
        this.reader = new AckFramedReader(input,config);
    }

    public final synchronized void close() {
        CashRegisterHelper.closePorts(input, output, config);
        // After a close these fields are null, so a second close passes nulls to closePorts;
        // writer and reader stay set.
        input = null;
        output = null;
        config = null;
    }
}
