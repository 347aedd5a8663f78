/*
 * Writes through PortWriter unchanged but overrides log with an empty body.
 */
package unnamed;

import java.io.OutputStream;

final class OptimusWriter extends PortWriter {
    OptimusWriter(final OutputStream outputStream) {
        super(outputStream);
    }

    @Override
    public final void log(final String s) {
    }
}
