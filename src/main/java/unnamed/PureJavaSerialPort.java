/*
 * Adapts a purejavacomm SerialPort to SerialPortAdapter. setPort must supply the port first, since
 * every other method uses it. The library's UnsupportedCommOperationException is wrapped in a
 * PortException and thrown through Lombok's @SneakyThrows, because the interface signatures
 * declare no checked exceptions.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

public final class PureJavaSerialPort implements SerialPortAdapter {

	private SerialPort port;

	/**
	 * Prints the port settings and modem lines to standard output; it falls back to timeout and
	 * baud rate when the line queries throw.
	 */
	private void logState(String msg) {
		try {
			System.out.println(msg + " RecvTimeout " + port.getReceiveTimeout() + " FLOW " + port.getFlowControlMode() + " baudrate " + port.getBaudRate() + " databits " + port.getDataBits() + " parity " + port.getParity() + " RTS " + port.isRTS() + " CTS " + port.isCTS() + " CD " + port.isCD() + " DSR " + port.isDSR() + " DTR " + port.isDTR() + " RI " + port.isRI());
		} catch (RuntimeException noModemLines) {
			// a port without modem lines (a pseudo-terminal) cannot report them; the state line is only a log
			System.out.println(msg + " RecvTimeout " + port.getReceiveTimeout() + " baudrate " + port.getBaudRate());
		}
	}

	@SneakyThrows
	public final void setReceiveTimeout(int timeout) {
		try {
			
			// Logs the port state before and after, so a timeout change shows on the console.
			logState("Enable receive timeout BEFORE ");
			port.enableReceiveTimeout(timeout);
			logState("Enable receive timeout AFTER ");
			
		} catch (UnsupportedCommOperationException e) {
			// The cause goes into the pure-Java slot, which getMessage reports when no RXTX cause
			// is set.
			PortException portException = new PortException();
			portException.setPureJavaUnsupportedException(e);
			throw portException;
		}
	}

	public final void close() {
		port.close();
	}

	public final void setRts(boolean value) {
		try {
			port.setRTS(value);
		} catch (RuntimeException noModemLines) {
			// a port without modem lines (a pseudo-terminal) refuses RTS; it can still carry data
		}
	}

	@SneakyThrows
	public final void setParams(int rate, int dataBits, int stopBits, int parity) {
		try {
			port.setSerialPortParams(rate, dataBits, stopBits, parity);
		} catch (purejavacomm.UnsupportedCommOperationException e) {
			PortException portException = new PortException();
			portException.setPureJavaUnsupportedException(e);
			throw portException;
		}
	}

	@SneakyThrows
	public final InputStream getInputStream() {return new BufferedInputStream(port.getInputStream());}

	@SneakyThrows
	public final OutputStream getOutputStream() {return port.getOutputStream();}

	public final void setPort(Object port) {
		this.port = (SerialPort) port;
	}


}
