/*
 * Common interface over the RXTX and purejavacomm ports, letting readers set timeouts, line
 * parameters and RTS and get streams the same way.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface SerialPortAdapter {

	public void setReceiveTimeout(int timeout);

	public void close();

	public void setRts(boolean value);

	public void setParams(int baudRate, int dataBits, int stopBits, int noparity);

	public InputStream getInputStream();

	public OutputStream getOutputStream();

	public void setPort(Object port);

}
