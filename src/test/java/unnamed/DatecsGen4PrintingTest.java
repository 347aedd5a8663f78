package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static unnamed.DriverTestSupport.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.Gen4Device;

/**
 * The Datecs 2018 models (datecsgen4.Generic over TcpEcrConnection/FiscalPrinterDriver) against the gen4 device
 * stand-in, wired as EcrMainGui.main wires the driver, without the main window. The device detection handler (licence
 * check, it needs the window) is not wired: the tests start behind it. The device's counters run across the tests,
 * hence the fixed order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DatecsGen4PrintingTest {

    // the queue, the feedback list, the VAT table and XMLREPORTS/ go to the working directory, as in the program
    private static final String FEEDBACK = "_datecs_gen4_persistent_feedback_list";
    /**
     * absent keeps only the names missing before the run, so cleanup removes what these tests made
     * and leaves existing files alone.
     */
    private static final String[] CWD_FILES = {"_datecs_gen4_persistent_product_list", FEEDBACK, "tva_mapping.bin",
            "XMLREPORTS/gen4test", "XMLREPORTS", "tmp"};
    private static List<File> created;
    private static File work;
    private static FiscalDeviceStandIn device;
    private static FiscalPrinterDriver2 driver;

    /**
     * Waiting for command 62, the last start-up read, keeps the start-up commands out of the
     * slices that the tests take later.
     */
    @BeforeClass
    public static void startDriver() throws Exception {
        created = absent(CWD_FILES);
        work = workDir("gen4", false);
        device = new FiscalDeviceStandIn("gen4", 0);

        driver = wire("datecsgen4.Generic", config("tcp=127.0.0.1=" + device.getPort()), EcrModel.Datecs_NOI_2018_FP_700,
                work);
        driver.fiscalCode = Gen4Device.FISCAL_MODULE; // what the detection handler would set
        driver.device.startPrinting();
        // start-up: CIF, module, VAT rates, clock
        waitFor(() -> commands().contains("62"));
    }

    @AfterClass
    public static void stop() throws Exception {
        stopAndClean(driver, device, created, work);
    }

    /**
     * The five receipt lines become open (48), two sales (49), two payments (53) and close (56),
     * followed by 106. The C line's 10.00 is not a command of its own: it goes as -10 inside
     * LAPTE's sale command.
     */
    @Test(timeout = 30000)
    public void a_receiptFilePrintsAndTheDeviceReceiptNumberIsKept() throws Exception {
        File f = receiptFile(work, "bon1.txt", "S,1,______,_,__;PAINE;2.50;2;1;1;1;\r\n"
                + "S,1,______,_,__;LAPTE;4.00;1;1;1;1;\r\n"
                + "C,1,______,_,__;1;10.00;\r\n"
                + "T,1,______,_,__;0;5.00;\r\n"
                + "T,1,______,_,__;1;3.60;\r\n");
        // Saved so that only the requests sent for this file are checked, not those left from
        // start-up.
        int before = device.requests().size();

        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir(work, "executate"), true));

        waitFor(() -> commands().contains("106"));
        // Only the last seven command numbers are compared, because the counters and the request
        // log run across tests.
        assertEquals("[48, 49, 49, 53, 53, 56, 106]", commands().subList(commands().size() - 7, commands().size()).toString());
        List<String> sent = device.requests().subList(before, device.requests().size());
        assertTrue(sent.get(2).startsWith("49 LAPTE\t1\t4\t1\t2\t-10\t1\t"));
        assertTrue(sent.contains("53 0\t5\t"));
        assertTrue(sent.contains("53 1\t3.6\t"));
        // the answer is written after the feedback entry
        waitFor(() -> nrb(work, "bon1").length > 0);
        // The feedback entry is keyed by the receipt file's name and keeps the device's receipt
        // number, here 1.
        assertEquals("1", feedbackFor(FEEDBACK, "bon1.txt").getCasaBon());
        String[] nrb = nrb(work, "bon1");
        assertTrue(read(new File(dir(work, "raspuns"), nrb[0])).startsWith("OK;Z=1|"));
        // After printing, the receipt file ends up in executate.
        assertTrue(new File(dir(work, "executate"), "bon1.txt").exists());
    }

    @Test(timeout = 30000)
    public void b_answerFileFedBackIsRefused() throws Exception {
        // the lines of an answer file carry the response tag: the file is ignored, nothing is printed or answered
        File f = receiptFile(work, "bon2.txt", "S,1,123456,1,Ok;PAINE;2.50;2;1;1;1;\r\nT,1,123456,2,Ok;0;5.00;\r\n");
        int before = device.requests().size();

        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir(work, "executate"), true));
        driver.device.onReady(); // queued behind anything the file would have queued

        // onReady queues an X report (69), so seeing 69 means the queue has got past anything the
        // file queued; no 48 then means no receipt was opened.
        waitFor(() -> commands().subList(before, commands().size()).contains("69"));
        assertFalse(commands().subList(before, commands().size()).contains("48"));
        // No answer file named after bon2 shows that the refused file was not answered.
        assertEquals(0, dir(work, "raspuns").list((d, n) -> n.startsWith("bon2__")).length);
    }

    /**
     * onReady asks for X and onReset for Z. X must reach the device first, and each report leaves
     * X.txt or Z.txt in raspuns.
     */
    @Test(timeout = 30000)
    public void c_xAndZReports() throws Exception {
        driver.device.onReady();
        driver.device.onReset();
        waitFor(() -> device.requests().contains("69 Z\t"));
        assertTrue(device.requests().indexOf("69 X\t") < device.requests().indexOf("69 Z\t"));
        waitFor(() -> new File(dir(work, "raspuns"), "Z.txt").exists());
        assertTrue(new File(dir(work, "raspuns"), "X.txt").exists());
    }

    /**
     * The sign picks the operation and the amount goes unsigned: 50 is sent as "70 0\t50.0" and
     * -20 as "70 1\t20.0".
     */
    @Test(timeout = 30000)
    public void d_cashInAndOut() throws Exception {
        driver.device.onAmount(50);
        driver.device.onAmount(-20);
        waitFor(() -> device.requests().contains("70 1\t20.0\t"));
        assertTrue(device.requests().contains("70 0\t50.0\t"));
    }

    /**
     * The date reaches the device as command 61 in dd-MM-yy HH:mm:ss form, followed by a tab.
     */
    @Test(timeout = 30000)
    public void e_setDate() throws Exception {
        Date d = new SimpleDateFormat("dd-MM-yy HH:mm:ss").parse("01-02-26 10:11:12");
        driver.device.onDate(d);
        waitFor(() -> device.requests().contains("61 01-02-26 10:11:12\t"));
    }

    /**
     * A Z range from 1 to 1 with detailed printing reaches the device as command 95.
     */
    @Test(timeout = 30000)
    public void f_periodicReportByZRange() throws Exception {
        Map<String, Object> params = new Hashtable<String, Object>();
        params.put("z_start", 1);
        params.put("z_stop", 1);
        params.put("tip_raport", PrintMode.DETALIAT_PRINT);
        params.put("report_results_folder", "periodic");
        driver.device.onTableUpdate(params);
        waitFor(() -> device.requests().contains("95 1\t1\t1\t"));
    }

    @Test(timeout = 30000)
    public void g_xmlReportByDateRangeLandsInTheReportFolder() throws Exception {
        Map<String, Object> params = new Hashtable<String, Object>();
        // 86400000 ms is 24 hours, so the range runs from a day back to now.
        params.put("date_start", new Date(System.currentTimeMillis() - 86400000L));
        params.put("date_stop", new Date());
        params.put("report_results_folder", "gen4test");
        driver.device.onTable(params);
        // The XML reports are written under XMLREPORTS in the working directory, in the folder
        // given by report_results_folder, together with a list.xml.
        File z = new File("XMLREPORTS/gen4test/Z_1.xml");
        waitFor(z::exists);
        assertTrue(read(z).contains("<Z nr=\"1\""));
        assertTrue(new File("XMLREPORTS/gen4test/list.xml").exists());
    }

    /**
     * Takes the text up to the first space of each recorded request as its command number, so a
     * request such as "56 " gives "56".
     */
    private static List<String> commands() {
        List<String> cmds = new ArrayList<String>();
        for (String r : device.requests()) cmds.add(r.substring(0, r.indexOf(' ')));
        return cmds;
    }
}
