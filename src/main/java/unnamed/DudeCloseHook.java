/*
 * Runs at JVM shutdown and calls the owner's sendProbe to close the DUDE engine.
 */
package unnamed;

final class DudeCloseHook extends Thread {
	private DudeProtocolThread owner;

	DudeCloseHook(DudeProtocolThread owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.sendProbe();
	}
}
