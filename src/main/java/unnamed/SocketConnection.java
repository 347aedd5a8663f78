/*
 * Replaces the serial port with a TCP socket and keeps the rest of SerialConnection2. portName is
 * read as an '='-separated setting such as "tcp=printer-host=9100", where the second part is the
 * host and the third the port.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * socket management
 */
public final class SocketConnection extends SerialConnection2 {

	private Socket socket;

	public SocketConnection(String portName, EcrCallback callback, int ecrId) {
		super(portName, null, callback, ecrId);
	}

	@Override
	public final boolean connect() {
		try {
			if (socket != null) {
				try {
					socket.close();
				}
				catch (IOException ioe) {
				}
				try {
					Thread.sleep(3000);
				}
				catch (InterruptedException ex) {
				}
			}
			socket = null;
			Vector<String> parts = StringHelper.split(portName, '=');
			if (parts.size() < 3 || !Validator.isNotBlank(parts.get(1)) || !Validator.isInteger(parts.get(2))) {
				AppLogger.severe(this, "Configurare incorecta . Eroare fatala!!");
				StringHelper.exit();
			}

			String ip = parts.get(1);
			int port = Integer.parseInt(parts.get(2));
			socket = new Socket();
			InetSocketAddress endpoint = new InetSocketAddress(ip, port);
			// The connect call has no timeout; the 10000 ms limit set next applies to reads from
			// the socket.
			socket.connect(endpoint);
			socket.setSoTimeout(10000);
			input = socket.getInputStream();
			output = socket.getOutputStream();
			return true;
		}
		catch (IOException ex) {
			AppLogger.logException(this, ex);
			if (socket != null) {
				try {
					socket.close();
				}
				catch (IOException ioe) {
				}
			}
			// Any IOException from connecting or opening the streams closes the new socket and
			// returns false.
			return false;
		}
	}

}
