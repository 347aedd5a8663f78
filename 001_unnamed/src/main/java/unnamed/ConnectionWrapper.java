package unnamed;

public final class ConnectionWrapper {
	private SerialPortConnection owner;
	/**
	 * Both methods log the raw data before handing it to the owner's ECR thread; trySend reports
	 * whether the write was accepted.
	 */
	public final void send(String data) {
		AppLogger.verbose(this,data);
		owner.ecrThread.write(data);
	}
	public final boolean trySend(String data) {
		AppLogger.verbose(this,data);
		return owner.ecrThread.tryWrite(data);
	}
	ConnectionWrapper(SerialPortConnection owner) {
		this.owner = owner;
	}
}
