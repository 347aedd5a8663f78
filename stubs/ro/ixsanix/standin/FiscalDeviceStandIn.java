// Stand-in for a fiscal device (cash register) on a TCP port of 127.0.0.1; not the real thing. It speaks one
// protocol family, chosen by name, answers every request with all-clear status and keeps its own counters
// (receipts, Z reports, cash). Bridge it to a pseudo-terminal with socat to serve the serial path.
//   java -cp $CP ro.ixsanix.standin.FiscalDeviceStandIn gen4 <port>     (port 0 = a free port; the port is printed)
package ro.ixsanix.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FiscalDeviceStandIn implements AutoCloseable {

    private final ServerSocket server;
    private final DeviceProtocol device;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** The protocol families the stand-in speaks: one case each. */
    static DeviceProtocol create(String protocol) {
        switch (protocol.toLowerCase()) {
            case "gen4":
                return new Gen4Device();
            case "gen3": return new Gen3Device();
            case "gen1": return new Gen1Device();
            case "aclas": return new AclasDevice();
            case "incotex": return new IncotexDevice();
            case "mercury": return new MercuryDevice();
            case "optimus": return new OptimusDevice();
            default:
                throw new IllegalArgumentException("unknown protocol " + protocol);
        }
    }

    public FiscalDeviceStandIn(String protocol, int port) throws IOException {
        this.device = create(protocol);
        this.server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "fiscal-device-standin-" + protocol);
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Requests received so far, as "<command> <data>", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> {
                    try (Socket c = s) {
                        device.serve(c.getInputStream(), c.getOutputStream(), requests);
                    } catch (IOException e) {
                        // peer gone
                    }
                }, "fiscal-device-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: FiscalDeviceStandIn <protocol: gen4> <port>");
            System.exit(2);
        }
        FiscalDeviceStandIn standIn = new FiscalDeviceStandIn(args[0], Integer.parseInt(args[1]));
        System.out.println("fiscal device stand-in (" + args[0] + ") listening on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }
}
