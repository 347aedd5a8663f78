package unnamed;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger capable of logging to a file and archiving old logs.
 */

public final class FileLogger extends Validator {
    String directory;
    Date   date;
    /**
     * buffer where to keep in memory all the logged comments
     */
    private StringBuffer                logBuffer      = new StringBuffer();
    /**
     * This formatter is shared across all instances; SimpleDateFormat is not thread-safe, so
     * concurrent flushes can corrupt file names.
     */
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    public FileLogger(final String directory) {
        this.directory = directory;
        // Each new logger starts a cleaner thread that archives the directories of past days.
        new LogCleanerThread(this).start();
    }

    /**
     * appends a string to the file buffer
     *
     * @param logString the string to append
     */
    @Override
    public final void print(final String logString) {
        // Everything stays in memory until flush2; nothing reaches disk before then.
        this.logBuffer.append(logString);
        this.logBuffer.append("\n");
    }

    /**
     * writes the buffer to a log file in the directory of the day and clears the buffer
     */
    public final void flush2() {
        try {
            // The date field must be set before flushing; it picks both the day directory and the
            // file name, so two flushes with the same date write to the same file.
            File logFileDirectory = new File(this.directory + File.separator + DateFormats2.isoDateFormat.format(this.date));
            logFileDirectory.mkdirs();
            FileUtil.writeFile(logFileDirectory.getAbsolutePath() + File.separator + fileNameFormat.format(this.date) + ".log", this.logBuffer.toString());
        } catch (IOException e) {
            AppLogger.logException(this, e);
        }
        // The buffer is cleared even when the write failed, so those lines are lost.
        this.logBuffer.delete(0, this.logBuffer.length());
    }
}
