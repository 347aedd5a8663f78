/*
 * Adds nothing to PortWriter; the driver uses it as its serial-port writer.
 */
package unnamed;

import java.io.OutputStream;

public final class CommandWriter extends PortWriter {
	public CommandWriter(OutputStream out) {
		super(out);
	}
}
