package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;
import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.Gen4Device;

/**
 * The DUDE models (datecsgen4.Dude → DudeConnector → the vendor's COM engine, here its stand-in) with the port set to
 * tcp=127.0.0.1=<port>: the engine stand-in carries each command to the gen4 device stand-in. Wired as
 * EcrMainGui.main wires the driver, without the main window and behind the licence check (see DatecsGen4PrintingTest).
 */
public class DatecsGen4DudeTest {

    private static final String[] CWD_FILES = {"_datecs_gen4_persistent_product_list",
            "_datecs_gen4_persistent_feedback_list", "tva_mapping.bin", "tmp"};
    private static final List<File> created = new ArrayList<File>();
    private static File work;
    private static FiscalDeviceStandIn device;
    private static FiscalPrinterDriver2 driver;

    @BeforeClass
    public static void startDriver() throws Exception {
        for (String n : CWD_FILES) {
            if (!new File(n).exists()) created.add(new File(n));
        }
        work = Files.createTempDirectory("dude").toFile();
        FileUtil.createTmpDir();
        AppLogger.getLogger(new File(work, "fiscalwire.log").getPath());
        device = new FiscalDeviceStandIn("gen4", 0);

        Properties p = new Properties();
        p.put("ecrPort", "tcp=127.0.0.1=" + device.getPort());
        p.put(ConfigKey.SERIAL_TYPE.toString(), SerialLibraryType.DuDe.toString());
        p.put(ConfigKey.syntaxType.toString(), EcrCompatibilityMode.COMPABILITY_OLD_ECR.name());
        p.put("errorNotifications", "false");
        EcrFactory.propertiesCache.put("datecsgen4.Dude", p);
        driver = FiscalPrinterDriver2.createInstance(new String[] { "-ecrType", "datecsgen4.Dude" });
        driver.deviceInfo = EcrModel.Datecs_NOI_2018_FP_700_DUDE;
        driver.fiscalCode = Gen4Device.FISCAL_MODULE;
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
        for (File f : created) FileUtil.deleteRecursive(f);
        FileUtil.deleteRecursive(work);
    }

    @Test(timeout = 30000)
    public void receiptPrintsThroughTheDudeEngine() throws Exception {
        File f = new File(dir("bonuri"), "dude1.txt");
        Files.write(f.toPath(), ("S,1,______,_,__;PAINE;2.50;2;1;1;1;\r\n"
                + "T,1,______,_,__;0;5.00;\r\n").getBytes(StandardCharsets.ISO_8859_1));

        assertTrue(driver.moveReceiptFile(driver.device, f, null, dir("executate"), true));

        // the answer is written after the feedback entry
        while (dir("raspuns").list((d, n) -> n.startsWith("dude1__") && n.endsWith(".nrb")).length == 0) {
            Thread.sleep(50);
        }
        assertEquals("1", feedbackFor("dude1.txt").getCasaBon());
        assertTrue(device.requests().stream().anyMatch(r -> r.startsWith("49 PAINE\t1\t2.5\t2\t0\t\t1\t")));
        assertTrue(device.requests().contains("56 "));
        String[] nrb = dir("raspuns").list((d, n) -> n.startsWith("dude1__") && n.endsWith(".nrb"));
        assertEquals(1, nrb.length);
        assertTrue(new String(Files.readAllBytes(new File(dir("raspuns"), nrb[0]).toPath()), StandardCharsets.ISO_8859_1)
                .startsWith("OK;Z=1|"));
    }

    private static Bon feedbackFor(String key) {
        for (Object o : CashRegisterHelper.loadVector(FileUtil.getUserDir() + File.separator + "_datecs_gen4_persistent_feedback_list")) {
            if (key.equals(((Bon) o).getOrderIdentifier())) return (Bon) o;
        }
        return null;
    }

    private static File dir(String name) {
        File d = new File(work, name);
        d.mkdirs();
        return d;
    }
}
