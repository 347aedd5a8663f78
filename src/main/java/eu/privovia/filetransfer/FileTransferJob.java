package eu.privovia.filetransfer;

/**
 * One file transfer handed to {@link FileTransferClient}: what to do, the server's key of the file,
 * its SHA-1, the local file and who is told how it went.
 */
public class FileTransferJob {

	public enum CommandType {
		UPLOAD_TO_SERVER, DOWNLOAD_FROM_SERVER
	}

	/**
	 * Fields are public and set directly; nothing here checks or defaults them.
	 */
	public CommandType commandType;
	public String remoteFile;
	public String checksum;
	public String localPath;
	public FileTransferStatusListener listener;
}
