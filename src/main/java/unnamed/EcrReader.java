/*
 * Base class for serial readers: it owns the frame and read buffers, the stream and the port, and
 * routes log output. Subclasses parse bytes in processData and queue replies for receive.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class EcrReader {

	/**
	 * buffer holds one frame across reads; readBuffer takes each raw read.
	 */
	protected byte buffer[] = new byte[8192];
	protected byte readBuffer[] = new byte[4096];
	protected int bufferLength = 0;
	protected InputStream input;
	protected SerialPortAdapter port;

	EcrLogger errorListener;

	protected StreamHolder handler;

	public EcrReader(InputStream input, SerialPortAdapter port) {
		new Crc16();
		this.input = input;
		this.port = port;
	}

	/**
	 * Routes to errorListener when one is set, otherwise to the global AppLogger.
	 */
	public final void log(String msg) {
		if (errorListener == null)
			AppLogger.verbose(this, msg);
		else
			errorListener.logInfo(this, msg);
	}

	/**
	 * Without an errorListener only e.toString() is kept, not the stack trace.
	 */
	public final void logError(Exception e) {
		if (errorListener == null)
			AppLogger.error(this, e.toString());
		else
			errorListener.logException(this, e);
	}

	protected abstract void processData(byte[] readBuffer, int bytesRead);

	protected void handleEvent(AckCode event) {}

	public abstract ArrivedMessage receive(int receiveTimeout) throws IOException;

	public final void setHandler(StreamHolder handler) {
		this.handler = handler;
	}

	public abstract void clear();

	public abstract int pendingCount();
}
