/*
 * Tests the single-instance lock by starting real child JVMs that run this class's main, each in
 * the temporary folder, where the lock file is tmp/fiscalwire_pid.json. A child takes the lock as
 * the program does, prints STARTED and then blocks on stdin, so it stays alive until the test
 * kills it. The parent reads the child's stdout for that marker and decodes the PID file with
 * Gson. Three cases are covered: a single-file run that must hand its command to a live resident
 * run and exit, a PID file naming an ended process, and a PID file without a mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.Gson;

import ro.ixsanix.ecr.EcrPidJsonBean;

/** The single-instance lock (PidLock + EcrPidManager, tmp/fiscalwire_pid.json), each instance its own process. */
public class PidLockTest {

    /**
     * Each child runs with this folder as its working directory, so the relative tmp/ path
     * resolves inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Child: args = resident|single, command file, command folder. Takes the lock as main does, then stays until stdin closes. */
    public static void main(String[] args) throws Exception {
        AppLogger.getLogger("fiscalwire.log"); // as EcrMainGui.main does
        // "resident" sets only the first flag and "single" only the second; any other word leaves
        // both false.
        EcrPidManager mgr = new EcrPidManager(args[0].equals("resident"), args[0].equals("single"), args[1], args[2]);
        // When another instance holds the lock, this call is expected not to return: the single
        // run exits with status 0 and never prints STARTED.
        PidLock.ensureSingleInstance("fiscalwire", mgr);
        // The flush is needed because stdout is a pipe to the parent, which is waiting for this
        // exact line.
        System.out.println("STARTED");
        System.out.flush();
        // The parent never closes the child's stdin, so this loop ends only when the child is
        // killed.
        while (System.in.read() >= 0) {
        }
    }

    @Test(timeout = 60000)
    public void aSingleFileRunHandsItsCommandToTheResidentOneAndExits() throws Exception {
        // The PID file is written under tmp/, so the folder must exist before the resident starts.
        new File(tmp.getRoot(), "tmp").mkdirs();
        // The command folder; the single run is expected to place the command file here under its
        // own name.
        File native_ = tmp.newFolder("comenzi");
        File cmd = tmp.newFile("bon.txt");
        // Compared byte for byte once it reaches the command folder.
        Files.write(cmd.toPath(), "S,1,1.00,1\n".getBytes(StandardCharsets.UTF_8));

        Process resident = start("resident", cmd, native_);
        try {
            assertTrue(started(resident));
            EcrPidJsonBean bean = pidFile();
            assertEquals(resident.pid(), (long) bean.getProcessId());
            assertEquals(EcrPidJsonBean.MODE.RESIDENT, bean.getMode());

            Process single = start("single", cmd, native_);
            // waitFor returns false if the child is still running after 20 s, which fails the
            // assertion instead of hanging.
            assertTrue(single.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, single.exitValue());
            // The child has exited, so readAllBytes gets everything it printed.
            assertFalse(new String(single.getInputStream().readAllBytes()).contains("STARTED"));
            assertEquals("S,1,1.00,1\n", new String(Files.readAllBytes(new File(native_, "bon.txt").toPath())));
            // The resident must still own the PID file after the hand-over.
            assertEquals(resident.pid(), (long) pidFile().getProcessId());
            assertTrue(resident.isAlive());
        } finally {
            // Waiting for the killed child keeps it from racing the deletion of the temporary
            // folder.
            resident.destroyForcibly().waitFor();
        }
    }

    @Test(timeout = 60000)
    public void aPidFileNamingADeadProcessIsReplaced() throws Exception {
        // java -version exits at once, which gives the PID of a process that has already ended.
        Process gone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-version").start();
        gone.waitFor();
        // The stale file claims a resident is running; the new resident must replace it with its
        // own PID.
        writePidFile("{\"processId\":" + gone.pid() + ",\"startedAt\":\"2020_01_01_00_00_00_000\",\"mode\":\"RESIDENT\"}");
        Process resident = start("resident", tmp.newFile("bon.txt"), tmp.newFolder("comenzi"));
        try {
            assertTrue(started(resident));
            assertEquals(resident.pid(), (long) pidFile().getProcessId());
        } finally {
            resident.destroyForcibly().waitFor();
        }
    }

    /** A PID file without a mode (as the updater writes it) naming a live process must not crash the start. */
    @Test(timeout = 60000)
    public void aLivePidFileWithoutAModeDoesNotCrashTheStart() throws Exception {
        // The test JVM's own PID, so the named process is alive; the mode field is absent.
        writePidFile("{\"processId\":" + ProcessHandle.current().pid() + ",\"startedAt\":\"2020_01_01_00_00_00_000\"}");
        Process single = start("single", tmp.newFile("bon.txt"), tmp.newFolder("comenzi"));
        try {
            // Reaching STARTED is the whole check here: the start must not crash on the missing
            // mode.
            assertTrue(started(single));
        } finally {
            single.destroyForcibly().waitFor();
        }
    }

    /**
     * Blocks reading the child's stdout and returns false at end of stream when the child exits
     * without the marker; the test timeout bounds the wait.
     */
    private static boolean started(Process p) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String l; (l = r.readLine()) != null;) {
            if (l.equals("STARTED")) {
                return true;
            }
        }
        return false;
    }

    private void writePidFile(String json) throws Exception {
        // The same relative path the child uses, resolved against the folder that is the child's
        // working directory.
        File f = new File(tmp.getRoot(), "tmp/fiscalwire_pid.json");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private EcrPidJsonBean pidFile() throws Exception {
        String json = new String(Files.readAllBytes(new File(tmp.getRoot(), "tmp/fiscalwire_pid.json").toPath()));
        return new Gson().fromJson(json, EcrPidJsonBean.class);
    }

    private Process start(String mode, File cmd, File native_) throws Exception {
        // Uses the same java binary and classpath as the test; headless so no display is needed.
        // Stderr goes to <mode>.err in the folder, and stdout stays a pipe for started().
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), PidLockTest.class.getName(), mode, cmd.getAbsolutePath(),
                native_.getAbsolutePath()).directory(tmp.getRoot()).redirectError(new File(tmp.getRoot(), mode + ".err"))
                .start();
    }
}
