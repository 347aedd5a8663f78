package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.linuxense.javadbf.DBFReader;

import unnamed.AppLogger;
import unnamed.EcrFactory;
import unnamed.EcrPrinterBase;
import unnamed.PaymentSummary;
import unnamed.SaleLine;

/**
 * The drivers that hand a receipt to the vendor's program through a file in ecrDirectory: each made by EcrFactory
 * from a properties file, started, and given the same receipt (two lines, the second discounted, one card payment).
 */
public class FileExchangeDriversTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** model, payments ("code=amount,..."), the file the driver writes for the receipt. */
    private static final String[][] RECEIPTS = {
        {"activa.Generic", "3=11.5", "KARAT\n*PAINE                   000003502000002000A10\n*LAPTE                   000004502000001000B20\nT0000115003CARD  \nEND KARAT\n"},
        {"carat.Generic", "3=11.5", "7000\r\nvanzaredupatext#Paine                 #3.50#2.00#A\r\nvanzaredupatext#Lapte                 #4.50#1.00#B\r\nplata#3#11.50\r\ninchidebon\r\ndeschidesertar\r\n"},
        {"cashprn.Generic", "3=11.5", "cashprn  1;1;1;101;1;Paine       ;2.000;350;0;3;1;A\r\ncashprn  1;1;1;102;2;Lapte       ;1.000;450;0;3;1;B\r\ncashprn  0;1;1\r\n"},
        {"chd.Generic", "3=11.5", "SALE: DEPTNR = 1; PRICE = 3.5; QNTY = 2; NAME = \"Paine\"\r\nSALE: DEPTNR = 2; PRICE = 4.5; QNTY = 1; NAME = \"Lapte\"\r\nTENDER: NAME = 3; AMOUNT = 11.50\r\n"},
        {"datecs.Fprint", "3=11.5", "S,1,______,_,__;PAINE;3.50;2.000;1;1;A;0;0;\nS,1,______,_,__;LAPTE;4.50;1.000;2;1;B;0;0;\nT,1,______,_,__;3;11.50;;;;\n"},
        {"elcom.Generic", "3=11.5", "1;Paine;1;1;A;350;2000;0;1\n1;Lapte;1;2;B;450;1000;0;1\n5;1150;3;0;\n"},
        {"elcom2.Generic", "3=11.5", "1;Paine;1;1;A;350;2000;0;1\r\n1;Lapte;1;2;B;450;1000;0;1\r\n5;1150;3;0;0\r\n3\r\n"},
        {"elka.Generic", "3=11.5", "101,1,\"Paine\",350,2000,A,1,+0000\n\r102,2,\"Lapte\",450,1000,B,1,+0000\n\r3,1150\n\r0,0\n\r"},
        {"eltrade.Generic", "3=11.5", "0101Paine       0000035000002000A01\r\n0102Lapte       0000050000001000B02\r\n#S-0050\r\n#E311.5\r\n\r\n"},
        {"euro.Generic", "3=11.5", "01;.             ;00000000003.50;0000002.000;01;1900.;Paine                    ;\n01;.             ;00000000004.50;0000001.000;02;900.0;Lapte                    ;\n02;3             ;00000000011.50;           ;  ;     ;                         ;\n"},
        {"optima.Generic", "3=11.5", "1;Paine             ;1;A;350;200000\n1;Lapte             ;1;B;500;100000\n7;1;0;1;0;50;1\n5;1150;3;1;0;\n"},
        {"optima.Optikey", "3=11.5", "1;\r\nS;Paine;350;2;1;\r\nS;Lapte;500;1;2;\r\nK;10.00;-%;;;;;;;\r\nT;1150;3;;;;;;;;;;;;;\r\n"},
        {"optimus.TangoDrv", "CARD=11.5", "q;1;Paine;A;350;2000;700;;\nq;1;Lapte;B;450;1000;450;;\nq;4;1150;;;;;1150;"},
        {"orgtech.Generic", "3=11.5", "S;101;Paine;350.00;2;1;1;A;;\nS;102;Lapte;450.00;1;2;1;B;;\nT;;1150.00;;\n"},
        {"partner.Generic", "3=11.5", "S;0000000101;Paine;350;2.000;1;1;A;;\nS;0000000102;Lapte;500;1.000;2;1;B;;\nD;4;050;\nT;3;1150;;\n"},
        {"partner.P200", "3=11.5", "S;PAINE;2000;350;1;\nS;LAPTE;1000;500;2;\nDV;50;\nP;3;1150;\n"},
        {"rompos.Generic", "3=10,1=1.5", "Paine\t2.000\t35000\tA\t\n\rLapte\t1.000\t45000\tB\t\n\r\u0007\t3\t100000\t1\t15000\t"},
        {"sapel.Generic", "3=11.5", "Paine               ,0002.000,00000350,01\r\nLapte               ,0001.000,00000450,02\r\n31150\r\n"},
        {"total.Generic", "3=11.5", "KARAT\n*PAINE                   000003502000002000A10\n*LAPTE                   000004502000001000B20\nT0000115003CARD  \nEND KARAT\n"},
    };

    /** model, hook (X = onReady, Z = onReset, IN = onAmount(25)), file, content. */
    private static final String[][] HOOKS = {
        {"carat.Generic", "IN", "bon.txt", "7000\r\nIntroducereServiciu#0#25.00\r\n"},
        {"datecs.Fprint", "IN", "bon.txt", "I,1,______,_,__;0;25.00;;;;\n"},
        {"eltrade.Generic", "X", "bon.txt", "$FI\r\n"},
        {"eltrade.Generic", "Z", "bon.txt", "$FN\r\n"},
        {"optima.Generic", "Z", "bon.txt", "15"},
        {"orgtech.Generic", "IN", "bon.txt", "I;1;25;"},
        {"partner.Generic", "IN", "bon.txt", "I;1;25;"},
        {"partner.P200", "X", "bon.txt", "X;\n"},
        {"partner.P200", "Z", "bon.txt", "Z;\n"},
        {"partner.P200", "IN", "bon.txt", "I;1;2500;"},
        {"rompos.Generic", "X", "RAPX.TXT", "\t"},
        {"rompos.Generic", "Z", "RAPZ.TXT", "\t"},
        {"total.Generic", "IN", "bon.txt", "KARAT\nRI+000025002  CASH0\nT0000010000   LEI\nEND KARAT\n"},
    };

    @BeforeClass
    public static void logger() throws Exception {
        AppLogger.getLogger(new File(Files.createTempDirectory("filedrv").toFile(), "fiscalwire.log").getPath());
    }

    @Test(timeout = 60000)
    public void receiptsReportsAndCashGoToTheVendorFile() throws Exception {
        for (String[] r : RECEIPTS) {
            EcrPrinterBase d = start(r[0]);
            d.printReceipt(lines(), 11.5, payments(r[1]), new Vector<String>(), "7");
            assertEquals(r[0], r[2], read(new File(d.directory, "bon.txt")));
        }
        for (String[] h : HOOKS) {
            EcrPrinterBase d = start(h[0]);
            if (h[1].equals("X")) {
                d.onReady();
            } else if (h[1].equals("Z")) {
                d.onReset();
            } else {
                d.onAmount(25);
            }
            assertEquals(h[0] + " " + h[1], h[3], read(new File(d.directory, h[2])));
        }
        // no payment (or too little): the rest is paid with the configured cash code
        EcrPrinterBase d = start("carat.Generic");
        d.printReceipt(lines(), 11.5, payments(""), new Vector<String>(), "7");
        assertTrue(read(new File(d.directory, "bon.txt")).contains("\r\nplata#1#11.50\r\ninchidebon"));
        // carat.Prima writes a DBF itself
        d = start("carat.Prima");
        d.printReceipt(lines(), 11.5, payments("3=11.5"), new Vector<String>(), "7");
        try (InputStream in = new FileInputStream(new File(d.directory, "bon.txt"))) {
            DBFReader dbf = new DBFReader(in);
            assertEquals("DENUMIRE", dbf.getField(0).getName());
            Object[] rec = dbf.nextRecord();
            assertEquals("PAINE", ((String) rec[0]).trim());
            assertEquals(2.0, (Double) rec[1], 0);
            assertEquals(3.5, (Double) rec[2], 0);
            assertEquals(3.0, (Double) rec[6], 0);
            rec = dbf.nextRecord();
            assertEquals("LAPTE", ((String) rec[0]).trim());
            assertEquals(4.5, (Double) rec[2], 0);
        }
    }

    /** 1.15 x 100 and 8.03 x 1000 are 114.99.. and 8029.99.. in a double: scaled amounts are rounded, not cut. */
    @Test(timeout = 30000)
    public void scaledAmountsAreRounded() throws Exception {
        Vector<SaleLine> v = new Vector<SaleLine>();
        v.add(new SaleLine("Paine", 1, 1.15, 1.15, 0, 101, "1", 1, "A", 19, "", "BUC"));
        v.add(new SaleLine("Lapte", 1, 6.88, 6.88, 0, 102, "2", 1, "B", 9, "", "L"));
        EcrPrinterBase d = start("activa.Generic");
        d.printReceipt(v, 8.03, payments("1=8.03"), new Vector<String>(), "7");
        assertEquals("KARAT\n*PAINE                   000001152000001000A10\n*LAPTE                   000006882000001000B20\n"
                + "T0000080301CASH  \nEND KARAT\n", read(new File(d.directory, "bon.txt")));
        d = start("optima.Generic");
        d.printReceipt(v, 8.03, payments("1=8.03"), new Vector<String>(), "7");
        assertEquals("1;Paine             ;1;A;115;100000\n1;Lapte             ;1;B;688;100000\n5;803;1;1;0;\n",
                read(new File(d.directory, "bon.txt")));
    }

    /** A sold line offset by two returns loses both; the rest due is scaled like the payments (totalDecimalPlaces). */
    @Test(timeout = 30000)
    public void returnsAndTheRestDueKeepTheirWholeValue() throws Exception {
        Vector<SaleLine> v = new Vector<SaleLine>();
        v.add(new SaleLine("Paine", 3, 2, 2, 0, 101, "1", 1, "A", 19, "", "BUC"));
        v.add(new SaleLine("Paine", -1, 2, 2, 0, 101, "1", 1, "A", 19, "", "BUC"));
        v.add(new SaleLine("Paine", -2, 2, 2, 0, 101, "1", 1, "A", 19, "", "BUC"));
        EcrPrinterBase d = start("optima.Generic");
        d.printReceipt(v, 0, payments(""), new Vector<String>(), "7");
        assertTrue(read(new File(d.directory, "bon.txt")).contains("\n7;1;0;1;0;600;1\n"));
        d = start("elcom.Generic", "totalDecimalPlaces", "3");
        d.printReceipt(lines(), 11.5, payments("3=10"), new Vector<String>(), "7");
        assertTrue(read(new File(d.directory, "bon.txt")).endsWith("\n5;10000;3;0;\n5;1500;1;0;\n"));
    }

    @Test(timeout = 30000)
    public void anAnswerWithoutTheExpectedReplyIsShownAsAnError() throws Exception {
        EcrPrinterBase d = start("chd.Generic", "expectedReply", "OK");
        Files.write(new File(d.directory, "answer.txt").toPath(), "ERR 05 hartie".getBytes(StandardCharsets.UTF_8));
        d.printReceipt(lines(), 11.5, payments("3=11.5"), new Vector<String>(), "7");
        JDialog shown = null;
        for (int i = 0; i < 150 && shown == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Nu pot tipari bonul fiscal".equals(((JDialog) w).getTitle())) {
                    shown = (JDialog) w;
                }
            }
        }
        assertNotNull("no error box", shown);
        JOptionPane pane = find(shown);
        SwingUtilities.invokeAndWait(shown::dispose);
        String shownText = (String) pane.getMessage();
        assertTrue(shownText, shownText.startsWith("Answer : ERR 05 hartie") && shownText.endsWith("\nErr: "));
        assertTrue(read(new File(d.directory, "bf.log")).contains("--\nERR 05 hartie"));
    }

    private EcrPrinterBase start(String model, String... extra) throws Exception {
        File dir = tmp.newFolder();
        Properties p = new Properties();
        p.setProperty("syntaxType", "NEW_SYNTAX_2018");
        p.setProperty("ecrDirectory", dir.getPath());
        p.setProperty("ecrItemsFile", "bon.txt");
        p.setProperty("ecrLogFile", "answer.txt");
        p.setProperty("ecrErrFile", "err.txt");
        p.setProperty("paymentTypes", "Cash,Card");
        p.setProperty("paymentType_Cash", "1");
        p.setProperty("paymentType_Card", "3");
        for (int i = 0; i < extra.length; i += 2) {
            p.setProperty(extra[i], extra[i + 1]);
        }
        File conf = new File(dir, model + ".properties");
        try (OutputStream out = new FileOutputStream(conf)) {
            p.store(out, null);
        }
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(conf)) {
            loaded.load(in);
        }
        EcrFactory.propertiesCache.put(model, loaded);
        EcrPrinterBase d = EcrFactory.createEcr(model, null, false);
        EcrFactory.propertiesCache.remove(model);
        assertNotNull(model, d);
        assertTrue(d.startPrinting());
        return d;
    }

    private static Vector<SaleLine> lines() {
        Vector<SaleLine> v = new Vector<SaleLine>();
        v.add(new SaleLine("Paine", 2, 3.5, 3.5, 0, 101, "1", 1, "A", 19, "", "BUC"));
        v.add(new SaleLine("Lapte", 1, 4.5, 5.0, 0.5, 102, "2", 1, "B", 9, "", "L"));
        return v;
    }

    private static Vector<PaymentSummary> payments(String spec) {
        Vector<PaymentSummary> v = new Vector<PaymentSummary>();
        for (String s : spec.isEmpty() ? new String[0] : spec.split(",")) {
            PaymentSummary ps = new PaymentSummary();
            ps.paymentType = s.split("=")[0];
            ps.total = Double.parseDouble(s.split("=")[1]);
            ps.note = ps.paymentType.equals("1") ? "Cash" : "Card";
            v.add(ps);
        }
        return v;
    }

    /** The file once the driver's printing thread (or the hook itself) has written it. */
    private static String read(File f) throws Exception {
        for (int i = 0; i < 100 && f.length() == 0; i++) {
            Thread.sleep(50);
        }
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static JOptionPane find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JOptionPane) {
                return (JOptionPane) k;
            }
            if (k instanceof Container && find((Container) k) != null) {
                return find((Container) k);
            }
        }
        return null;
    }
}
