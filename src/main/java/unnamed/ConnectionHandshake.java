/*
 * Contract for a check run over a connection's reader and writer, returning whether it succeeded.
 */
package unnamed;

public interface ConnectionHandshake {
    public boolean handshake(SerialReader input, PortWriter wr);
}
