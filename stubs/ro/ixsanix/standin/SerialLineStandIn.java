// Stand-in for a serial line with a device on it (not real hardware): a pseudo-terminal, linked under /dev, whose
// far end is a device stand-in reached over TCP on 127.0.0.1. The device listens at one speed: bytes cross the line
// only while the program has the port set to that speed (on a real line a mismatched speed carries nothing
// usable). Linux only (posix_openpt through JNA; the pty master reports the speed the program set on its side).
//   java -cp $CP ro.ixsanix.standin.SerialLineStandIn /dev/ttySX <speed> <device tcp port>
package ro.ixsanix.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;

public final class SerialLineStandIn implements AutoCloseable {

    interface LibC extends Library {
        int posix_openpt(int flags);

        int grantpt(int fd);

        int unlockpt(int fd);

        String ptsname(int fd);

        NativeLong read(int fd, byte[] buf, NativeLong count);

        NativeLong write(int fd, byte[] buf, NativeLong count);

        int tcgetattr(int fd, byte[] termios);

        int close(int fd);
    }

    private static final int O_RDWR = 02, O_NOCTTY = 0400, O_NONBLOCK = 04000;
    private static final int CBAUD = 0010017;

    private final LibC c = (LibC) Native.loadLibrary("c", LibC.class);
    private final int master;
    private final File link;
    private final int speedCode;
    private final Socket device;
    private volatile boolean open = true;

    public SerialLineStandIn(File link, int speed, int devicePort) throws IOException {
        this.speedCode = speedCode(speed);
        master = c.posix_openpt(O_RDWR | O_NOCTTY | O_NONBLOCK);
        if (master < 0 || c.grantpt(master) != 0 || c.unlockpt(master) != 0) throw new IOException("no pseudo-terminal");
        this.link = link;
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), Paths.get(c.ptsname(master)));
        device = new Socket("127.0.0.1", devicePort);
        start("line-to-device", this::lineToDevice);
        start("device-to-line", this::deviceToLine);
    }

    /** True while the program's side of the line is set to the device's speed. */
    private boolean speedMatches() {
        byte[] t = new byte[64];
        if (c.tcgetattr(master, t) != 0) return false;
        int cflag = (t[8] & 0xFF) | (t[9] & 0xFF) << 8 | (t[10] & 0xFF) << 16 | (t[11] & 0xFF) << 24;
        return (cflag & CBAUD) == speedCode;
    }

    private void lineToDevice() {
        byte[] buf = new byte[1024];
        try (OutputStream out = device.getOutputStream()) {
            while (open) {
                int n = c.read(master, buf, new NativeLong(buf.length)).intValue();
                if (n > 0) {
                    if (speedMatches()) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } else {
                    Thread.sleep(5); // nothing yet, or the program has the port closed
                }
            }
        } catch (IOException | InterruptedException e) {
            // line closed
        }
    }

    private void deviceToLine() {
        byte[] buf = new byte[1024];
        try (InputStream in = device.getInputStream()) {
            for (int n; open && (n = in.read(buf)) > 0; ) {
                if (!speedMatches()) continue;
                for (int off = 0; off < n; ) {
                    int w = c.write(master, java.util.Arrays.copyOfRange(buf, off, n), new NativeLong(n - off)).intValue();
                    if (w > 0) off += w;
                    else Thread.sleep(5);
                }
            }
        } catch (IOException | InterruptedException e) {
            // line closed
        }
    }

    private static void start(String name, Runnable r) {
        Thread t = new Thread(r, "serial-line-standin-" + name);
        t.setDaemon(true);
        t.start();
    }

    /** The termios speed code (Linux) of a baud rate. */
    private static int speedCode(int speed) {
        switch (speed) {
            case 1200: return 0000011;
            case 2400: return 0000013;
            case 4800: return 0000014;
            case 9600: return 0000015;
            case 19200: return 0000016;
            case 38400: return 0000017;
            case 57600: return 0010001;
            case 115200: return 0010002;
            default: throw new IllegalArgumentException("speed " + speed);
        }
    }

    @Override
    public void close() throws IOException {
        open = false;
        device.close();
        c.close(master);
        Files.deleteIfExists(link.toPath());
    }

    public static void main(String[] args) throws Exception {
        new SerialLineStandIn(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("serial line " + args[0] + " at " + args[1] + " -> 127.0.0.1:" + args[2]);
        Thread.currentThread().join();
    }
}
