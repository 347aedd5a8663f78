/*
 * Runs once in the background for a FileLogger. After a five-second pause it selects the
 * subdirectories of the logger's directory that are named as four, two and two digits joined by
 * hyphens, other than today's date string. It zips each one into a sibling .zip file and deletes
 * the directory only when zipping succeeded.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Thread in charge with zipping and deleting the log directories of previous days.
 */
final class LogCleanerThread
        extends Thread {
    private FileLogger logger;

    LogCleanerThread(final FileLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void run() {
        SerialPortDetector.sleep(5000);      // 5 secs

        final Pattern        logFilePattern = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}$");
        final String         today          = DateFormats2.isoDateFormat.format(new Date());
        final LogFileFilter2 fileFilter     = new LogFileFilter2(logFilePattern, today);

        File logDirectory = new File(this.logger.directory);
        // A missing or non-directory log path ends the thread with no work, before listFiles could
        // return null.
        if (!logDirectory.exists() || !logDirectory.isDirectory()) {
            return;
        }

        final File[] filesToDelete = logDirectory.listFiles(fileFilter);
        for (int i = 0; i < filesToDelete.length; i++) {
            File directory = filesToDelete[i];

            try {
                EcrHelper.zipDirectory(directory.getAbsolutePath(), directory.getAbsolutePath() + ".zip");
            } catch (IOException e) {
                // delete zip in case of a failure
                FileUtil.deleteRecursive(new File(directory.getAbsolutePath() + ".zip"));
                // On a failed zip the partial archive is removed and the source directory is left
                // in place.
                continue;
            }
            FileUtil.deleteRecursive(directory);
        }
    }
}
