/*
 * Adapts a gnu.io RXTX SerialPort to SerialPortAdapter, wrapping unsupported-operation errors in a
 * PortException thrown through @SneakyThrows; setPort must come first. Unlike the purejavacomm
 * adapter, it does not log, lets setRTS failures propagate and returns the port's input stream
 * unbuffered.
 */
package unnamed;

import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public final class RxtxSerialPort implements SerialPortAdapter {

	private SerialPort port;

	@SneakyThrows
	public final void setReceiveTimeout(int timeout) {
		try {
			port.enableReceiveTimeout(timeout);
		} catch (UnsupportedCommOperationException e) {
			// Stored in the RXTX slot, which PortException prefers when reporting.
			PortException portException = new PortException();
			portException.setRxtxUnsupportedException(e);
			throw portException;
		}
	}

	public final void close() {
		port.close();
	}

	public final void setRts(boolean value) {
		port.setRTS(value);
	}

	@SneakyThrows
	public final void setParams(int rate, int dataBits, int stopBits, int parity) {
		try {
			port.setSerialPortParams(rate, dataBits, stopBits, parity);
		} catch (UnsupportedCommOperationException e) {
			PortException portException = new PortException();
			portException.setRxtxUnsupportedException(e);
			throw portException;
		}
	}

	@SneakyThrows
	public final InputStream getInputStream() {return port.getInputStream();}

	@SneakyThrows
	public final OutputStream getOutputStream() {return port.getOutputStream();}

	public final void setPort(Object port) {
		this.port = (SerialPort) port;
	}
}
