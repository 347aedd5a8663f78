package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;

/**
 * Plumbing the driver tests share (not a test): the log and tmp folder, the driver wired as EcrMainGui.main wires
 * it (without the main window), the socat pseudo-terminal, reflection on the drivers' own fields, waiting.
 */
public final class DriverTestSupport {

    /**
     * Answers are found by the prefix stem + "__": the answer to bon1.txt starts "bon1__".
     */
    static final String ANSWER_TEMPLATE = "%%file%%__%%date%%__%%time%%.txt";

    private DriverTestSupport() {
    }

    /** Logs to a new temp folder and makes user.dir/tmp as EcrMainGui.main does; true when tmp was made here. */
    public static boolean logToTemp(String prefix) throws IOException {
        AppLogger.getLogger(new File(Files.createTempDirectory(prefix).toFile(), "fiscalwire.log").getPath());
        return FileUtil.createTmpDir();
    }

    public static void removeTmp(boolean created) {
        // Removes tmp only when this run made it, so a tmp folder that was already there is kept.
        if (created) FileUtil.deleteRecursive(new File(FileUtil.getTmpDirPath()));
    }

    /** A new temp folder, logged into; user.dir/tmp made as EcrMainGui.main does (user.dir is the folder if asUserDir). */
    static File workDir(String prefix, boolean asUserDir) throws IOException {
        File work = Files.createTempDirectory(prefix).toFile();
        // user.dir is set before createTmpDir, so tmp is made inside the work folder.
        if (asUserDir) System.setProperty("user.dir", work.getAbsolutePath());
        FileUtil.createTmpDir();
        AppLogger.getLogger(new File(work, "fiscalwire.log").getPath());
        return work;
    }

    /** Stops the driver and the device, and removes what the test left. */
    static void stopAndClean(FiscalPrinterDriver2 driver, AutoCloseable device, List<File> created, File work) throws Exception {
        // The driver is shut down before the device it talks to is closed.
        driver.device.onShutdown();
        device.close();
        deleteAll(created);
        FileUtil.deleteRecursive(work);
    }

    /** Those of the names not yet in the working directory: what the test leaves there, to remove after. */
    static List<File> absent(String... names) {
        List<File> absent = new ArrayList<File>();
        for (String n : names) {
            // Names that already exist are left out, so nothing that was there before the test
            // gets deleted.
            if (!new File(n).exists()) absent.add(new File(n));
        }
        return absent;
    }

    static void deleteAll(List<File> files) {
        for (File f : files) FileUtil.deleteRecursive(f);
    }

    static File dir(File work, String name) {
        File d = new File(work, name);
        // Made on every call; an existing folder is returned as it is.
        d.mkdirs();
        return d;
    }

    /** A receipt file in work/bonuri. */
    static File receiptFile(File work, String name, String text) throws IOException {
        File f = new File(dir(work, "bonuri"), name);
        // Same charset as read, so the text comes back unchanged.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /** The .nrb answers in work/raspuns to the receipt file named stem.txt. */
    static String[] nrb(File work, String stem) {
        return dir(work, "raspuns").list((d, n) -> n.startsWith(stem + "__") && n.endsWith(".nrb"));
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** A datecs driver's config: its port, receipt files in the old syntax, no error notifications. */
    static Properties config(String port) {
        Properties p = new Properties();
        p.put("ecrPort", port);
        // The old syntax is the one the "S,1,______,_,__;…" receipt lines are written in.
        p.put(ConfigKey.syntaxType.toString(), EcrCompatibilityMode.COMPABILITY_OLD_ECR.name());
        p.put("errorNotifications", "false");
        return p;
    }

    /** The driver for ecrType made from p, as EcrMainGui.main makes it. */
    static FiscalPrinterDriver2 create(String ecrType, Properties p, EcrModel model) {
        EcrFactory.propertiesCache.put(ecrType, p);
        FiscalPrinterDriver2 driver = FiscalPrinterDriver2.createInstance(new String[] { "-ecrType", ecrType });
        // deviceInfo is set after createInstance, overriding whatever the instance started with.
        driver.deviceInfo = model;
        return driver;
    }

    /** As create, reading receipt files from work/bonuri and answering in work/raspuns. */
    static FiscalPrinterDriver2 wire(String ecrType, Properties p, EcrModel model, File work) {
        FiscalPrinterDriver2 driver = create(ecrType, p, model);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH-mm-ss");
        driver.receiptSettings = new ReceiptCallback(true, p, dir(work, "bonuri").getPath(), dir(work, "raspuns"),
                ANSWER_TEMPLATE, date, time, false, null, null);
        driver.device.onEvent(new ReceiptLogger2(date, time, true, dir(work, "raspuns"), false, ANSWER_TEMPLATE, null,
                new Object()));
        return driver;
    }

    /** The entry for the receipt file key in the feedback list the driver keeps in the working directory. */
    static Bon feedbackFor(String list, String key) {
        // Reloaded from the file on every call, so waitFor sees entries the driver has written
        // since.
        for (Object o : CashRegisterHelper.loadVector(FileUtil.getUserDir() + File.separator + list)) {
            if (key.equals(((Bon) o).getOrderIdentifier())) return (Bon) o;
        }
        return null;
    }

    /** socat bridging a pseudo-terminal, linked as link, to the stand-in's TCP port; returned once the link is there. */
    public static Process pty(File link, int tcpPort) throws Exception {
        Process socat = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0", "tcp:127.0.0.1:" + tcpPort)
                .inheritIO().start();
        // socat creates the link after it starts, so the link is waited for here.
        waitFor(link::exists);
        return socat;
    }

    /** The receipt the network and serial driver tests print: two sale lines, both in section. */
    public static Vector<SaleLine> twoLines(String section) {
        Vector<SaleLine> v = new Vector<SaleLine>();
        v.add(new SaleLine("Paine", 2, 2.5, 2.5, 0, 1, "1", 1, "A", 19, section, "buc"));
        v.add(new SaleLine("Lapte", 1, 7.5, 7.5, 0, 2, "1", 1, "A", 19, section, "buc"));
        return v;
    }

    /** The field name declared by c or the nearest superclass. */
    static Field declaredField(Class<?> c, String name) throws NoSuchFieldException {
        // Walks up from c, so fields declared by a superclass of the driver are found too.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Thrown only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    public static Object field(Object o, String name) throws Exception {
        return declaredField(o.getClass(), name).get(o);
    }

    public static List<String> filter(List<String> requests, String prefix) {
        List<String> r = new ArrayList<String>();
        for (String s : requests) if (s.startsWith(prefix)) r.add(s);
        return r;
    }

    /**
     * Waits until condition holds, looking every 100 ms, failing after 40 s. (A shorter step lets a client test end
     * before the polling thread it leaves running has taken its posted entry off client.ser, the queue file the next
     * client test starts.)
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 40 s in all. A test with a 30 s timeout hits JUnit's timeout first.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
