/*
 * Runs the updater end to end in a separate JVM whose working directory is a temporary folder.
 * runUpdate serves a one-entry zip from a local HTTP server, writes updater.properties, an old
 * library and a process-id file, and then starts this class's main with version "2.1". The main
 * method drives the window the way a user would and prints the process-id file each time a dialog
 * appears. The tests check the download, the unpacked jar, the single backup, and what happens to
 * the process named in the id file.
 */
package dever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The updater as a user runs it: its window, a version typed, Start pressed, in its own working directory. */
public class UpdaterTest {

    /**
     * Gives each test a new directory, so backups and downloads from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Child process: opens the updater window, types the version, presses Start, closes the final dialog. */
    public static void main(String[] args) throws Exception {
        // The updater runs inside this child JVM; the loop below polls every 100 ms until both
        // controls are found.
        Starter.main(new String[0]);
        JButton start = null;
        JTextField version = null;
        while (start == null || version == null) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                start = (JButton) find(f, JButton.class);
                version = (JTextField) find(f, JTextField.class);
            }
        }
        version.setText(args[0]);
        // One mouse-press event on the button at (1,1) with click count 1 stands in for pressing
        // Start.
        start.dispatchEvent(new MouseEvent(start, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        // This loop never ends by itself; runUpdate requires the child to exit with status 0.
        while (true) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Relative to the child's working directory, the same tmp/fiscalwire_pid.json
                    // that runUpdate writes. An empty string is printed after "PIDFILE" when the
                    // file is missing.
                    File pid = new File("tmp", "fiscalwire_pid.json");
                    System.out.println("PIDFILE " + (pid.exists() ? new String(Files.readAllBytes(pid.toPath())) : ""));
                    w.dispose();
                }
            }
        }
    }

    /**
     * Depth-first search that returns the first component of the given type, or null.
     */
    private static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void startDownloadsBacksUpStopsTheDriverAndInstalls() throws Exception {
        // A process that stays alive for 60 s; its pid goes into the id file, and the updater must
        // end it within 10 s.
        Process driver = new ProcessBuilder("sleep", "60").start();
        runUpdate((int) driver.pid());
        assertTrue("the running driver is stopped", driver.waitFor(10, TimeUnit.SECONDS));
    }

    @Test(timeout = 60000)
    public void staleProcessFileIsReplacedByTheUpdatersOwn() throws Exception {
        // This process has already exited, so the id file names a process that is gone.
        Process gone = new ProcessBuilder("true").start();
        gone.waitFor();
        String out = runUpdate((int) gone.pid());
        // The printed file must no longer name the old pid and must hold a new processId entry.
        assertFalse(out, out.contains("\"processId\":" + gone.pid() + ","));
        assertTrue(out, out.contains("PIDFILE {\"processId\":"));
    }

    private String runUpdate(int pidInFile) throws Exception {
        File dir = tmp.getRoot();
        byte[] zip = zipOf("new.jar", "new version");
        // Port 0 lets the system pick a free loopback port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fiscalwire_2.1.zip", ex -> {
            ex.sendResponseHeaders(200, zip.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(zip);
            }
        });
        server.start();
        try {
            // The server answers only /fiscalwire_2.1.zip, so the download works only if
            // %%user_choice%% is replaced by the typed "2.1".
            write(new File(dir, "updater.properties"), "updateURL=http://127.0.0.1:" + server.getAddress().getPort()
                    + "/fiscalwire_%%user_choice%%.zip\n");
            write(new File(dir, "lib/old.jar"), "old version");
            write(new File(dir, "tmp/fiscalwire_pid.json"),
                    "{\"processId\":" + pidInFile + ",\"startedAt\":\"2026-01-01\"}");
            // Same JRE and class path as the test, with stderr merged so that the assertion
            // messages show all the child's output.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), UpdaterTest.class.getName(), "2.1").directory(dir)
                    .redirectErrorStream(true).start();
            // All output is read before waitFor, so a full pipe cannot stall the child.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(out, 0, p.waitFor());
            // The zip is kept under update_versions byte for byte, and its entry is unpacked into
            // lib.
            assertArrayEquals(zip, Files.readAllBytes(new File(dir, "update_versions/fiscalwire_2.1.zip").toPath()));
            assertEquals("new version", new String(Files.readAllBytes(new File(dir, "lib/new.jar").toPath())));
            // Exactly one backup folder must exist, and it must hold the old lib/old.jar.
            File[] backups = new File(dir, "update_bkp").listFiles();
            assertEquals(1, backups.length);
            assertTrue(new File(backups[0], "lib/old.jar").isFile());
            return out;
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            server.stop(0);
        }
    }

    private static byte[] zipOf(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(text.getBytes());
        }
        return bytes.toByteArray();
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }
}
