/*
 * Exercises the gen1 datecs.Generic driver, built through EcrFactory, against a device object
 * reached through a serial line object created under /dev. Each test gets a fresh device and line
 * from startDevice and loses them in stopDevice. The class setup records which working-directory
 * files the driver may create, and the class teardown deletes them. One test checks port detection
 * and the settings file it writes. One hands a queued receipt's products one by one to the private
 * sellProduct method. One checks only the receipt text built for per-product discounts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import static unnamed.DriverTestSupport.absent;
import static unnamed.DriverTestSupport.deleteAll;
import static unnamed.DriverTestSupport.field;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;
import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.SerialLineStandIn;

/**
 * datecs.Generic (SalesProcessor over PortDetector/CashRegisterHelper, the gen1 protocol of the MP55 models),
 * created by EcrFactory as the program does. The gen1 device stand-in sits on a serial line stand-in linked as
 * /dev/ttySnetd that carries data only at 9600 baud; the detector tries 4800 first.
 */
public class DatecsGenericTest {

    private static final String PORT = "ttySnetd";
    /**
     * Holds the serialized SerialPortSettings of the last successful detection.
     */
    private static final String LAST_DETECTED = "_ecr_last_detected_";
    /**
     * absent returns a list of these paths that is stored in created and passed to deleteAll after
     * the class.
     */
    private static final String[] CWD_FILES = {LAST_DETECTED, "_ecr_persistent_products_list_", "errors.txt",
            "_ecr_persistent_feedback_list_", "bonuri"};
    private static List<File> created;
    private static boolean tmpCreated;
    private FiscalDeviceStandIn device;
    private SerialLineStandIn line;

    @BeforeClass
    public static void logToTemp() throws Exception {
        created = absent(CWD_FILES);
        tmpCreated = DriverTestSupport.logToTemp("datecsgen");
    }

    @AfterClass
    public static void removeFiles() {
        deleteAll(created);
        DriverTestSupport.removeTmp(tmpCreated);
    }

    @Before
    public void startDevice() throws Exception {
        // The line object is created as a file under /dev, so the test is skipped where that
        // directory is not writable.
        assumeTrue("needs a writable /dev", new File("/dev").canWrite());
        // Removing the remembered settings makes each test detect from scratch rather than reuse
        // another test's result.
        new File(LAST_DETECTED).delete();
        device = new FiscalDeviceStandIn("gen1", 0);
        // The line carries data at 9600 baud only and forwards it to the device's port.
        line = new SerialLineStandIn(new File("/dev/" + PORT), 9600, device.getPort());
    }

    @After
    public void stopDevice() throws Exception {
        if (line != null) line.close();
        if (device != null) device.close();
    }

    @Test(timeout = 60000)
    public void detectionFindsTheSpeedThatAnswersAndRemembersIt() throws Exception {
        // The SalesProcessor sits in a field of the factory product, so it is read by reflection.
        SalesProcessor ecr = (SalesProcessor) field(create(), "serialDriver");
        assertTrue(ecr.connect(true));

        SerialPortSettings found;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(LAST_DETECTED))) {
            found = (SerialPortSettings) in.readObject();
        }
        assertEquals(PORT, found.getName());
        // Detection settled on the speed the line was created with.
        assertEquals(9600, found.getSpeed());
        // the next detection tries the remembered pair first
        Vector<String> filters = new Vector<String>();
        filters.add("/dev/" + PORT);
        // Given only this port as a filter, detection lists the remembered settings first.
        assertEquals(found, CashRegisterHelper.detectCashRegisters(0, filters, false, EcrConfig.PURE_JAVA).get(0));
        ecr.stop();
    }

    /**
     * SalesProcessor prints a receipt only on a register whose serial passes EcrHelper.checkLicense against the
     * configured codes; that check stays in force and no code is made here, so the test starts behind it: the
     * lines of the queued receipt go to the step the check guards (sellProduct), which confirms each one.
     */
    @Test(timeout = 60000)
    public void aReceiptReachesTheDeviceLineByLine() throws Exception {
        EcrPrinterBase generic = create();
        PaymentSummary cash = new PaymentSummary();
        cash.total = 12.5;
        cash.paymentType = "0";
        Vector<PaymentSummary> payments = new Vector<PaymentSummary>();
        payments.add(cash);
        Vector<SaleLine> lines = new Vector<SaleLine>();
        lines.add(new SaleLine("Paine", 2, 2.5, 2.5, 0, 1, "1", 1, "1", 19, "", "buc"));
        lines.add(new SaleLine("Lapte", 1, 7.5, 7.5, 0, 2, "1", 1, "1", 19, "", "buc"));
        // The total 12.5 is 2 × 2.5 plus 1 × 7.5, paid in full with payment type "0".
        generic.printReceipt(lines, 12.5, payments, new Vector<String>(), "7");

        SalesProcessor ecr = (SalesProcessor) field(generic, "serialDriver");
        // take blocks until printReceipt has queued the receipt, so the products are read from
        // what the driver built.
        Bon receipt = ecr.printQueue.take();
        // The connection must be open before sellProduct can talk to the device.
        assertTrue(ecr.connect(true));
        Method sell = SalesProcessor.class.getDeclaredMethod("sellProduct", Product.class);
        sell.setAccessible(true);
        for (Object item : receipt.getProducts()) {
            assertEquals(0, sell.invoke(ecr, item)); // 0 = the register confirmed the line
        }
        List<String> sent = device.requests();
        // One request per product plus one payment request; any other traffic would change this
        // count.
        assertEquals(3, sent.size());
        // The name is sent in capitals, the price with two decimals and the quantity with three.
        assertTrue(sent.get(0), sent.get(0).startsWith("L ;1;PAINE") && sent.get(0).contains(";2.50;2.000;"));
        assertTrue(sent.get(1), sent.get(1).startsWith("L ;1;LAPTE") && sent.get(1).contains(";7.50;1.000;"));
        // The payment request carries type 0 and the total 12.50.
        assertTrue(sent.get(2), sent.get(2).startsWith("E ;0;12.50"));
        ecr.stop();
    }

    @Test
    public void perProductModeSendsEachLineItsOwnDiscountOrSurcharge() {
        Vector<SaleLine> lines = new Vector<SaleLine>();
        lines.add(new SaleLine("Paine", 2, 2.0, 2.5, 0.5, 1, "1", 1, "1", 19, "", "buc"));
        lines.add(new SaleLine("Lapte", 1, 8.25, 7.5, -0.75, 2, "1", 1, "1", 19, "", "buc"));
        String text = ro.ixsanix.ecr.datecs.Generic.buildReceiptContent(lines, 12.25, null, new Vector<String>(),
                false, true, false, false, "DISCOUNT", "ADAOS");
        // The percentage matches 0.5 on a price of 2.5, which is 20.00, sent with operation 1 and
        // followed by the DISCOUNT text.
        assertTrue(text, text.contains("C,1,______,_,__;1;20.00;;;;\nP,1,______,_,__;DISCOUNT;"));
        // The percentage matches 0.75 on a price of 7.5, which is 10.00, sent with operation 0 and
        // followed by the ADAOS text.
        assertTrue(text, text.contains("C,1,______,_,__;0;10.00;;;;\nP,1,______,_,__;ADAOS;"));
    }

    private static EcrPrinterBase create() {
        Properties p = new Properties();
        p.setProperty("syntaxType", "NEW_SYNTAX_2018");
        p.setProperty("ecrPortFilters", "/dev/" + PORT);
        p.setProperty("serialLibraryType", "PURE_JAVA");
        p.setProperty("errorNotifications", "false");
        // createEcr reads its settings from this cache, so they must be put there before the call.
        EcrFactory.propertiesCache.put("datecs.Generic", p);
        // A new driver is created on each call; the two tests that use it each get their own.
        return EcrFactory.createEcr("datecs.Generic", null, false);
    }
}
