/*
 * Runs NoopMain in a separate JVM on the test's own classpath, with a fresh temporary folder as
 * working directory. It checks that the process exits with 0 and leaves noop.log there, holding
 * the argument count, each argument by index and an exit line.
 */
package ro.prinezo.utils.noarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoopMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void logsItsArgumentsAndExits() throws Exception {
        // inheritIO sends the child's output to the test console, so the log file is the only
        // thing the assertions read.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), NoopMain.class.getName(), "first", "second")
                .directory(tmp.getRoot()).inheritIO().start();
        assertEquals(0, p.waitFor());
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "noop.log").toPath()));
        assertTrue(log, log.contains("with params (2)"));
        assertTrue(log, log.contains("0 = \"first\""));
        assertTrue(log, log.contains("1 = \"second\""));
        assertTrue(log, log.contains("Exiting at"));
    }
}
