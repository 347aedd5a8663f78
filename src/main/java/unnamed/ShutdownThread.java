/*
 * JVM shutdown hook that sends a probe through the connector that registered it.
 */
package unnamed;

final class ShutdownThread extends Thread {

	private DudeConnector connector;
	
	ShutdownThread(final DudeConnector connector) {
		super();
		this.connector = connector;
	}
	

	public final void run() {
		connector.sendProbe();
	}
	
	
}
