package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.DriverTestSupport.*;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.Gen4Device;

/**
 * The DUDE models (datecsgen4.Dude → DudeConnector → the vendor's COM engine, here its stand-in) with the port set to
 * tcp=127.0.0.1=<port>: the engine stand-in carries each command to the gen4 device stand-in. Wired as
 * EcrMainGui.main wires the driver, without the main window and behind the licence check (see DatecsGen4PrintingTest).
 */
public class DatecsGen4DudeTest {

    private static final String FEEDBACK = "_datecs_gen4_persistent_feedback_list";
    /**
     * These names are checked before the run, so that only files this test creates are removed
     * afterwards.
     */
    private static final String[] CWD_FILES = {"_datecs_gen4_persistent_product_list", FEEDBACK, "tva_mapping.bin",
            "tmp"};
    private static List<File> created;
    private static File work;
    private static FiscalDeviceStandIn device;
    private static FiscalPrinterDriver2 driver;

    @BeforeClass
    public static void startDriver() throws Exception {
        // Taken before anything is created, or the files the driver makes would count as already
        // present.
        created = absent(CWD_FILES);
        work = workDir("dude", false);
        device = new FiscalDeviceStandIn("gen4", 0);

        Properties p = config("tcp=127.0.0.1=" + device.getPort());
        p.put(ConfigKey.SERIAL_TYPE.toString(), SerialLibraryType.DuDe.toString());
        driver = wire("datecsgen4.Dude", p, EcrModel.Datecs_NOI_2018_FP_700_DUDE, work);
        driver.fiscalCode = Gen4Device.FISCAL_MODULE;
        driver.device.startPrinting();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopAndClean(driver, device, created, work);
    }

    @Test(timeout = 30000)
    public void receiptPrintsThroughTheDudeEngine() throws Exception {
        File f = receiptFile(work, "dude1.txt", "S,1,______,_,__;PAINE;2.50;2;1;1;1;\r\n"
                + "T,1,______,_,__;0;5.00;\r\n");

        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir(work, "executate"), true));

        // the answer is written after the feedback entry
        waitFor(() -> nrb(work, "dude1").length > 0);
        assertEquals("1", feedbackFor(FEEDBACK, "dude1.txt").getCasaBon());
        // The price 2.50 goes out as "2.5" and the quantity as "2".
        assertTrue(device.requests().stream().anyMatch(r -> r.startsWith("49 PAINE\t1\t2.5\t2\t0\t\t1\t")));
        assertTrue(device.requests().contains("56 "));
        String[] nrb = nrb(work, "dude1");
        assertEquals(1, nrb.length);
        // The answer starts with OK and Z number 1.
        assertTrue(read(new File(dir(work, "raspuns"), nrb[0])).startsWith("OK;Z=1|"));
    }
}
