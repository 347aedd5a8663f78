package unnamed;

import static org.junit.Assert.assertEquals;

import static unnamed.DriverTestSupport.*;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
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
    private static List<File> created;
    private static File work;
    private static FiscalDeviceStandIn device;
    private static Process socat;
    private static FiscalPrinterDriver2 driver;

    @BeforeClass
    public static void startDriver() throws Exception {
        created = absent(CWD_FILES);
        work = workDir("gen4serial", false);
        device = new FiscalDeviceStandIn("gen4", 0);
        File tty = new File(work, "ttyS0");
        // The pty link has to exist before the driver is created, because ecrPort names it.
        socat = pty(tty, device.getPort());

        // a receipt left open on the device (the driver stopped mid-receipt)
        try (Socket s = new Socket("127.0.0.1", device.getPort())) {
            // Sent straight over TCP, before the driver exists, to leave a receipt open on the
            // device.
            s.getOutputStream().write(Gen4Frames.request(1, 48, "1\t0001\t1\t\t\t".getBytes(StandardCharsets.ISO_8859_1)));
            // Reads the reply so that the device has handled the open before the socket closes.
            Gen4Frames.read(s.getInputStream(), true);
        }

        Properties p = config(tty.getPath());
        p.put(ConfigKey.SERIAL_TYPE.toString(), SerialLibraryType.PureJava.name());
        driver = create("datecsgen4.Generic", p, EcrModel.Datecs_NOI_2018_FP_700);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH-mm-ss");
        // Here the answers go to the work folder itself, named after the receipt file alone.
        driver.receiptSettings = new ReceiptCallback(true, p, work.getPath(), work, "%%file%%.txt", date, time,
                false, null, null);
        driver.device.startPrinting();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The driver is shut down before socat goes, and socat is waited for so its pty link is
        // gone before the work folder is deleted.
        driver.device.onShutdown();
        socat.destroy();
        socat.waitFor();
        device.close();
        deleteAll(created);
        FileUtil.deleteRecursive(work);
    }

    @Test(timeout = 60000)
    public void startUpCancelsTheOpenReceiptThenXReportOverThePty() throws Exception {
        driver.device.onReady();
        waitFor(() -> device.requests().contains("69 X\t"));
        // start-up reads CIF, module, VAT rates and clock; the open receipt sends it into recovery: close probe
        // (refused, not paid), then cancel (60); only then the report
        assertEquals("[99 , 90 1\t, 50 , 62 , 56 , 60 , 69 X\t]", device.requests().subList(1, 8).toString());
    }
}
