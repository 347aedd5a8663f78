/*
 * Runs the trial and paid licence watchers against a pending request file when no licence-server
 * configuration exists. Each watcher must end by throwing from a LicenseManager2 constructor,
 * leave the request file in place and load no licence. The expiry checker is then started and
 * interrupted, and must still be alive afterwards. Uncaught exceptions are captured through a
 * per-thread handler, and the whole cause chain is searched for the constructor frame.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The background licence threads with a pending request file and no licence to get. The licence server's
 * encrypted config (licensing_privovia_key.bin) is not here and is not made, so a download cannot even start.
 */
public class LicenseWatchersTest {

    /**
     * Gives a fresh directory per test that is deleted afterwards, so the request file never
     * touches the real working directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void withAPendingRequestAndNoServerConfigNothingIsLoaded() throws Exception {
        File request = tmp.newFile("licenserequest_fiscalwire_trial.txt");
        Files.write(request.toPath(), "42=ecr_DT123456".getBytes(StandardCharsets.UTF_8));
        GuiLogger2 log = new GuiLogger2(null);

        // Both watchers get the same request path and go through identical checks, one after the
        // other.
        for (Thread watcher : new Thread[] { new TrialLicenseWatcher(log, request.getAbsolutePath(), new CustomerContact()),
                new PaidLicenseWatcher(log, request.getAbsolutePath(), new CustomerContact()) }) {
            AtomicReference<Throwable> died = new AtomicReference<Throwable>();
            // Daemon threads, so a watcher that never ends cannot keep the test JVM alive.
            watcher.setDaemon(true);
            // Holds whatever ended the thread; it stays null if the thread returned normally, and
            // then the assertion below fails with the message "null".
            watcher.setUncaughtExceptionHandler((t, e) -> died.set(e));
            watcher.start();
            // If the thread has not reached its sleep yet, the interrupt flag stays set and the
            // sleep throws as soon as it is entered.
            watcher.interrupt(); // cuts the paid watcher's first 10 s wait
            // The join is bounded, so a hung watcher fails the isAlive assertion, labelled with
            // its thread name, instead of the test timing out.
            watcher.join(10000);
            assertFalse(watcher.getName(), watcher.isAlive());
            // Passes only when some frame in the cause chain is a constructor of LicenseManager2.
            assertTrue(String.valueOf(died.get()), stackHas(died.get(), LicenseManager2.class.getName(), "<init>"));
            assertTrue(request.exists());
            // The shared LicenseManager singleton must still have no licence after each watcher.
            assertNull(LicenseManager.getInstance().license);
        }

        LicenseExpiryChecker checker = new LicenseExpiryChecker(log, request.getAbsolutePath());
        checker.setDaemon(true);
        checker.start();
        checker.interrupt();
        Thread.sleep(300);
        // Unlike the watchers, the checker must survive the interrupt; the 300 ms sleep gives it
        // time to react before the check.
        assertTrue("waits for a licence and asks for nothing", checker.isAlive());
    }

    /**
     * "<init>" is the JVM's name for constructors; class and method names must match exactly, and
     * causes are followed until null.
     */
    private static boolean stackHas(Throwable t, String cls, String method) {
        for (; t != null; t = t.getCause()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(cls) && e.getMethodName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }
}
