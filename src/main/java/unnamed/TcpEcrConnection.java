/*
 * Connects over TCP instead of a serial line, keeping the stores and handlers set up by
 * `EcrConnection2`. Host and port come from the configured port name split on '='. A previous
 * socket is closed with a 3-second pause before the new one is opened. Reads on the socket time
 * out after 10 seconds. An I/O failure closes the socket and returns false.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public final class TcpEcrConnection extends EcrConnection2 {

    private Socket socket;

    public TcpEcrConnection(SerialPortSettings config, ReceiptWriter receiptWriter, int ecrId) {
        super(config, receiptWriter, ecrId);
    }

    @Override
    public final boolean connect() {
        try {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                }
            }
            socket = null;
            String host = null;
            // port name format: <prefix>=<host>=<port>
            Vector vect;
            // For a name "P=host=4999" the fields are "P", "host" and "4999", giving host "host"
            // and port 4999. Fields after the third are ignored. Fewer than three fields, a blank
            // host or a non-integer port logs a severe message and calls `StringHelper.exit()`.
            if ((vect = StringHelper.split(config.getName(), '=')).size() < 3
                    || !Validator.isNotBlank((String) vect.get(1))
                    || !Validator.isInteger((String) vect.get(2))) {
                AppLogger.severe(this, "Configurare incorecta . Eroare fatala!!");
                StringHelper.exit();
            }
            host = (String) vect.get(1);
            // A port outside 0 to 65535 makes `InetSocketAddress` throw
            // `IllegalArgumentException`, which the IOException catch does not handle.
            int port = Integer.parseInt(((String) vect.get(2)));
            socket = new Socket();
            InetSocketAddress endpoint = new InetSocketAddress(host, port);
            socket.connect(endpoint);
            // The timeout applies to reads after the connect; a read waiting longer than 10 s
            // throws `SocketTimeoutException`.
            socket.setSoTimeout(10000);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            return true;
        } catch (IOException ex) {
            // An unknown host also arrives here, because `UnknownHostException` is an
            // `IOException`.
            AppLogger.logException(this, ex);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ioex) {
                }
            }
        }
        return false;
    }
}
