/*
 * Holds one receipt file with the name parts that listReceipts parses for grouping and archiving.
 */
package unnamed;

import java.io.File;

final class LogFile {

	LogFile() {
	}

	File file;
	String dataAll, nrBon, nrZ, data;

	@Override
	public final String toString() {
		return "LogFile{source='" + file + '\'' + ", dataAll='" + dataAll + '\'' + ", data='" + data + '\'' + ", nrZ='" + nrZ + '\'' + ", nrBon='" + nrBon + '\'' + '}';
	}
}
