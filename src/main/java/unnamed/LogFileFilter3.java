/*
 * Accepts only existing regular files whose names match LogZipper.LOG_FILE_PATTERN; null is
 * rejected.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class LogFileFilter3 implements FileFilter {

	public final boolean accept(File pathname) {
		return 	(pathname != null 
				  && pathname.exists()
				  && pathname.isFile()
				  && LogZipper.LOG_FILE_PATTERN.matcher(pathname.getName()).matches());
	}
}
