/*
 * Opens the link to a device over a serial port, using either the RXTX or the PureJavaComm library
 * as `config` selects. On success it publishes the port's streams through the inherited `input`
 * and `output` fields. The constructor sets up per-device persistent stores whose names carry a
 * suffix when `ecrId` is positive. Between connects, the device's file transfers are handled here:
 * `parseXml` builds a list of file entries, and `appendDecodedChunk` appends base64 chunks to a
 * temp file remembered in `attributes`. Received bons go into `feedbackList` before they are
 * forwarded to `receiptWriter`. Calling `connect` again closes the previous port of the same
 * library and waits 3 seconds before reopening.
 */
package unnamed;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.internet.MimeUtility;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;

public class EcrConnection2 extends FiscalPrinterDriver {

    /**
     * Only one of these two is set by a connect, depending on the configured library. Each connect
     * method closes and clears only its own field.
     */
    private SerialPort rxtxPort;
    private purejavacomm.SerialPort pureJavaPort;

    public static String appName = "WP25SerialImpl";

    /**
     * Persistent list of received bons, filled by `onBonReceived`.
     */
    FeedbackStore feedbackList;
    protected ReceiptWriter receiptWriter;
    /**
     * Target of `validateOperator`; while it is null that method reports false.
     */
    public DeviceDetectionHandler listener;
    protected int ecrId;
    public SerialPortSettings config;
    final ExecutorService executor;


    public final void setReceiptWriter(ReceiptWriter receiptWriter) {
        this.receiptWriter = receiptWriter;
    }

    /**
     * Both store names depend on `ecrId`, so they are built after `ecrId` is assigned.
     */
    public EcrConnection2(SerialPortSettings config, ReceiptWriter receiptWriter, int n) {
        this.rxtxPort = null;
        this.pureJavaPort = null;
        this.ecrId = 0;
        this.executor = Executors.newCachedThreadPool();
        this.ecrId = n;
        this.receiptWriter = receiptWriter;
        this.config = config;
        // With n = 2 the name becomes "_datecs_gen4_persistent_product_list_2"; with n = 0 or a
        // negative n there is no suffix.
        this.queue = new BonQueue2("_datecs_gen4_persistent_product_list" + (this.ecrId > 0 ? "_" + this.ecrId : ""));
        this.feedbackList = new FeedbackStore("_datecs_gen4_persistent_feedback_list" + (this.ecrId > 0 ? "_" + this.ecrId : ""));
        // `connectRxtx` prints the flow-control mode through `display`, so `display` must exist
        // before `connect` is called.
        display = new ReportResponseHandler(this);
    }

    /**
     * Returns the text after the last '/'. A string with no slash, or whose only slash is at index
     * 0, is returned unchanged: "a/b/c.xml" gives "c.xml", but "/c.xml" stays "/c.xml".
     * Backslashes are not treated as separators.
     */
    static String stripPath(String string) {
        String string2 = string;
        int n = string.lastIndexOf("/");
        if (n > 0) {
            string2 = string.substring(n + 1, string.length());
        }
        return string2;
    }

    /**
     * `FileListHandler` adds entries to the vector as it handles parse events. On an I/O or SAX
     * error the failure is logged, and whatever was collected up to that point is returned,
     * possibly an empty vector.
     */
    public final Vector<FileEntry> parseXml(String string) {
        XMLReader xMLReader;
        Vector vector = new Vector();
        try {
            xMLReader = new SAXParser();
            // external entities and DTDs are not resolved
            xMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xMLReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            FileListHandler fileListHandler = new FileListHandler(this, vector);
            xMLReader.setContentHandler(fileListHandler);
            xMLReader.setErrorHandler(fileListHandler);
            // In SAX, `parse(String)` takes a system identifier (a URI or path to read from), not
            // the XML text itself.
            xMLReader.parse(string);
        } catch (IOException iOException) {
            AppLogger.logException(this, iOException);
        } catch (SAXException sAXException) {
            AppLogger.logException(this, sAXException);
        }
        return vector;
    }

    /**
     * Decodes `string2` as base64 and appends the bytes to a temp file tied to the key `string`.
     * Successive chunks for the same key therefore go to the same file. Returns the number of
     * decoded bytes written, or -1 if anything throws. An empty chunk makes `read` return -1, the
     * array allocation then throws, and the result is -1.
     */
    final int appendDecodedChunk(String string, String string2) {
        Object object;
        FileOutputStream fileOutputStream = null;
        try {
            object = string2.getBytes();
            InputStream inputStream = MimeUtility.decode(new ByteArrayInputStream((byte[]) object), "base64");
            // Base64 yields at most 3 bytes per 4 characters, so a buffer the size of the encoded
            // text is large enough. For example, 8 characters decode to at most 6 bytes.
            byte[] byArray = new byte[((byte[]) object).length];
            int n = inputStream.read(byArray);
            byte[] byArray2 = new byte[n];
            System.arraycopy(byArray, 0, byArray2, 0, n);
            object = byArray2;
            String string3 = string + "_temp";
            String string4 = this.attributes.get(string3);
            // The first chunk for a key creates a temp file in the user directory and records its
            // path under key + "_temp". Later chunks find and reuse that path.
            if (string4 == null) {
                string4 = File.createTempFile("xml", "tmp", FileUtil.getUserDirFile()).getAbsolutePath();
                this.attributes.put(string3, string4);
            }
            // Append mode, so earlier chunks already in the file are kept.
            fileOutputStream = new FileOutputStream(string4, true);
            fileOutputStream.write((byte[]) object);
            fileOutputStream.flush();
            int n2 = ((byte[]) object).length;
            return n2;
        } catch (Exception exception) {
            AppLogger.logException(this, exception);
        } finally {
            // Runs on the return path as well as after an exception, so the stream is closed
            // either way.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException iOException) {
                    AppLogger.logException(this, iOException);
                }
            }
        }
        return -1;
    }

    @Override
    public boolean connect() {
        // Any library value other than the two handled here returns false without touching a port.
        switch (config.getLibrary()) {
            case RXTX: {
                return this.connectRxtx(this.config);
            }
            case PURE_JAVA: {
                return this.connectPureJava(this.config);
            }
        }
        return false;
    }

    /**
     * Returns true once the port is open at the configured speed with 8N1 framing, RTS set and
     * streams published. A name that cannot be found shows a dialog and returns false.
     * Port-in-use, unsupported-parameter and I/O failures close any half-opened port and return
     * false.
     */
    private boolean connectRxtx(SerialPortSettings serialPortSettings) {
        block18:
        {
            String string = serialPortSettings.getName();
            try {
                CommPortIdentifier commPortIdentifier;
                Enumeration enumeration;
                boolean bl;
                if (this.rxtxPort != null) {
                    try {
                        // A failure while closing the old port is ignored so that reopening still
                        // goes ahead.
                        this.rxtxPort.close();
                    } catch (Exception exception) {
                        // ignored, the port is reopened below
                    }
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException interruptedException) {
                        // ignored
                    }
                }
                this.rxtxPort = null;
                boolean bl2 = false;
                commPortIdentifier = null;
                // The match is case-insensitive. If no name matches, `commPortIdentifier` still
                // holds the last port enumerated, which is why the `bl2` flag, not a null check,
                // decides whether the fallback lookup runs.
                for (enumeration = CommPortIdentifier.getPortIdentifiers(); enumeration.hasMoreElements(); ) {
                    commPortIdentifier = (CommPortIdentifier) enumeration.nextElement();
                    if (!commPortIdentifier.getName().equalsIgnoreCase(string)) continue;
                    AppLogger.verbose(this, "Found port: " + string);
                    AppLogger.verbose(this, "ECRID : " + this.ecrId + " port : name " + commPortIdentifier.getName() + " owner " + commPortIdentifier.getCurrentOwner() + " portType " + commPortIdentifier.getPortType() + " owned " + commPortIdentifier.isCurrentlyOwned());
                    bl2 = true;
                    break;
                }
                if (!bl2) {
                    try {
                        // Fallback lookup by the exact configured name. A port missing from the
                        // enumeration can still be found this way.
                        commPortIdentifier = CommPortIdentifier.getPortIdentifier(string);
                    } catch (NoSuchPortException noSuchPortException) {
                        AppLogger.logException(this, noSuchPortException);
                        EcrHelper.showMessageFrame(AppWindow.mainFrame, appName + ": port incorect : \"" + string + "\". Corectati si APOI apasati OK !!", UiMessages.cannotContinue);
                        return false;
                    }
                }
                // Opened with `appName` as owner and a 10000 ms wait for the port to become free.
                this.rxtxPort = (SerialPort) commPortIdentifier.open(appName, 10000);
                Integer n;
                // A null setting leaves the library's default flow-control mode; the mode in
                // effect is printed either way.
                if ((n = serialPortSettings.getFlowControl()) != null) {
                    this.rxtxPort.setFlowControlMode(n);
                }
                int n2 = this.rxtxPort.getFlowControlMode();
                this.display.printLine("FLOW CONTROL TYPE : " + n2);
                bl = serialPortSettings.isForceDtr();
                boolean bl3 = serialPortSettings.isRts();
                // Data bits 8, stop bits 1, parity 0, which in the javax.comm-style constants is
                // no parity.
                this.rxtxPort.setSerialPortParams(serialPortSettings.getSpeed(), 8, 1, 0);
                this.rxtxPort.setRTS(bl3);
                this.rxtxPort.setInputBufferSize(10);
                // The inherited streams are only replaced after every setting has been applied, so
                // an exception above leaves them as they were.
                this.input = this.rxtxPort.getInputStream();
                this.output = this.rxtxPort.getOutputStream();
                String string2 = "RXTX forceDTR : " + bl + " : RecvTimeout " + this.rxtxPort.getReceiveTimeout() + " FLOW " + this.rxtxPort.getFlowControlMode() + " baudrate " + this.rxtxPort.getBaudRate() + " databits " + this.rxtxPort.getDataBits() + " parity " + this.rxtxPort.getParity() + " RTS " + this.rxtxPort.isRTS() + " CTS " + this.rxtxPort.isCTS() + " CD " + this.rxtxPort.isCD() + " DSR " + this.rxtxPort.isDSR() + " DTR " + this.rxtxPort.isDTR() + " RI " + this.rxtxPort.isRI() + " QueueInSize : " + this.rxtxPort.getInputBufferSize() + " QueueOutSize : " + this.rxtxPort.getOutputBufferSize();
                System.out.println(string2);
                AppLogger.info(this, string2);
                return true;
            } catch (PortInUseException portInUseException) {
                AppLogger.logException(this, portInUseException);
                EcrHelper.showMessageFrame(AppWindow.mainFrame, appName + ": port ocupat : \"" + string + "\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart", UiMessages.cannotContinue);
                if (this.rxtxPort == null) break block18;
                this.rxtxPort.close();
                break block18;
            } catch (UnsupportedCommOperationException unsupportedCommOperationException) {
                AppLogger.logException(this, unsupportedCommOperationException);
                if (this.rxtxPort == null) break block18;
                this.rxtxPort.close();
                break block18;
            } catch (IOException iOException) {
                AppLogger.logException(this, iOException);
                if (this.rxtxPort == null) break block18;
                this.rxtxPort.close();
            }
        }
        return false;
    }

    /**
     * The same flow as `connectRxtx`, but a name also matches without its "/dev/" prefix:
     * "/dev/ttyUSB0" matches an enumerated "ttyUSB0". Flow control and RTS are not set on this
     * path.
     */
    private boolean connectPureJava(SerialPortSettings serialPortSettings) {
        String string;
        String string2 = string = serialPortSettings.getName();
        String string3 = string2.replace("/dev/", "");
        try {
            Object object;
            Enumeration enumeration;
            if (this.pureJavaPort != null) {
                // Unlike the RXTX path, this close is not guarded, so an IOException thrown here
                // reaches the IOException catch below.
                this.pureJavaPort.close();
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException interruptedException) {
                    // ignored
                }
            }
            this.pureJavaPort = null;
            boolean bl2 = false;
            object = null;
            for (enumeration = purejavacomm.CommPortIdentifier.getPortIdentifiers(); enumeration.hasMoreElements(); ) {
                object = (purejavacomm.CommPortIdentifier) enumeration.nextElement();
                String string4 = ((purejavacomm.CommPortIdentifier) object).getName();
                if (!string4.equalsIgnoreCase(string) && !string4.equalsIgnoreCase(string3)) continue;
                AppLogger.verbose(this, "Found port: " + string);
                AppLogger.verbose(this, "ECRID : " + this.ecrId + " port : name " + ((purejavacomm.CommPortIdentifier) object).getName() + " owner " + ((purejavacomm.CommPortIdentifier) object).getCurrentOwner() + " portType " + ((purejavacomm.CommPortIdentifier) object).getPortType() + " owned " + ((purejavacomm.CommPortIdentifier) object).isCurrentlyOwned());
                bl2 = true;
                break;
            }
            if (!bl2) {
                try {
                    object = purejavacomm.CommPortIdentifier.getPortIdentifier(string);
                } catch (purejavacomm.NoSuchPortException noSuchPortException) {
                    AppLogger.logException(this, noSuchPortException);
                    EcrHelper.showMessageFrame(AppWindow.mainFrame, appName + ": port incorect : \"" + string + "\". Corectati si APOI apasati OK !!", UiMessages.cannotContinue);
                    return false;
                }
            }
            // Of these settings only speed, data bits and stop bits are passed on when the port is
            // opened.
            SerialParams serialParams = new SerialParams();
            serialParams.name = string;
            serialParams.speed = serialPortSettings.getSpeed();
            // Data and stop bits are reset to their defaults (8, 1) before opening.
            serialParams.resetDataBits();
            serialParams.resetStopBits();
            this.pureJavaPort = (purejavacomm.SerialPort) ((purejavacomm.CommPortIdentifier) object).open(appName, 10000);
            // 8N1: stop bits in the third slot, no parity in the fourth.
            this.pureJavaPort.setSerialPortParams(serialParams.speed, serialParams.getDataBits(), serialParams.getStopBits(), purejavacomm.SerialPort.PARITY_NONE);
            this.input = this.pureJavaPort.getInputStream();
            this.output = this.pureJavaPort.getOutputStream();
            return true;
        } catch (purejavacomm.PortInUseException portInUseException) {
            portInUseException.printStackTrace();
            EcrHelper.showMessageFrame(AppWindow.mainFrame, appName + " ECRID : " + this.ecrId + " : port ocupat : \"" + string + "\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart", UiMessages.cannotContinue);
            if (this.pureJavaPort == null) return false;
            this.pureJavaPort.close();
            return false;
        } catch (purejavacomm.UnsupportedCommOperationException unsupportedCommOperationException) {
            AppLogger.logException(this, unsupportedCommOperationException);
            if (this.pureJavaPort == null) return false;
            this.pureJavaPort.close();
            return false;
        } catch (IOException iOException) {
            AppLogger.logException(this, iOException);
            if (this.pureJavaPort == null) return false;
            this.pureJavaPort.close();
        }
        return false;
    }

    @Override
    public final boolean validateOperator(String string, String string2) {
        if (this.listener != null) {
            this.listener.onDeviceDetected(string, string2);
            return true;
        }
        return false;
    }

    @Override
    public String getPortName() {
        // Uses the runtime class, so a subclass instance reports its own class name, e.g.
        // "unnamed.TcpEcrConnection ECRID : 2".
        return this.getClass().getName() + " ECRID : " + this.ecrId;
    }

    // records a printed bon in the feedback list and notifies the receipt listeners
    static void onBonReceived(EcrConnection2 connection, String orderKey, int bonNumber, int n2, boolean bl) {
        // The bon is stored with its number as a string and added to `feedbackList` before the
        // receipt listeners are notified. `n2` and `bl` are passed through unchanged.
        System.out.println("primit " + bonNumber + " for orderkey : " + orderKey);
        Bon bon = new Bon(orderKey, String.valueOf(bonNumber));
        connection.feedbackList.add(bon);
        connection.receiptWriter.notifyBonSold(bonNumber, n2, orderKey, bl);
    }

    // resolves the file name through the map, drops its directory part and places it under baseDir/subDir
    static String buildTargetPath(String fileName, String subDir, Map map, String baseDir) {
        // A non-null map entry replaces the name before its directory part is dropped. With
        // fileName "a/b.xml" mapped to "x/y.xml", subDir "in" and baseDir "/data", the directory
        // "/data/in" is created and "/data/in/y.xml" is returned.
        String string = fileName;
        if (map.get(fileName) != null) {
            string = (String) map.get(fileName);
        }
        String name = stripPath(string);
        String dir = baseDir + "/" + subDir;
        new File(dir).mkdirs();
        return dir + "/" + name;
    }

    static String fileNameOf(String string) {
        return stripPath(string);
    }
}
