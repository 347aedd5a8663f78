/*
 * Accepts only directories whose name matches the given pattern and differs from the given date
 * string, so the current day's directory is never selected.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

final class LogFileFilter2
        implements FileFilter {
    private Pattern pattern;
    private String todayDate;

    LogFileFilter2(final Pattern pattern, final String todayDate) {
        this.pattern = pattern;
        this.todayDate = todayDate;
    }

    @Override
    public final boolean accept(final File file) {
        return file.isDirectory() && this.pattern.matcher(file.getName()).matches() && !file.getName().equals(this.todayDate);
    }
}
