package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.Gen4Frames;

/**
 * datecsgen4.Generic over the serial library (EcrConnection2, PureJava) instead of TCP: the gen4 device stand-in is
 * bridged to a pseudo-terminal with socat and ecrPort names the pty. Wired as EcrMainGui.main wires the driver,
 * without the main window (see DatecsGen4PrintingTest).
 */
public class DatecsGen4SerialTest {

    private static final String[] CWD_FILES = {"_datecs_gen4_persistent_product_list",
            "_datecs_gen4_persistent_feedback_list", "tva_mapping.bin", "tmp"};
    private static final List<File> created = new ArrayList<File>();
    private static File work;
    private static FiscalDeviceStandIn device;
    private static Process socat;
    private static FiscalPrinterDriver2 driver;

    @BeforeClass
    public static void startDriver() throws Exception {
        for (String n : CWD_FILES) {
            if (!new File(n).exists()) created.add(new File(n));
        }
        work = Files.createTempDirectory("gen4serial").toFile();
        FileUtil.createTmpDir();
        AppLogger.getLogger(new File(work, "fiscalwire.log").getPath());
        device = new FiscalDeviceStandIn("gen4", 0);
        File tty = new File(work, "ttyS0");
        socat = new ProcessBuilder("socat", "pty,link=" + tty + ",raw,echo=0", "tcp:127.0.0.1:" + device.getPort())
                .redirectErrorStream(true).start();
        while (!tty.exists()) {
            Thread.sleep(50);
        }

        // a receipt left open on the device (the driver stopped mid-receipt)
        try (Socket s = new Socket("127.0.0.1", device.getPort())) {
            s.getOutputStream().write(Gen4Frames.request(1, 48, "1\t0001\t1\t\t\t".getBytes(StandardCharsets.ISO_8859_1)));
            Gen4Frames.read(s.getInputStream(), true);
        }

        Properties p = new Properties();
        p.put("ecrPort", tty.getPath());
        p.put(ConfigKey.SERIAL_TYPE.toString(), SerialLibraryType.PureJava.name());
        p.put(ConfigKey.syntaxType.toString(), EcrCompatibilityMode.COMPABILITY_OLD_ECR.name());
        p.put("errorNotifications", "false");
        EcrFactory.propertiesCache.put("datecsgen4.Generic", p);
        driver = FiscalPrinterDriver2.createInstance(new String[] { "-ecrType", "datecsgen4.Generic" });
        driver.deviceInfo = EcrModel.Datecs_NOI_2018_FP_700;
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH-mm-ss");
        driver.receiptSettings = new ReceiptCallback(true, p, work.getPath(), work, "%%file%%.txt", date, time,
                false, null, null);
        driver.device.startPrinting();
    }

    @AfterClass
    public static void stop() throws Exception {
        driver.device.onShutdown();
        socat.destroy();
        socat.waitFor();
        device.close();
        for (File f : created) FileUtil.deleteRecursive(f);
        FileUtil.deleteRecursive(work);
    }

    @Test(timeout = 60000)
    public void startUpCancelsTheOpenReceiptThenXReportOverThePty() throws Exception {
        driver.device.onReady();
        while (!device.requests().contains("69 X\t")) {
            Thread.sleep(50);
        }
        // start-up reads CIF, module, VAT rates and clock; the open receipt sends it into recovery: close probe
        // (refused, not paid), then cancel (60); only then the report
        assertEquals("[99 , 90 1\t, 50 , 62 , 56 , 60 , 69 X\t]", device.requests().subList(1, 8).toString());
    }
}
