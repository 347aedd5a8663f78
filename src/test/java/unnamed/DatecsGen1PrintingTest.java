package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static unnamed.DriverTestSupport.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.Gen1Device;

/**
 * The MP55/DP50 models (datecs.NewMP55 over SerialPortConnection/SerialPortEcrThread, serial only) against the gen1
 * device stand-in, bridged to a pseudo-terminal with socat; wired as EcrMainGui.main wires the driver, without the
 * main window.
 * NewMP55 takes receipts only once onResult(DeviceDetectionHandler) has accepted the serial the device reports; that
 * handler runs the licence check (and needs the main window). These tests start behind it: the serial is already
 * accepted and the fiscal code set, as the handler leaves them. No licence is loaded, so the licence-gated parts stay
 * off (comment lines are not printed, the answer's NR field says the feature is not bought).
 */
public class DatecsGen1PrintingTest {

    private static final String QUEUE = "_datecs_gen1_persistent_product_list";
    private static final String FEEDBACK = "_datecs_gen1_persistent_feedback_list";
    private static String oldUserDir;
    private static File work;
    private static FiscalDeviceStandIn device;
    private static Process socat;
    private static FiscalPrinterDriver2 driver;
    private static SerialPortEcrThread link;

    @BeforeClass
    public static void startDriver() throws Exception {
        new File(QUEUE).delete();
        oldUserDir = System.getProperty("user.dir");
        work = workDir("gen1", true);
        device = new FiscalDeviceStandIn("gen1", 0);
        File tty = new File(work, "ttyS0");
        socat = pty(tty, device.getPort());

        Properties p = config(tty.getPath());
        p.put(ConfigKey.ECR_TYPE.toString(), EcrModel.Datecs_MP55_L_LD.name());
        p.put("ecrSpeed", "9600");
        p.put(ConfigKey.SERIAL_TYPE.toString(), SerialLibraryType.PureJava.name());
        driver = wire("datecs.NewMP55", p, EcrModel.Datecs_MP55_L_LD, work);

        // behind the device detection handler: the serial it accepted and the fiscal code it set
        link = (SerialPortEcrThread) field(driver.device, "serialReader");
        declaredField(SerialPortEcrThread.class, "serialNumber").set(link, Gen1Device.SERIAL);
        driver.fiscalCode = Gen1Device.SERIAL;
        driver.device.startPrinting();
    }

    @AfterClass
    public static void stop() throws Exception {
        link.running = false;
        link.join(5000);
        socat.destroy();
        device.close();
        System.setProperty("user.dir", oldUserDir);
        new File(QUEUE).delete();
        FileUtil.deleteRecursive(work);
    }

    @Test(timeout = 60000)
    public void receiptFilePrintsAndTheDeviceReceiptNumberIsKept() throws Exception {
        File f = receiptFile(work, "bon1.txt", "S,1,______,_,__;PAINE;2.50;2;1;1;1;\r\n"
                + "S,1,______,_,__;LAPTE;4.00;1;1;1;1;\r\n"
                + "P,1,______,_,__;MULTUMIM;\r\n"
                + "T,1,______,_,__;0;9.00;\r\n");

        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir(work, "executate"), true));

        waitFor(() -> feedbackFor(FEEDBACK, "bon1.txt") != null);
        assertEquals(String.valueOf(Gen1Device.FIRST_RECEIPT), feedbackFor(FEEDBACK, "bon1.txt").getCasaBon());
        assertTrue(device.requests().contains("E ;0;9.00;;;;"));
        assertFalse(device.requests().toString().contains("MULTUMIM"));
        String[] nrb = nrb(work, "bon1");
        assertEquals(1, nrb.length);
        String answer = new String(Files.readAllBytes(new File(dir(work, "raspuns"), nrb[0]).toPath()), StandardCharsets.UTF_8);
        assertTrue(answer, answer.startsWith("OK;Z=" + feedbackFor(FEEDBACK, "bon1.txt").getCasaZ() + "|NR="));
    }

    @Test(timeout = 60000)
    public void xAndZReports() throws Exception {
        driver.device.onReady();
        driver.device.onReset();
        waitFor(() -> device.requests().contains("A ;;;Z;;;") && link.bonQueue.getQueBoonSize() == 0);
        assertTrue(device.requests().indexOf("A ;;;X;;;") < device.requests().indexOf("A ;;;Z;;;"));
    }

    @Test(timeout = 60000)
    public void enablingAgainStopsThePreviousLinkAndTheNewOnePrints() throws Exception {
        SerialPortEcrThread old = link;
        driver.device.onEnabled(true);
        link = (SerialPortEcrThread) field(driver.device, "serialReader");
        declaredField(SerialPortEcrThread.class, "serialNumber").set(link, Gen1Device.SERIAL);
        old.join(10000);
        assertFalse(old.isAlive());
        driver.device.onAmount(30);
        waitFor(() -> device.requests().contains("I ;0;30.00;;;;"));
    }

    @Test(timeout = 60000)
    public void cashInAndOut() throws Exception {
        driver.device.onAmount(50);
        driver.device.onAmount(-20);
        waitFor(() -> device.requests().contains("I ;1;20.00;;;;") && link.bonQueue.getQueBoonSize() == 0);
        assertTrue(device.requests().contains("I ;0;50.00;;;;"));
    }
}
