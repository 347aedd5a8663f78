/*
 * Finds, opens and probes a serial-port cash register, and stores receipts as files that a
 * background thread later archives. detectCashRegisters builds an ordered candidate list: the last
 * settings that answered come first, then every matching port at each speed. connectCashRegister
 * takes one such candidate, opens the port through the chosen library, probes the device and
 * remembers the settings that answered. Receipts go through saveReceipt into a per-register
 * "bonuri" folder under names matching LOG_FILE_PATTERN, and listReceipts parses those names back
 * for the thread started by startArchiver. Small serialized object files hold the last detected
 * settings and caller-supplied collections.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.SerialPort;

/** @noinspection rawtypes*/
public class CashRegisterHelper {

    /**
     * Baud rates tried for each matching port, in this order, so candidates for one port go from
     * the lowest speed to the highest.
     */
    private static Integer[] SPEEDS = {4800, 9600, 19200, 38400};
    /**
     * Matches the names saveReceipt builds: a date-time prefix, a double underscore, a Z number of
     * up to five digits that may be negative, an underscore, a receipt number of one to three
     * digits, then ".log". Flag 2 makes the match case-insensitive, and LogFileFilter shares this
     * pattern.
     */
    static final Pattern LOG_FILE_PATTERN = Pattern.compile("[0-9]{4}-[0-1][0-9]-[0-3][0-9]_[0-2][0-9]-[0-6][0-9]__[-]?[0-9]{1,5}_[0-9]{1,3}[.]log", 2);
    /**
     * Serializes receipt file writes from concurrent saveReceipt calls.
     */
    private static final Object RECEIPT_LOCK = new Object();
    /**
     * Holds the single archiver thread; once set it is never cleared, so only the first
     * startArchiver call has any effect.
     */
    private static Thread archiverThread;

    /**
     * Sleeps on the calling thread; an interruption is printed and swallowed, so the method can
     * return early and the caller is not told.
     */
    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the names of ports whose type is 1 from whichever library config selects. The
     * TreeSet drops duplicates and sorts the names, so candidates come out alphabetically by port
     * name. Any other config value yields an empty list.
     */
    private static Vector<String> listPortNames(EcrConfig config) {
        TreeSet names;
        names = new TreeSet();
        switch (config) {
            case PURE_JAVA: {
                Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
                while (ports.hasMoreElements()) {
                    CommPortIdentifier current = ports.nextElement();
                    if (current.getPortType() == 1) {
                        names.add(current.getName());
                    }
                }
                return new Vector<String>(names);
            }
            case RXTX: {
                Enumeration<gnu.io.CommPortIdentifier> ports = gnu.io.CommPortIdentifier.getPortIdentifiers();
                while (ports.hasMoreElements()) {
                    gnu.io.CommPortIdentifier current = ports.nextElement();
                    if (current.getPortType() == 1) {
                        names.add(current.getName());
                    }
                }
                return new Vector<String>(names);
            }
        }
        return new Vector<String>();
    }

    /** @noinspection unchecked, ManualArrayToCollectionCopy*/
    public static Vector<SerialPortSettings> detectCashRegisters(int registerId, Vector<String> ports, boolean useRts, EcrConfig config) {
        // The order of the result matters: settings saved by the last successful
        // connectCashRegister for this registerId come first, then the fresh candidates, so the
        // port that answered before is tried before the scan.
        Vector<SerialPortSettings> registers = new Vector();
        SerialPortSettings last = null;
        // The file name carries the id only when it is nonzero, e.g. id 3 reads
        // "_ecr_last_detected_3" and id 0 reads "_ecr_last_detected_". A missing or unreadable
        // file leaves last null.
        Object obj = readObjectFile((new StringBuilder()).append("_ecr_last_detected_").append(registerId != 0 ? ((Object) (registerId)) : "").toString());
        if (obj instanceof SerialPortSettings) {
            last = (SerialPortSettings) obj;
        }
        System.out.println((new StringBuilder()).append("last detected ").append(last).toString());
        if (last != null) {
            registers.add(last);
        }
        // The candidates already exclude any entry equal to last, so it is not listed twice.
        Vector<SerialPortSettings> candidates = collectCandidates(ports, last, useRts, config);
        for (int i = 0; i < candidates.size(); i++) {
            SerialPortSettings serialPortSettings = candidates.get(i);
            registers.add(serialPortSettings);
        }

        return registers;
    }

    /**
     * Checks each available port name against the caller's regex patterns with String.matches,
     * which must cover the whole name. Each matching port yields one settings object per entry in
     * SPEEDS, carrying the given library and RTS flag. For example, two matching ports give eight
     * candidates, grouped port by port with speeds ascending.
     */
    private static Vector<SerialPortSettings> collectCandidates(Vector<String> ports, SerialPortSettings last, boolean useRts, EcrConfig config) {
        Vector<String> available = listPortNames(config);
        Vector<SerialPortSettings> candidates = new Vector<SerialPortSettings>();
        Iterator<String> portIterator = available.iterator();
        while (portIterator.hasNext()) {
            String portName = portIterator.next();
            boolean match = false;
            // The pattern loop stops at the first pattern that matches.
            for (int i = 0; i < ports.size() && !match; i++) {
                String pattern = ports.elementAt(i);
                // For the pure Java library a leading "/dev/" is cut from the pattern before
                // matching, so "/dev/ttyS.*" is tested as "ttyS.*".
                if (config.equals(EcrConfig.PURE_JAVA) && pattern.startsWith("/dev/")) {
                    pattern = pattern.substring(5, pattern.length());
                }
                if (portName.matches(pattern)) {
                    match = true;
                }
            }

            if (!match)
                continue;
            Integer speeds[];
            int count = (speeds = SPEEDS).length;
            for (int i = 0; i < count; i++) {
                int speed = speeds[i];
                SerialPortSettings serialPortSettings = new SerialPortSettings(portName, speed);
                serialPortSettings.setLibrary(config);
                serialPortSettings.setRts(useRts);
                // Skips the combination equal to last, which detectCashRegisters has already put
                // at the front.
                if (last == null || !serialPortSettings.equals(last)) {
                    candidates.add(serialPortSettings);
                }
            }

        }

        return candidates;
    }

    /**
     * Opens the port described by serialPortSettings and probes it. It returns the open connection
     * only when the device answers; otherwise it returns null and closes whatever it opened. On
     * success the settings are saved to the per-register last-detected file that
     * detectCashRegisters reads.
     */
    public static PortConnection connectCashRegister(SerialPortSettings serialPortSettings, int registerId) {
        PortConnection portConnection;
        portConnection = null;
        try {
            SerialParams serialParams = null;
            switch (serialPortSettings.getLibrary()) {
                case PURE_JAVA:
                    serialParams = new SerialParams();
                    serialParams.speed = serialPortSettings.getSpeed();
                    serialParams.name = serialPortSettings.getName();
                    serialParams.rts = serialPortSettings.isRts();
                    portConnection = initPureJava(serialParams);
                    break;

                case RXTX:
                    // RXTX uses DefaultPortSettings instead of a plain SerialParams. Only speed,
                    // name and RTS are copied; data bits, stop bits and port type come from the
                    // object's own getters.
                    serialParams = new DefaultPortSettings();
                    serialParams.speed = serialPortSettings.getSpeed();
                    serialParams.name = serialPortSettings.getName();
                    serialParams.rts = serialPortSettings.isRts();
                    portConnection = initRxtx(serialParams);
                    break;

                default:
                    break;
            }
            // Null means the library value has no case here or the port failed to open;
            // initPureJava and initRxtx have already logged and cleaned up in that case.
            if (portConnection == null)
                return null;
            AppLogger.warning(CashRegisterHelper.class.getName(), (new StringBuilder()).append(">>>>>>>>>>>>>>>>>>>>> DETECTARE CASA cu id ").append(registerId).append(" : port=").append(serialParams.name).append(" speed=").append(serialParams.speed).append(" <<<<<<<<<<<<<<<<<<<").toString());
            if (!probeDevice(portConnection.writer, portConnection.reader)) {
                AppLogger.warning(CashRegisterHelper.class.getName(), (new StringBuilder()).append(">>>>> casa cu id ").append(registerId).append(" NU a fost detectata!").toString());
                portConnection.close();
                return null;
            }
            AppLogger.warning(CashRegisterHelper.class.getName(), (new StringBuilder()).append(">>>>> casa cu id ").append(registerId).append(" a fost detectata pe port ").append(serialParams.name).append(" viteza ").append(serialParams.speed).toString());
            SerialPortSettings settings = serialPortSettings;
            // Saving only after a successful probe makes this port and speed the first candidate
            // next time.
            if (settings != null)
                writeObjectFile(settings, (new StringBuilder()).append("_ecr_last_detected_").append(registerId != 0 ? ((Object) (registerId)) : "").toString());
            return portConnection;
        } catch (Exception e) {
            // Any exception after the port opened closes the connection before logging, so the
            // port is not left open.
            if (portConnection != null)
                portConnection.close();
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
        return null;
    }

    /**
     * Finds the identifier whose type and name both equal those in serialParams and opens it with
     * a 2000 timeout. It then applies RTS and the line parameters and wraps the adapter's streams
     * in a PortConnection. Any failure, including a null name or no matching port, is logged, the
     * adapter is closed if it was created, and null is returned.
     */
    private static PortConnection initPureJava(SerialParams serialParams) {
        AppLogger.warning(CashRegisterHelper.class.getName(), (new StringBuilder()).append(">>>>>>>>>>>>>>>>>>> INITIALIZARE: port=").append(serialParams.name).append(" speed=").append(serialParams.speed).append(" <<<<<<<<<<<<<<<<<<").toString());
        SerialPortAdapter conn;
        conn = null;
        try {
            String name = serialParams.name;
            if (name == null) {
                AppLogger.error(CashRegisterHelper.class.getName(), ">>>>> nume port = null");
                throw new NullPointerException();
            }
            CommPortIdentifier portId;
            Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
            // Linear scan over the identifiers; running out of them throws NoSuchPortException, so
            // the catch below handles it like any other failure.
            do {
                if (!ports.hasMoreElements()) {
                    AppLogger.error(CashRegisterHelper.class.getName(), (new StringBuilder()).append("port indisponibil").toString());
                    throw new NoSuchPortException();
                }
                portId = ports.nextElement();
            } while (portId.getPortType() != serialParams.getPortType() || !portId.getName().equals(name));
            AppLogger.info(CashRegisterHelper.class.getName(), (new StringBuilder()).append(">>>>> Opening port: ").append(name).toString());
            SerialPort serialPort = (SerialPort) portId.open("datecs2GenPureJava", 2000);
            conn = new PureJavaSerialPort();
            conn.setPort(serialPort);
            conn.setRts(serialParams.rts);
            conn.setParams(serialParams.speed, serialParams.getDataBits(), serialParams.getStopBits(), 0);
            InputStream in = conn.getInputStream();
            OutputStream out = conn.getOutputStream();
            AppLogger.info(CashRegisterHelper.class.getName(), ">>>>> Initializare port corecta");
            return new PortConnection(in, out, conn);
        } catch (Exception e) {
            // Only the adapter is passed, because the streams come from it. conn is still null
            // when the failure came before it was created, and closePorts skips null.
            closePorts(null, null, conn);
            AppLogger.error(CashRegisterHelper.class.getName(), ">>>>> Eroare de initializare port, portul se va inchide");
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
        return null;
    }

    /**
     * Follows the same steps as initPureJava but through the RXTX identifier and serial port
     * types, and opens the port under a different owner name.
     */
    private static PortConnection initRxtx(SerialParams serialParams) {
        AppLogger.warning(CashRegisterHelper.class.getName(), (new StringBuilder()).append(">>>>>>>>>>>>>>>>>>> INITIALIZARE: port=").append(serialParams.name).append(" speed=").append(serialParams.speed).append(" <<<<<<<<<<<<<<<<<<").toString());
        SerialPortAdapter conn;
        conn = null;
        try {
            String name = serialParams.name;
            if (name == null) {
                AppLogger.error(CashRegisterHelper.class.getName(), ">>>>> nume port = null");
                throw new NullPointerException();
            }

            Enumeration<gnu.io.CommPortIdentifier> ports = gnu.io.CommPortIdentifier.getPortIdentifiers();
            gnu.io.CommPortIdentifier portId;
            do {
                if (!ports.hasMoreElements()) {
                    AppLogger.error(CashRegisterHelper.class.getName(), (new StringBuilder()).append("port indisponibil").toString());
                    throw new NoSuchPortException();
                }
                portId = ports.nextElement();
            } while (portId.getPortType() != serialParams.getPortType() || !portId.getName().equals(name));
            AppLogger.info(CashRegisterHelper.class.getName(), (new StringBuilder()).append(">>>>> Opening port: ").append(name).toString());
            gnu.io.SerialPort serialPort = (gnu.io.SerialPort) portId.open("datecs2ndGenRxtx", 2000);
            conn = new RxtxSerialPort();
            conn.setPort(serialPort);
            conn.setRts(serialParams.rts);
            conn.setParams(serialParams.speed, serialParams.getDataBits(), serialParams.getStopBits(), 0);
            InputStream in = conn.getInputStream();
            OutputStream out = conn.getOutputStream();
            AppLogger.info(CashRegisterHelper.class.getName(), ">>>>> Initializare port corecta");
            return new PortConnection(in, out, conn);
        } catch (Exception e) {
            closePorts(null, null, conn);
            AppLogger.error(CashRegisterHelper.class.getName(), ">>>>> Eroare de initializare port, portul se va inchide");
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
        return null;
    }

    /**
     * Writes EcrFrames.TAG_A and waits with receive(100) for a reply, repeating until a reply has
     * a type, which returns true at once. After 2000 ms have passed, or on any exception, it
     * returns false. Each attempt sends a fresh frame, so a device that missed one frame gets
     * another.
     */
    @Deprecated
    private static boolean probeDevice(ChannelWriter writer, EcrReader reader) {
        try {
            long startMillis = System.currentTimeMillis();
            do {
                // The deadline is checked only before each attempt, so a slow receive can push the
                // total time past 2000 ms by up to one attempt.
                if (System.currentTimeMillis() - startMillis >= 2000L)
                    break;
                writer.write(EcrFrames.TAG_A);
                ArrivedMessage response = reader.receive(100);
                if (response.hasType())
                    return true;
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
        return false;
    }

    /**
     * Each close runs in its own try, so a failure on one still lets the others close. Null
     * arguments are skipped, and errors are only logged.
     */
    public static void closePorts(InputStream in, OutputStream out, SerialPortAdapter conn) {
        try {
            if (in != null)
                in.close();
        } catch (Throwable e) {
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
        try {
            if (out != null)
                out.close();
        } catch (Throwable e) {
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
        try {
            if (conn != null)
                conn.close();
        } catch (Throwable e) {
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
    }

    /**
     * Returns the Vector stored in fileName, or an empty Vector when the file is missing or
     * unreadable or holds another type. It is synchronized on the class like saveCollection, so a
     * load never overlaps a save made through these methods.
     */
    public static synchronized List loadVector(String fileName) {
        Vector actions = new Vector();
        Object obj = readObjectFile(fileName);
        if (obj instanceof Vector)
            actions = (Vector) obj;
        return actions;
    }

    /**
     * A null collection is written as an empty Vector. A non-Vector collection is written as is,
     * but loadVector will then return an empty Vector for that file.
     */
    public static synchronized void saveCollection(Collection collection, String fileName) {
        Collection actions = null;
        if (collection == null) {
            actions = new Vector();
        } else {
            actions = collection;
        }
        writeObjectFile(actions, fileName);
    }

    /**
     * Returns the one object deserialized from fileName, or null. A missing file fails silently;
     * other errors print a stack trace.
     */
    private static Object readObjectFile(String fileName) {
        Object obj = null;
        java.io.ObjectInput in;
        in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(fileName));
            obj = in.readObject();
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        return obj;
    }

    /**
     * Serializes obj into fileName and replaces any earlier content. Every exception, including
     * one from close, is swallowed, so callers get no sign of failure.
     */
    private static void writeObjectFile(Object obj, String fileName) {
        try {
            java.io.ObjectOutput out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
            try {
                out.writeObject(obj);
            } finally {
                out.close();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Treats CR and LF both as line breaks, trims each piece and drops empty ones, so CRLF endings
     * and blank lines leave no empty entries. For example, "a\r\n  b \n\n" gives ["a", "b"]. Null
     * input gives an empty Vector.
     */
    public static Vector<String> splitLines(String string) {
        Vector<String> lines = new Vector<String>();
        if (string != null) {
            String s = string.replace('\r', '\n');
            String parts[] = s.split("\n");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part != null && part.length() > 0)
                    lines.add(part);
            }

        }
        return lines;
    }


    /**
     * Writes the receipt text to bonuri<ecrId>/<date-time>__<nrZ>_<nrBon>.log, leaving the id out
     * when it is zero; nrZ 12 and nrBon 7 end the name with "__12_7.log". Failures are logged, not
     * thrown.
     */
    public static void saveReceipt(String receipt, int nrZ, int nrBon, Date date, int ecrId) {
        // The name must keep matching LOG_FILE_PATTERN, or listReceipts and the archiver will
        // never see the file. A nrBon over three digits or a nrZ over five digits falls outside
        // the pattern, and the date part from DateFormats2.fileDateMinuteFormat must fit its shape
        // as well.
        String fileName = (new StringBuilder()).append(DateFormats2.fileDateMinuteFormat.format(date)).append("__").append(nrZ).append("_").append(nrBon).append(".log").toString();
        try {
            // mkdirs creates the folder on first use and does nothing when it already exists.
            String bonuriDirectory = (new StringBuilder()).append("bonuri").append(ecrId != 0 ? ((Object) (ecrId)) : "").append(File.separator).toString();
            (new File(bonuriDirectory)).mkdirs();
            synchronized (RECEIPT_LOCK) {
                FileUtil.writeFile((new StringBuilder()).append(bonuriDirectory).append(fileName).toString(), receipt);
            }
        } catch (Exception e) {
            AppLogger.error(CashRegisterHelper.class.getName(), e.toString());
        }
    }

    /**
     * Lists the matching .log files in the register's bonuri folder, sorted by File order, which
     * follows the path name. Because the pattern puts a fixed-width year first, this order is
     * chronological. A missing folder yields an empty list.
     */
    public static ArrayList<LogFile> listReceipts(int ecrId) {
        ArrayList<LogFile> receipts = new ArrayList<LogFile>();
        File bonuriDir = new File((new StringBuilder()).append("bonuri").append(ecrId != 0 ? ((Object) (ecrId)) : "").toString());
        if (bonuriDir.exists() && bonuriDir.isDirectory()) {
            File listFiles[];
            Arrays.sort(listFiles = bonuriDir.listFiles(new LogFileFilter()));
            for (int i = 0; i < listFiles.length; i++) {
                File file = listFiles[i];
                LogFile bonLog = new LogFile();
                String fileName = file.getName();
                bonLog.file = file;
                // For a name "<date>_<time>__12_7.log", dataAll becomes "<date>_<time>", nrZ
                // becomes "12" (the text between "__" and the next underscore), nrBon becomes "7"
                // (the text up to the dot), and data becomes "<date>". A Z of "-1" is kept as
                // "-1".
                bonLog.dataAll = fileName.substring(0, fileName.indexOf("__"));
                String data = fileName;
                String result = null;
                int indexZ = data.indexOf("__") + 2;
                int indexZEnd = data.indexOf("_", indexZ);
                if (indexZ != -1)
                    result = data.substring(indexZ, indexZEnd);
                bonLog.nrZ = result;
                data = fileName;
                result = null;
                int indexBon = data.indexOf("_", data.indexOf("__") + 2) + 1;
                int indexBonEnd = data.indexOf(".", indexBon);
                if (indexBon != -1)
                    result = data.substring(indexBon, indexBonEnd);
                bonLog.nrBon = result;
                // data holds only the text before the first underscore, the day, which the
                // archiver uses to group receipts.
                bonLog.data = fileName.substring(0, fileName.indexOf("_"));
                receipts.add(bonLog);
            }

        }
        return receipts;
    }

    /**
     * Starts at most one ReceiptArchiver; later calls return at once, even with a different ecrId.
     * The method is synchronized so two concurrent first calls cannot both start a thread.
     */
    public static synchronized void startArchiver(int ecrId) {
        if (archiverThread != null)
            return;
        archiverThread = new ReceiptArchiver(ecrId);
        archiverThread.start();
    }
}
