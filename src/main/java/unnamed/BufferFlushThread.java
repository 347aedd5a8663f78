/*
 * Thread whose run writes any text held in the given EcrLogger's buffer to AppLogger at severe
 * level, and does nothing when the buffer is empty.
 */
package unnamed;

final class BufferFlushThread extends Thread {
	private EcrLogger logger;
	BufferFlushThread(EcrLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void run () {
		if (logger.buffer.length() > 0)
			AppLogger.severe(this,logger.buffer.toString());
	}
}
