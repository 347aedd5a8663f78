/*
 * Runs the driver's GUI entry point in a separate JVM whose working directory is a fresh temporary
 * folder, then checks the files it leaves and the dialogs it shows. The test side writes
 * conf/ecr.properties, calls start and reads the child's merged output. The child side (main)
 * answers each dialog by itself and reports it as a PIDFILE, DIALOG or CHOOSER line. The
 * assertions match those lines, so the print format and the expected strings must change together.
 */
package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.ixsanix.standin.FiscalDeviceStandIn;

/** The fiscal driver started as a user starts it: its own process and working directory, under Xvfb. */
public class EcrMainGuiStartTest {

    /**
     * A new folder for each test, used as the child's working directory, so relative paths such as
     * conf/, tmp/ and fiscalwire.log resolve inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Child process: logs every message box and closes it, picks args[0] in the model chooser, runs main. */
    public static void main(String[] args) throws Exception {
        // Captured before EcrMainGui.main runs, so the watcher's lines still reach the process
        // output that start reads.
        final PrintStream out = System.out; // main redirects System.out into fiscalwire.log
        Thread watcher = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                    for (Window w : Window.getWindows()) {
                        if (!(w instanceof JDialog) || !w.isShowing()) {
                            continue;
                        }
                        JOptionPane pane = (JOptionPane) find(w, JOptionPane.class, null);
                        // Resolved against the working directory, so this is
                        // tmp/fiscalwire_pid.json inside the test folder. Its state is printed
                        // before each dialog is handled, which lets a test tell whether the lock
                        // file existed when that dialog appeared.
                        File pid = new File("tmp", "fiscalwire_pid.json");
                        out.println("PIDFILE " + pid.exists());
                        if (pane != null) {
                            out.println("DIALOG " + pane.getMessage());
                            SwingUtilities.invokeAndWait(w::dispose);
                        } else {
                            // A dialog without a JOptionPane is treated as the model chooser, and
                            // the button whose text contains the model between > and < is clicked;
                            // for example, args[0] "Datecs_NOI_2018_DP_25" matches text containing
                            // ">Datecs_NOI_2018_DP_25<".
                            AbstractButton b = (AbstractButton) find(w, AbstractButton.class, ">" + args[0] + "<");
                            out.println("CHOOSER " + (b != null));
                            SwingUtilities.invokeAndWait(b::doClick);
                        }
                        out.flush();
                    }
                } catch (Exception e) {
                    // The error goes to the captured stream and polling continues, so a failed
                    // dispose or click shows up in child.out.
                    e.printStackTrace(out);
                }
            }
        });
        // As a daemon the endless watcher does not keep the JVM alive, so the child ends when the
        // program exits.
        watcher.setDaemon(true);
        watcher.start();
        EcrMainGui.main(new String[0]);
    }

    /**
     * Depth-first search that returns the first component of the given type. When text is given,
     * the match is cast to AbstractButton, so text may only be passed together with a button type.
     */
    private static Component find(Container c, Class<?> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || ((AbstractButton) child).getText().contains(text))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test(timeout = 90000)
    public void firstStartAsksForTheModelStoresItAndAsksForARestart() throws Exception {
        // An empty conf folder with no ecr.properties is the first-start case, in which the model
        // chooser is expected.
        new File(tmp.getRoot(), "conf").mkdirs();
        String out = start("Datecs_NOI_2018_DP_25");
        assertTrue(out, out.contains("CHOOSER true"));
        assertTrue(out, out.contains("DIALOG ATENTIE !! Se recomanda setarea comunicatiei PC pe COM2"));
        assertTrue(out, out.contains("DIALOG Programul se va inchide, trebuie repornit manual"));
        assertEquals("Datecs_NOI_2018_DP_25", config().getProperty("ECR_TYPE"));
    }

    @Test(timeout = 90000)
    public void configuredStartPreparesFoldersLockAndLogThenStopsAtTheResellerKey() throws Exception {
        try (FiscalDeviceStandIn device = new FiscalDeviceStandIn("gen4", 0)) {
            writeConfig("ECR_TYPE=Datecs_NOI_2018_DP_150\necrPort=tcp=127.0.0.1=" + device.getPort() + "\n");
            String out = start("-");
            // The two lines must be adjacent: the lock file already existed when the missing-key
            // dialog was handled.
            assertTrue(out, out.contains("PIDFILE true\nDIALOG Lipsa fisier reseller_key.json"));
            assertTrue("nothing reaches the device before the check", device.requests().isEmpty());
        }
        for (String dir : new String[] { "bonuri", "raspuns", "executate" }) {
            assertTrue(dir, new File(tmp.getRoot(), dir).isDirectory());
        }
        Properties build = new Properties();
        try (InputStream in = EcrMainGui.class.getResourceAsStream("/build_ecr.number")) {
            build.load(in);
        }
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "fiscalwire.log").toPath()));
        assertTrue(log, log.contains("App version : " + build.getProperty("build.number")));
        assertFalse(new File(tmp.getRoot(), "reseller_key.json").exists());
    }

    @Test(timeout = 90000)
    public void commandFolderThatIsAFileStopsTheStart() throws Exception {
        File notADir = tmp.newFile("comenzi");
        writeConfig("ECR_TYPE=Datecs_NOI_2018_DP_150\nNATIVE_DIR=" + notADir.getAbsolutePath() + "\n");
        String out = start("-");
        assertTrue(out, out.contains("DIALOG Directorul " + notADir + " Nu exista sau este fisier. Programul se va inchide"));
        // The start stops at the folder check, so no dialog is preceded by PIDFILE true.
        assertFalse(out, out.contains("PIDFILE true"));
    }

    /**
     * The text is parsed and then stored again through Properties, so values such as absolute
     * paths are escaped the way Properties.load expects.
     */
    private void writeConfig(String text) throws Exception {
        File conf = new File(tmp.getRoot(), "conf/ecr.properties");
        conf.getParentFile().mkdirs();
        Properties p = new Properties();
        p.load(new java.io.StringReader(text));
        try (java.io.FileWriter w = new java.io.FileWriter(conf)) {
            p.store(w, "");
        }
    }

    private Properties config() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "conf/ecr.properties"))) {
            p.load(in);
        }
        return p;
    }

    private String start(String choice) throws Exception {
        File outFile = new File(tmp.getRoot(), "child.out");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), EcrMainGuiStartTest.class.getName(), choice)
                .directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(outFile).start();
        // 60 s leaves room under the 90 s test timeout to kill the child and read its output.
        boolean done = p.waitFor(60, TimeUnit.SECONDS);
        if (!done) {
            p.destroyForcibly();
        }
        // Read before the asserts, so each failure message carries the child's whole output.
        String out = new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8);
        assertTrue("the program ends by itself: " + out, done);
        assertEquals(out, 0, p.exitValue());
        return out;
    }
}
