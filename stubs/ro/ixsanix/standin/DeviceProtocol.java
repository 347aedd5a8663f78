// Part of the fiscal device stand-in (not a real device): one protocol family the stand-in can speak.
package ro.ixsanix.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface DeviceProtocol {

    /**
     * Serves one connection until the peer closes it. Each request understood is added to requests as
     * "<command> <data>" (the device keeps its counters across connections).
     */
    void serve(InputStream in, OutputStream out, List<String> requests) throws IOException;
}
