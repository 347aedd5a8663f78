/*
 * Parses one reply in a file download into an error code and a stage-specific payload.
 */
package unnamed;

/**
 * Download status
 */
public final class DownloadStatus extends BaseResponse {
	
	public DownloadStage stage;
	
	public String errCode;
	
	public String filename;
	
	public int filesize;
	
	public String contents;

	/**
	 * The first field is always the error code. One field means INIT, three mean HEADER with name
	 * and size, and two mean DOWNLOAD with contents. Any other count leaves stage null.
	 */
	public DownloadStatus(String[] data) {
		super();
		int idx = 0;
		if (data.length > 0) {
			this.errCode = data[idx++];
			if (data.length == 1) {
				this.stage = DownloadStage.INIT;
			} else if (data.length == 3) {
				// parseInt throws NumberFormatException if the size field is not an integer.
				this.filesize = Integer.parseInt(data[2]);
				this.filename = data[1];
				this.stage = DownloadStage.HEADER;
			} else if (data.length == 2) {
				this.stage = DownloadStage.DOWNLOAD;
				this.contents = data[idx++];
			}
		}
	}
	
	public final String toString() {
		String rv = "[Stage : "+stage+" errCode : "+errCode+" filename : "+filename+" filesize : "+filesize+" contents "+contents+" ]";
		return rv;
	}
}
