package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import static unnamed.DriverTestSupport.field;
import static unnamed.DriverTestSupport.filter;
import static unnamed.DriverTestSupport.twoLines;
import static unnamed.DriverTestSupport.waitFor;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.standin.FiscalDeviceStandIn;

/**
 * The serial-only drivers that find their register by scanning ports and speeds (SerialPortDetector): mercury and
 * optimus, created by EcrFactory as the program does. The device stand-in is reached through a socat
 * pseudo-terminal linked as /dev/ttyS<name> (purejavacomm lists only the kernel's serial names, in /dev).
 */
public class SerialDriversTest {

    /**
     * Read once at class load; cleanUp removes driver/ only if it was not there before the tests.
     */
    private static final boolean DRIVER_DIR_EXISTED = new File("driver").exists();
    private Process socat;

    private static boolean TMP_CREATED;

    @BeforeClass
    public static void logToTemp() throws Exception {
        // The flag returned here is handed to removeTmp after the class.
        TMP_CREATED = DriverTestSupport.logToTemp("serialdrv");
    }

    @AfterClass
    public static void removeTmp() {
        DriverTestSupport.removeTmp(TMP_CREATED);
    }

    @After
    public void cleanUp() throws Exception {
        if (socat != null) {
            // socat is ended and waited for, so its pseudo-terminal is gone before the next test.
            socat.destroy();
            socat.waitFor();
        }
        // the queue, sequence, last-detected and log files go to driver/<model>/ in the working directory
        if (!DRIVER_DIR_EXISTED) FileUtil.deleteRecursive(new File("driver"));
    }

    /**
     * mercury's own licence check (checkLicense, LicenseVerifier) stays in force and no licence is made here, so
     * the test starts behind it: the driver detects the register on its session's path (detectEcr), then the
     * receipt the driver queued is printed by the step the check guards (printSalesAndComments).
     */
    @Test(timeout = 60000)
    public void mercuryPrintsAReceiptOnTheDevice() throws Exception {
        try (FiscalDeviceStandIn device = new FiscalDeviceStandIn("mercury", 0)) {
            String port = pty(device.getPort(), "ttySnetm");
            EcrPrinterBase ecr = create("mercury.Generic", port);
            // Two lines, Paine 2 × 2.50 and Lapte 1 × 7.50, make 5.00 + 7.50 = 12.50, paid fully
            // in cash.
            ecr.printReceipt(twoLines(""), 12.5, cash(12.5), new Vector<String>(), "7");

            MercuryEcrDriver driver = (MercuryEcrDriver) field(ecr, "driver");
            // With the check on, the test itself takes the queued receipt and prints it.
            assertTrue(driver.checkLicense);
            // take() blocks until the receipt is queued; only the test timeout bounds it.
            OrderItem receipt = driver.persistentList.take();
            assertTrue(driver.detectEcr(true));
            // printSalesAndComments is private, so it is called through reflection.
            Method print = MercuryEcrDriver.class.getDeclaredMethod("printSalesAndComments", FiscalReceipt.class);
            print.setAccessible(true);
            print.invoke(driver, receipt);

            List<String> sent = device.requests();
            List<String> sales = filter(sent, "31 ");
            assertEquals(2, sales.size());
            // Each sale is name, tab, tax group, price with 2 decimals, "*", quantity with 3
            // decimals.
            assertEquals("31 \nPaine\tA2.50*2.000", sales.get(0));
            assertEquals("31 \nLapte\tA7.50*1.000", sales.get(1));
            assertEquals("35 \tP12.50", filter(sent, "35 ").get(0));
            assertEquals(1, filter(sent, "38").size());
            // the driver took the receipt number the device gave it (41 fiscal documents -> 41f)
            assertEquals("41f", field(driver.printer, "receiptId"));
        }
    }

    @Test(timeout = 60000)
    public void optimusPrintsAReceiptOnTheDevice() throws Exception {
        try (FiscalDeviceStandIn device = new FiscalDeviceStandIn("optimus", 0)) {
            String port = pty(device.getPort(), "ttySneto");
            EcrPrinterBase ecr = create("optimus.Generic", port);
            // Here the driver works off its own queue; the test only waits for the queue to empty.
            ecr.startPrinting();
            ecr.printReceipt(twoLines(""), 12.5, cash(12.5), new Vector<String>(), "7");

            // the driver reports the receipt printed by taking it off its persistent queue
            OptimusDriver driver = (OptimusDriver) field(ecr, "driver");
            // Polls until the device has seen requests and the private items list of the queue is
            // empty.
            waitFor(() -> !device.requests().isEmpty() && ((List<?>) field(driver.persistentList, "items")).isEmpty());
            List<String> sent = device.requests();
            List<String> items = filter(sent, "Dq1");
            assertEquals(2, items.size());
            assertTrue(items.get(0).startsWith("Dq1Paine"));
            assertTrue(items.get(1).startsWith("Dq1Lapte"));
            String payment = filter(sent, "Dq4").get(0);
            // Amounts go in cents in two 10-character fields, at offsets 3-13 and 13-23: 12.50
            // gives "1250".
            assertEquals("1250", payment.substring(3, 13).trim());
            assertEquals("1250", payment.substring(13, 23).trim());
            assertEquals("04", sent.get(sent.size() - 1));

            // global discount: the lines go at their own price, and the discount comes off the total once, as a percentage
            Vector<SaleLine> lines = twoLines("");
            lines.set(0, new SaleLine("Paine", 2, 4, 5, 1, 1, "1", 1, "A", 19, "", "buc"));
            // The total 15.50 is this changed Paine line plus the unchanged Lapte line.
            ecr.printReceipt(lines, 15.5, cash(15.5), new Vector<String>(), "7");
            waitFor(() -> filter(device.requests(), "Dq4").size() == 2
                    && ((List<?>) field(driver.persistentList, "items")).isEmpty());
            assertTrue(filter(device.requests(), "Dq1Paine").get(1).contains("500"));
            // Exactly one Dq6 is expected, for the one receipt that has a discount.
            assertEquals(1, filter(device.requests(), "Dq6").size());
            assertEquals("1550", filter(device.requests(), "Dq4").get(1).substring(3, 13).trim());
        }
    }

    /** A pseudo-terminal bridged to the stand-in, linked as /dev/<name>; the test is skipped where that can't be. */
    private String pty(int tcpPort, String name) throws Exception {
        File link = new File("/dev/" + name);
        // assumeTrue skips the test rather than failing it where /dev is not writable or socat is
        // absent.
        assumeTrue("needs a writable /dev", new File("/dev").canWrite());
        assumeTrue("needs socat", new File("/usr/bin/socat").canExecute());
        socat = DriverTestSupport.pty(link, tcpPort);
        // The bare name is returned; create() adds the /dev/ prefix for the port filter.
        return name;
    }

    private static EcrPrinterBase create(String model, String port) {
        Properties p = new Properties();
        p.setProperty("syntaxType", "NEW_SYNTAX_2018");
        // The port scan is given only the linked pseudo-terminal.
        p.setProperty("ecrPortFilters", "/dev/" + port);
        p.setProperty("errorNotifications", "false");
        p.setProperty("verifyEachItem", "true");
        p.setProperty("discountGlobal", "true");
        // The properties are put in the cache before createEcr, so the factory finds them under
        // the model name.
        EcrFactory.propertiesCache.put(model, p);
        return EcrFactory.createEcr(model, null, false);
    }

    private static Vector<PaymentSummary> cash(double total) {
        PaymentSummary ps = new PaymentSummary();
        ps.total = total;
        ps.paymentType = "CASH";
        Vector<PaymentSummary> v = new Vector<PaymentSummary>();
        v.add(ps);
        return v;
    }
}
