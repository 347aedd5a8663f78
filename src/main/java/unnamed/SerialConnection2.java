/*
 * Connects a FiscalPrinterThread to a serial port and fills the inherited input and output
 * streams. The constructor sets up per-device persistent stores and an EventForwarder as the
 * display, so printer events come back through this object's feedbackStore and callback. connect
 * must succeed before the streams are set, and it may be called again; it closes the previous port
 * first. Problems the user can act on, an unknown port or a busy one, are shown in a dialog on the
 * main window.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

public class SerialConnection2 extends FiscalPrinterThread {

    private SerialPort serialPort;
    protected String portName;

    private static String APP_NAME = "Dp25SerialImpl";

    FeedbackStore feedbackStore;
    /**
     * This default is kept when the constructor receives a null baud rate, as SocketConnection
     * passes.
     */
    private int baudRate = 38400;

    protected EcrCallback callback;

    public DeviceDetectionHandler outputListener;

    /**
     * A positive value is added to store names, log lines and the thread name to keep several
     * devices apart; 0 adds no suffix.
     */
    protected int ecrId = 0;


    public final void setCallback(EcrCallback callback) {
        this.callback = callback;
    }

    public SerialConnection2(String portName, Integer baudRate, EcrCallback callback, int ecrId) {
        this.ecrId = ecrId;
        this.callback = callback;
        this.portName = portName;
        if (baudRate != null)
            this.baudRate = baudRate;
        // With ecrId 2, both store names end in "_2"; with 0 or less they get no suffix.
        this.bonQueue =new BonQueue2("_datecs_gen3_persistent_product_list" + ((ecrId>0) ? "_" + ecrId : ""));
        feedbackStore = new FeedbackStore("_datecs_gen3_persistent_feedback_list" + ((ecrId>0) ? "_" + ecrId : ""));
        this.display = new EventForwarder(this);
    }

    @Override
    public boolean connect() {
        try {
            if (serialPort != null) {
                serialPort.close();
                // Sleeps 3 seconds between closing and reopening; an interrupt just ends the wait
                // early.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                }
            }
            serialPort = null;

            // opening connection with serial port
            CommPortIdentifier portIdentifier = null;
            CommPortIdentifier portIdentifierDummy = null;
            boolean found = false;
            Enumeration en = CommPortIdentifier.getPortIdentifiers();

            while (en.hasMoreElements()) {
                portIdentifierDummy = (CommPortIdentifier) en.nextElement();
                System.out.println("ECRID : " + ecrId + " port : name " + portIdentifierDummy.getName() + " owner " + portIdentifierDummy.getCurrentOwner() + " portType " + portIdentifierDummy.getPortType() + " owned " + portIdentifierDummy.isCurrentlyOwned());
                String shortPortName = portName.replace("/dev/", "");
                String portIdName = portIdentifierDummy.getName();
                // Matches case-insensitively on the configured name or on the name without
                // "/dev/", so "/dev/ttyUSB0" also finds an identifier named "ttyUSB0".
                if (portIdName.equalsIgnoreCase(portName) || portIdName.equalsIgnoreCase(shortPortName)) {
                    found = true;
                    portIdentifier = portIdentifierDummy;
                    AppLogger.verbose(this, "Found port: " + portName);
                    break;
                }
            }
            if (!found) {
                try {
                    // When enumeration finds nothing, the library is asked for the name directly.
                    // Only if that also fails is the user told and false returned.
                    portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
                } catch (NoSuchPortException ex) {
                    AppLogger.logException(this, ex);
                    final String msg = APP_NAME + ": port incorect : \"" + portName + "\". Corectati si APOI apasati OK!!";
                    EcrHelper.showMessageFrame(AppWindow.mainFrame, msg, UiMessages.cannotContinue);
                    return false;
                }
            }

            SerialParams p = new SerialParams();
            p.name = portName;
            p.speed = baudRate;
            p.resetDataBits();
            p.resetStopBits();

            // Waits up to 10000 ms if another owner holds the port. If PortInUseException follows,
            // serialPort is still null, so nothing is closed.
            serialPort = (SerialPort) portIdentifier.open(APP_NAME, 10000);   // opens the serial port
            serialPort.setSerialPortParams(p.speed, p.getDataBits(), p.getStopBits(), SerialPort.PARITY_NONE);
            input = serialPort.getInputStream();    // opens the inputstream
            output = serialPort.getOutputStream();  // opens the outputstream
            return true;
        } catch (PortInUseException ex) {
            final String msg = APP_NAME+ " ECRID : " + ecrId + " : port ocupat : \"" + portName + "\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart";
            EcrHelper.showMessageFrame(AppWindow.mainFrame, msg, UiMessages.cannotContinue);
            if (serialPort != null) {
                serialPort.close();
            }
        } catch (UnsupportedCommOperationException ex) {
            AppLogger.logException(this, ex);
            if (serialPort != null) {
                serialPort.close();
            }
        } catch (IOException ex) {
            AppLogger.logException(this, ex);
            if (serialPort != null) {
                serialPort.close();
            }
        }
        // Reached from every catch. The port is closed if it was opened, and streams from an
        // earlier connection keep their values.
        return false;
    }

    @Override
    public final void print(final String text) {
        // Text is dropped when no outputListener is set.
        if (null != outputListener) {
            outputListener.onDeviceDetected(text, PrinterUtils.text);
        }
    }

    @Override
    public final String getThreadName() {
        return this.getClass().getName()+ " ECRID : " + ecrId ;
    }

}
