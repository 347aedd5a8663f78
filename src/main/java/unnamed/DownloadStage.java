/*
 * Download phases, chosen by DownloadStatus from how many reply fields arrive.
 */
package unnamed;

public enum DownloadStage {
	INIT,
	HEADER,
	DOWNLOAD
}
