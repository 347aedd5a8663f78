package eu.privovia.filetransfer;

/**
 * Told about the progress and the end of a file transfer. The {@link Messages} also travel on the
 * transfer socket as the outcome of a session.
 */
public interface FileTransferStatusListener {

	/**
	 * These also travel on the socket, so both ends must keep the same set of constants.
	 */
	enum Messages {
		Transfer_completed, Checksum_differs, FileNotFound, Timeout
	}

	void bytesReceived(long received, long total);

	void interrupted();

	void completed();

	void error(String message);
}
