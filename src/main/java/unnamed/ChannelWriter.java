/*
 * Writes byte commands to an output stream while holding the object's lock, and flushes after each
 * call. Each written array is logged as hex through the attached EcrLogger, or through AppLogger
 * when none is set.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final public class ChannelWriter {

    private OutputStream os;

    EcrLogger listener;

    private ChannelWriter(OutputStream os) {
        this.os= os;
        listener = null;
    }

    public ChannelWriter(OutputStream stream, byte b) {
        this(stream);
    }

    public synchronized final boolean write(byte[] b) {
        try {
            if (b != null) {
                os.write(b);
                String hex = LicenseRequestData.toHex(b);
                String msg3 = "WRITING: [" + hex + "]";
                if (listener == null) {
                    AppLogger.debug(this, msg3);
                } else {
                    listener.logDebug(this, msg3);
                }
            }
            // A null array writes nothing but is still flushed. An IOException from write or flush
            // is logged and reported as false instead of being thrown.
            os.flush();
            return true;
        } catch (IOException ex) {
            String msg2 = ">>>>>>>>>>>>>>>>>>>>> I/O WRITE EXCEPTION <<<<<<<<<<<<<<<<<<<<";
            if (listener == null) {
                AppLogger.error(this, msg2);
            } else {
                listener.logWarn(this, msg2);
            }
            return false;
        }
    }

}
