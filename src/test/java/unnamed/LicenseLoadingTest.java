/*
 * Runs LicenseManager.loadLicenses in a child JVM, this class's main, whose working folder is the
 * test's fresh temporary folder. It captures the child's combined output in child.out. Each test
 * checks the printed result, the plan, the licence and the number of granted features, and also
 * what the loader did to the files in that folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Licence loading when the device is found (LicenseManager.loadLicenses). It reads ./license.json and ./licenses,
 * so each case runs in its own process and working folder. No valid licence exists here, and none is made.
 */
public class LicenseLoadingTest {

    /**
     * The rule gives each test its own empty folder, so a licence file from one case can't reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Child: loads the licences for args[0] (device serial) and args[1] (CUI) and prints what it got. */
    public static void main(String[] args) {
        AppLogger.getLogger("fiscalwire.log"); // as EcrMainGui.main does
        LicenseManager lm = LicenseManager.getInstance();
        System.out.println("RESULT " + lm.loadLicenses(args[0], args[1]));
        // Counts every FeatureFlag for which hasFeature holds, so 0 means that no feature at all
        // was granted.
        int granted = 0;
        for (FeatureFlag f : FeatureFlag.values()) {
            if (lm.hasFeature(f)) {
                granted++;
            }
        }
        System.out.println("PLAN " + lm.plan + " LICENSE " + lm.license + " FEATURES " + granted);
    }

    @Test(timeout = 30000)
    public void withoutALicenceFileThePlanStaysEmptyAndNoFeatureIsGranted() throws Exception {
        String out = load();
        // The loader reports that no valid licence exists for DT123456, and it creates the
        // licenses folder even though nothing was found.
        assertTrue(out, out.contains("RESULT [Nu am gasit nici o licenta valida pentru identificatorul de sistem DT123456]"));
        assertTrue(out, out.contains("PLAN null LICENSE null FEATURES 0"));
        assertTrue(new File(tmp.getRoot(), "licenses").isDirectory());
    }

    @Test(timeout = 30000)
    public void aLicenceFileWithAWrongChecksumIsRefusedAndMovedAside() throws Exception {
        // The checksum "0000" does not match the one the loader computes, so the file is refused.
        String json = "{\"bdID\":\"-\",\"clientName\":\"c\",\"pcName\":\"ecr_DT123456\",\"checksum\":\"0000\","
                + "\"commonAttr\":{\"cui\":\"12345678\"},\"attributes\":{\"Licenta_App\":[{\"hdd_id\":\"DT123456\","
                + "\"tip_aplicatie\":\"fiscalWireBasic\",\"sequence\":\"1\",\"main_version\":\"2018\","
                + "\"data_expirare\":\"2099-01-01\"}]}}";
        Files.write(new File(tmp.getRoot(), "license.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        String out = load();
        assertTrue(out, out.contains("FieldOrderHelper : Checksum differs : from file = 0000 , calculated = "));
        assertTrue(out, out.contains("PLAN null LICENSE null FEATURES 0"));
        // A refused licence.json is moved into licenses/invalidfiles, not left in place.
        assertFalse(new File(tmp.getRoot(), "license.json").exists());
        assertTrue(new File(tmp.getRoot(), "licenses/invalidfiles/license.json").isFile());
    }

    private String load() throws Exception {
        File outFile = new File(tmp.getRoot(), "child.out");
        // The headless flag lets the child run without a display. Stderr is merged into child.out,
        // so log lines and the printed results can be searched together.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), LicenseLoadingTest.class.getName(), "DT123456", "12345678")
                .directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(outFile).start();
        // The output is read before done is asserted, so a hung child still fails with its output
        // shown. The assertion on done comes before exitValue, which would throw while the process
        // is still running.
        boolean done = p.waitFor(20, TimeUnit.SECONDS);
        if (!done) {
            p.destroyForcibly();
        }
        String out = new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(out, done);
        assertEquals(out, 0, p.exitValue());
        return out;
    }
}
