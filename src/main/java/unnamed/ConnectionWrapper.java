package unnamed;

public final class ConnectionWrapper {
	private SerialPortConnection owner;
	/**
	 * Both methods log the raw data before handing it to the owner's callback; trySend reports
	 * whether the user accepted.
	 */
	public final void send(String data) {
		AppLogger.verbose(this,data);
		owner.orderLog.displayMessage(data);
	}
	public final boolean trySend(String data) {
		AppLogger.verbose(this,data);
		return owner.orderLog.confirm(data);
	}
	ConnectionWrapper(SerialPortConnection owner) {
		this.owner = owner;
	}
}
