package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;
import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.Gen3Device;

/**
 * The DP25/DP45/DP05/MP55KL models (datecsgen3.Generic over SocketConnection/FiscalPrinterThread) against the gen3
 * device stand-in, wired as EcrMainGui.main wires the driver, without the main window. The device detection handler
 * (licence check, it needs the window) is not wired: the tests start behind it, with the fiscal code it would set.
 */
public class DatecsGen3PrintingTest {

    private static final String QUEUE = "_datecs_gen3_persistent_product_list";
    private static String oldUserDir;
    private static File work;
    private static FiscalDeviceStandIn device;
    private static FiscalPrinterDriver2 driver;

    @BeforeClass
    public static void startDriver() throws Exception {
        new File(QUEUE).delete();
        oldUserDir = System.getProperty("user.dir");
        work = Files.createTempDirectory("gen3").toFile();
        System.setProperty("user.dir", work.getAbsolutePath());
        FileUtil.createTmpDir();
        AppLogger.getLogger(new File(work, "fiscalwire.log").getPath());
        device = new FiscalDeviceStandIn("gen3", 0);

        Properties p = new Properties();
        p.put(ConfigKey.ECR_TYPE.toString(), EcrModel.Datecs_DP25.name());
        p.put("ecrPort", "tcp=127.0.0.1=" + device.getPort());
        p.put("ecrSpeed", "38400");
        p.put(ConfigKey.syntaxType.toString(), EcrCompatibilityMode.COMPABILITY_OLD_ECR.name());
        p.put("errorNotifications", "false");
        EcrFactory.propertiesCache.put("datecsgen3.Generic", p);
        driver = FiscalPrinterDriver2.createInstance(new String[] { "-ecrType", "datecsgen3.Generic" });
        driver.deviceInfo = EcrModel.Datecs_DP25;
        driver.fiscalCode = Gen3Device.SERIAL.substring(Gen3Device.SERIAL.length() - 6);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH-mm-ss");
        String template = "%%file%%__%%date%%__%%time%%.txt";
        driver.receiptSettings = new ReceiptCallback(true, p, dir("bonuri").getPath(), dir("raspuns"), template, date, time,
                false, null, null);
        driver.device.onEvent(new ReceiptLogger2(date, time, true, dir("raspuns"), false, template, null, new Object()));
        driver.device.startPrinting();
    }

    @AfterClass
    public static void stop() throws Exception {
        driver.device.onShutdown();
        device.close();
        System.setProperty("user.dir", oldUserDir);
        new File(QUEUE).delete();
        try (Stream<Path> files = Files.walk(work.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }

    @Test(timeout = 30000)
    public void receiptFilePrintsAndTheDeviceReceiptNumberIsKept() throws Exception {
        File f = new File(dir("bonuri"), "bon1.txt");
        Files.write(f.toPath(), ("S,1,______,_,__;PAINE;2.50;2;1;1;1;\r\n"
                + "S,1,______,_,__;LAPTE;4.00;1;1;1;1;\r\n"
                + "T,1,______,_,__;0;9.00;\r\n").getBytes(StandardCharsets.ISO_8859_1));

        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir("executate"), true));

        // the device reports the receipt number alone (no Z number): the program keeps it in its feedback list
        waitFor(() -> feedbackFor("bon1.txt") != null);
        assertEquals(String.valueOf(Gen3Device.FIRST_RECEIPT), feedbackFor("bon1.txt").getCasaBon());
        List<String> cmds = new ArrayList<String>();
        for (String r : device.requests()) {
            if (r.startsWith("48 ") || !cmds.isEmpty() && cmds.size() < 7) cmds.add(r.substring(0, r.indexOf(' ')));
        }
        assertEquals("[48, 62, 49, 49, 53, 56, 113]", cmds.toString());
        assertTrue(device.requests().contains("53 \tP9"));
        assertEquals(1, dir("raspuns").list((d, n) -> n.startsWith("bon1__")).length);
        assertTrue(new File(dir("executate"), "bon1.txt").exists());
    }

    @Test(timeout = 30000)
    public void xAndZReports() throws Exception {
        driver.device.onReady();
        driver.device.onReset();
        waitFor(() -> device.requests().contains("69 0"));
        assertTrue(device.requests().indexOf("69 2") < device.requests().indexOf("69 0"));
    }

    @Test(timeout = 30000)
    public void cashInAndOut() throws Exception {
        driver.device.onAmount(50);
        driver.device.onAmount(-20);
        waitFor(() -> device.requests().contains("70 -20.0"));
        assertTrue(device.requests().contains("70 50.0"));
    }

    @Test(timeout = 30000)
    public void receiptCopy() throws Exception {
        driver.device.onFinish();
        waitFor(() -> device.requests().contains("109 "));
    }

    @Test
    public void aReportRangeReplyWithOnlyTheErrorCodeIsRead() {
        byte[] status = { (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80 };
        FiscalResponse reply = new FiscalResponse(new byte[] { 0x5e, '0' }, status);
        assertEquals("[errCode : 0 ]", reply.buildResponse(reply.getData()).toString());
    }

    private static Bon feedbackFor(String key) {
        for (Object o : CashRegisterHelper.loadVector(work + File.separator + "_datecs_gen3_persistent_feedback_list")) {
            if (key.equals(((Bon) o).getOrderIdentifier())) return (Bon) o;
        }
        return null;
    }

    private static File dir(String name) {
        File d = new File(work, name);
        d.mkdirs();
        return d;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
