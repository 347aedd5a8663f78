package unnamed;

import java.io.File;

/**
 * Value holder for a log entry, with its file, text and id; LogZipper creates one per log file.
 */
final class LogFile2 {
    File source;
    String data;
    String identifier;

    LogFile2() {
    }

    @Override
    public final String toString() {
        return "LogFile{data='" + this.data + '\'' + ", source=" + this.source + ", id='" + this.identifier + '\'' + '}';
    }
}
