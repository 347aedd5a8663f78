/*
 * Checked exception that carries an unsupported-operation error from either the RXTX or the
 * purejavacomm library and borrows its message and stack trace.
 */
package unnamed;

import gnu.io.UnsupportedCommOperationException;

public final class PortException extends Exception {

	private UnsupportedCommOperationException rxtxUnsupportedException;
	private purejavacomm.UnsupportedCommOperationException pureJavaUnsupportedException;


	public final void setPureJavaUnsupportedException(purejavacomm.UnsupportedCommOperationException pureJavaUnsupportedException) {
		this.pureJavaUnsupportedException = pureJavaUnsupportedException;
	}

	public final void setRxtxUnsupportedException(UnsupportedCommOperationException rxtxUnsupportedException) {
		this.rxtxUnsupportedException = rxtxUnsupportedException;
	}

	/**
	 * The RXTX cause wins when both are set; otherwise the purejavacomm one is used.
	 */
	public final String getMessage() {
		if (rxtxUnsupportedException != null) 
			return rxtxUnsupportedException.getMessage();
		else
			return pureJavaUnsupportedException.getMessage();
	}

	/**
	 * Prints the wrapped cause's trace, not the trace of this exception.
	 */
	public final void printStackTrace() {
		if (rxtxUnsupportedException != null)
			rxtxUnsupportedException.printStackTrace();
		else
			pureJavaUnsupportedException.printStackTrace();
	}

}
