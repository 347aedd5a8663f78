/*
 * Drives the gen3 Datecs driver end to end against a device object listening on a local TCP port,
 * and checks the requests that object records. startDriver builds one driver shared by every test
 * in the class, and stop tears it down, so the tests depend on that class-level setup. Receipts
 * are written as files and handed to moveReceiptFile. The tests then poll the feedback list or the
 * device's request log until the expected entry appears. The last test decodes a raw reply with no
 * device involved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.DriverTestSupport.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.Gen3Device;

/**
 * The DP25/DP45/DP05/MP55KL models (datecsgen3.Generic over SocketConnection/FiscalPrinterThread) against the gen3
 * device stand-in, wired as EcrMainGui.main wires the driver, without the main window. The device detection handler
 * (licence check, it needs the window) is not wired: the tests start behind it, with the fiscal code it would set.
 */
public class DatecsGen3PrintingTest {

    private static final String QUEUE = "_datecs_gen3_persistent_product_list";
    private static final String FEEDBACK = "_datecs_gen3_persistent_feedback_list";
    private static String oldUserDir;
    private static File work;
    private static FiscalDeviceStandIn device;
    private static FiscalPrinterDriver2 driver;

    @BeforeClass
    public static void startDriver() throws Exception {
        // A queue file left in the working directory by an earlier run could feed old products to
        // the new driver.
        new File(QUEUE).delete();
        // Saved so stop() can put user.dir back once the tests are done.
        oldUserDir = System.getProperty("user.dir");
        work = workDir("gen3", true);
        device = new FiscalDeviceStandIn("gen3", 0);

        Properties p = config("tcp=127.0.0.1=" + device.getPort());
        p.put(ConfigKey.ECR_TYPE.toString(), EcrModel.Datecs_DP25.name());
        p.put("ecrSpeed", "38400");
        driver = wire("datecsgen3.Generic", p, EcrModel.Datecs_DP25, work);
        // Keeps the last six characters of the device serial; for a ten-character serial,
        // substring(4) keeps characters 4 to 9.
        driver.fiscalCode = Gen3Device.SERIAL.substring(Gen3Device.SERIAL.length() - 6);
        driver.device.startPrinting();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The driver is shut down before the device is closed, so the driver does not lose its
        // connection while still running.
        driver.device.onShutdown();
        device.close();
        System.setProperty("user.dir", oldUserDir);
        new File(QUEUE).delete();
        FileUtil.deleteRecursive(work);
    }

    @Test(timeout = 30000)
    public void receiptFilePrintsAndTheDeviceReceiptNumberIsKept() throws Exception {
        File f = receiptFile(work, "bon1.txt", "S,1,______,_,__;PAINE;2.50;2;1;1;1;\r\n"
                + "S,1,______,_,__;LAPTE;4.00;1;1;1;1;\r\n"
                + "T,1,______,_,__;0;9.00;\r\n");

        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir(work, "executate"), true));

        // the device reports the receipt number alone (no Z number): the program keeps it in its feedback list
        waitFor(() -> feedbackFor(FEEDBACK, "bon1.txt") != null);
        assertEquals(String.valueOf(Gen3Device.FIRST_RECEIPT), feedbackFor(FEEDBACK, "bon1.txt").getCasaBon());
        List<String> cmds = new ArrayList<String>();
        for (String r : device.requests()) {
            // Collection starts at the first request whose code is 48; while the list is non-empty
            // and under seven entries, each following request's code is added, so seven codes are
            // kept.
            if (r.startsWith("48 ") || !cmds.isEmpty() && cmds.size() < 7) cmds.add(r.substring(0, r.indexOf(' ')));
        }
        assertEquals("[48, 62, 49, 49, 53, 56, 113]", cmds.toString());
        // Two PAINE at 2.50 plus one LAPTE at 4.00 make 9.00, which the device receives as P9.
        assertTrue(device.requests().contains("53 \tP9"));
        assertEquals(1, dir(work, "raspuns").list((d, n) -> n.startsWith("bon1__")).length);
        assertTrue(new File(dir(work, "executate"), "bon1.txt").exists());

        // operation 2 of a C line is a surcharge: a payment with no amount pays the raised total
        f = receiptFile(work, "bon3.txt", "S,1,______,_,__;PAINE;10.00;1;1;1;1;\r\n"
                + "C,1,______,_,__;2;10.00;\r\n"
                + "T,1,______,_,__;0;;\r\n");
        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir(work, "executate"), true));
        waitFor(() -> feedbackFor(FEEDBACK, "bon3.txt") != null);
        // With a 10.00 surcharge on 10.00, the payment with no amount becomes 11.
        assertTrue(device.requests().contains("53 \tP11"));

        // a whole amount without a decimal point is paid as written
        f = receiptFile(work, "bon4.txt", "S,1,______,_,__;PAINE;150;1;1;1;1;\r\n"
                + "T,1,______,_,__;0;150;\r\n");
        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir(work, "executate"), true));
        waitFor(() -> feedbackFor(FEEDBACK, "bon4.txt") != null);
        // The amount 150 has no decimal point and reaches the device as P150, not scaled.
        assertTrue(device.requests().contains("53 \tP150"));
    }

    @Test(timeout = 30000)
    public void xAndZReports() throws Exception {
        driver.device.onReady();
        driver.device.onReset();
        // onReset is called after onReady, so its request with argument 0 is awaited last and must
        // follow the one with argument 2.
        waitFor(() -> device.requests().contains("69 0"));
        assertTrue(device.requests().indexOf("69 2") < device.requests().indexOf("69 0"));
    }

    @Test(timeout = 30000)
    public void cashInAndOut() throws Exception {
        driver.device.onAmount(50);
        driver.device.onAmount(-20);
        // The later call is awaited first; once its request is logged, the earlier one is expected
        // to be there too.
        waitFor(() -> device.requests().contains("70 -20.0"));
        assertTrue(device.requests().contains("70 50.0"));
    }

    @Test(timeout = 30000)
    public void receiptCopy() throws Exception {
        driver.device.onFinish();
        // The copy request is sent with an empty argument after the code.
        waitFor(() -> device.requests().contains("109 "));
    }

    @Test
    public void aReportRangeReplyWithOnlyTheErrorCodeIsRead() {
        byte[] status = { (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80 };
        FiscalResponse reply = new FiscalResponse(new byte[] { 0x5e, '0' }, status);
        // A reply whose data holds nothing but the error code still builds a response with that
        // single field.
        assertEquals("[errCode : 0 ]", reply.buildResponse(reply.getData()).toString());
    }
}
