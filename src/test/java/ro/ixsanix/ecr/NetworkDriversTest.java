package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static unnamed.DriverTestSupport.field;
import static unnamed.DriverTestSupport.filter;
import static unnamed.DriverTestSupport.twoLines;
import static unnamed.DriverTestSupport.waitFor;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.standin.FiscalDeviceStandIn;
import ro.ixsanix.standin.PrintServerStandIn;
import unnamed.DriverTestSupport;
import unnamed.EcrFactory;
import unnamed.EcrPrinterBase;
import unnamed.PaymentSummary;
import unnamed.SaleLine;

/**
 * The drivers that reach their device over TCP (aclas, incotex: ecrPort "tcp=host=port") or HTTP (client), each
 * created by EcrFactory as the program does, printing one receipt with two sale lines and a cash payment.
 */
public class NetworkDriversTest {

    private static boolean TMP_CREATED;

    @BeforeClass
    public static void logToTemp() throws Exception {
        TMP_CREATED = DriverTestSupport.logToTemp("netdrv");
    }

    @AfterClass
    public static void removeTmp() {
        DriverTestSupport.removeTmp(TMP_CREATED);
    }

    @After
    public void cleanUp() {
        // the driver threads retry forever by design; they end with the test JVM
        new File("_ecr_aclas_persistent_products_list_0").delete();
        new File("client.ser").delete();
    }

    @Test(timeout = 60000)
    public void aclasPrintsAReceiptOnTheDevice() throws Exception {
        try (FiscalDeviceStandIn device = new FiscalDeviceStandIn("aclas", 0)) {
            EcrPrinterBase ecr = create("aclas.Generic", "ecrPort", "tcp=127.0.0.1=" + device.getPort(),
                    "paymentType_Cash", "1");
            ecr.startPrinting();
            ecr.printReceipt(twoLines(""), 12.5, cash(12.5), new Vector<String>(), "7");

            // the driver reports a receipt printed by taking it off its persistent queue
            Object queue = field(field(ecr, "worker"), "queue");
            waitFor(() -> (Integer) queue.getClass().getMethod("size").invoke(queue) == 0
                    && device.requests().stream().anyMatch(r -> r.startsWith("88")));
            List<String> sent = device.requests();
            List<String> sales = filter(sent, "73 ");
            assertEquals(2, sales.size());
            assertTrue(sales.get(0).contains("Paine"));
            assertTrue(sales.get(1).contains("Lapte"));
            assertTrue(filter(sent, "81 ").get(0).endsWith("00000001250"));

            // paid short: the rest the device reports goes in with the configured cash code, and the receipt closes
            ecr.printReceipt(twoLines(""), 12.5, cash(10), new Vector<String>(), "7");
            waitFor(() -> (Integer) queue.getClass().getMethod("size").invoke(queue) == 0
                    && filter(device.requests(), "88").size() == 2);
            assertEquals("81 100000000250", filter(device.requests(), "81 ").get(2));
            enablingAgainStops(ecr, "worker");
        }
    }

    @Test(timeout = 30000)
    public void incotexPrintsAReceiptOnTheDevice() throws Exception {
        try (FiscalDeviceStandIn device = new FiscalDeviceStandIn("incotex", 0)) {
            EcrPrinterBase ecr = create("incotex.Generic", "ecrPort", "tcp=127.0.0.1=" + device.getPort());
            ecr.startPrinting();
            // the payments leave 2.50 unpaid: the rest goes in cash
            ecr.printReceipt(twoLines(""), 12.5, cash(10), new Vector<String>(), "7");

            Object queue = field(field(ecr, "driver"), "queue");
            waitFor(() -> device.requests().stream().anyMatch(r -> r.startsWith("38"))
                    && (Integer) queue.getClass().getMethod("size").invoke(queue) == 0);
            List<String> sent = device.requests();
            // the receipt opens by cancelling any open one: command 0x82, whose sum counts it as 130
            assertEquals(1, filter(sent, "82").size());
            assertEquals(2, filter(sent, "31 ").size());
            assertTrue(filter(sent, "31 ").get(1).contains("Lapte"));
            assertTrue(filter(sent, "35 ").get(0).endsWith("Cash10.00"));
            assertTrue(filter(sent, "35 ").get(1).endsWith("2.50"));
            assertEquals("30 1,0,1", filter(sent, "30 ").get(0));
            enablingAgainStops(ecr, "driver");
        }
    }

    /** One client driver (its polling thread never ends, and every driver shares client.ser). */
    @Test(timeout = 30000)
    public void clientPostsEachLocationItsSectionAndKeepsItUntilTheServerTakesIt() throws Exception {
        new File("client.ser").delete();
        int kitchenPort;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            kitchenPort = free.getLocalPort();
        }
        try (PrintServerStandIn bar = new PrintServerStandIn(0)) {
            EcrPrinterBase ecr = create("client.Generic", "locationsList",
                    "127.0.0.1:" + bar.getPort() + ":Bar|127.0.0.1:" + kitchenPort + ":Bucatarie");
            ecr.startPrinting();
            Vector<SaleLine> lines = twoLines("Bar");
            lines.get(1).setNumeSectie("Bucatarie");
            Vector<PaymentSummary> payments = cash(10);
            payments.addAll(cash(2.5));
            ecr.printReceipt(lines, 12.5, payments, new Vector<String>(), "7");

            waitFor(() -> bar.receipts().size() > 0);
            Thread.sleep(1500); // the kitchen server is down: its posts fail and its section stays queued
            try (PrintServerStandIn kitchen = new PrintServerStandIn(kitchenPort)) {
                waitFor(() -> kitchen.receipts().size() > 0);
                String barXml = bar.receipts().get(0);
                String kitchenXml = kitchen.receipts().get(0);
                assertTrue(barXml.contains("label=\"Paine\"") && !barXml.contains("Lapte"));
                assertTrue(kitchenXml.contains("label=\"Lapte\"") && !kitchenXml.contains("Paine"));
                // a section location is paid its own part once, whatever the number of payments: 2 x 2.50, and 1 x 7.50
                assertEquals(barXml, 1, barXml.split("<payment ").length - 1);
                assertTrue(barXml, barXml.contains("<payment type=\"Numerar\" amount=\"5.00\""));
                assertTrue(kitchenXml, kitchenXml.contains("<payment type=\"Numerar\" amount=\"7.50\""));
            }
        }
    }

    private static EcrPrinterBase create(String model, String... settings) {
        Properties p = new Properties();
        p.setProperty("syntaxType", "NEW_SYNTAX_2018");
        p.setProperty("ecrClientHost", "127.0.0.1");
        p.setProperty("ecrClientPort", "1");
        p.setProperty("serverErrorNotifications", "false");
        for (int i = 0; i < settings.length; i += 2) {
            p.setProperty(settings[i], settings[i + 1]);
        }
        EcrFactory.propertiesCache.put(model, p);
        return EcrFactory.createEcr(model, null, false);
    }

    /** Enabling the driver again stops the thread that holds its link. */
    private static void enablingAgainStops(EcrPrinterBase ecr, String thread) throws Exception {
        Thread old = (Thread) field(ecr, thread);
        ecr.onEnabled(true);
        old.join(10000);
        assertFalse(old.isAlive());
    }

    static Vector<PaymentSummary> cash(double total) {
        PaymentSummary ps = new PaymentSummary();
        ps.total = total;
        ps.paymentType = "Cash";
        ps.note = "Numerar";
        Vector<PaymentSummary> v = new Vector<PaymentSummary>();
        v.add(ps);
        return v;
    }
}
