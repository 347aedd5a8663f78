/*
 * Writes byte arrays to a stream and sends log output to a Validator listener, or to AppLogger
 * when no listener is set.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class PortWriter {
    private OutputStream out;
    public Validator listener;

    public PortWriter (OutputStream stream) {
        // Checked at construction, so write never needs to test out for null.
        if (stream == null) {
            throw new NullPointerException();
        }

        out = stream;
    }

    public final synchronized boolean write(byte[] buffer) {
        boolean isMessageSent = false;
        try {
            if (buffer != null) {
                out.write(buffer);
                log(new StringBuilder("writing: ")
                        .append(ByteUtil.toHexString(buffer))
                        .append(", string = ").append(new String(buffer))
                        .toString());
            }
            // The flush runs even for a null buffer, so write(null) only flushes and still returns
            // true. An IOException gives false.
            out.flush();
            isMessageSent = true;
        }
        catch (IOException e) {
            if (listener == null) {
                AppLogger.warning(this, new StringBuilder("Exception: ")
                    .append(e.getMessage()).toString());
            }
            else {
                listener.logException(e);
            }
        }

        return isMessageSent;
    }

    public void log(String msg) {
        if (listener == null) {
            AppLogger.warning(this, msg);
        }
        else {
            listener.print(msg);
        }
    }
}
