/*
 * Accepts only existing regular files whose names fully match LOG_FILE_PATTERN, so folders and
 * zips are skipped.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class LogFileFilter implements FileFilter {

    public final boolean accept(File file) {
        if (file != null && file.exists() && file.isFile() && CashRegisterHelper.LOG_FILE_PATTERN.matcher(file.getName()).matches())
            return true;
        else
            return false;
    }
}
