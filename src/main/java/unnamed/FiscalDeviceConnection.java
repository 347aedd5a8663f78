/*
 * Connects the fiscal-device polling thread to real hardware. It opens either a purejavacomm
 * serial port at 9600 baud or a TCP socket, and stores the resulting streams in the inherited
 * input and out fields. It sends user messages and log output to EcrHelper and AppLogger, and
 * supplies a PersistentBonQueue as the receipt queue. The base thread picks openSocket or openPort
 * from the port name prefix, then calls closeSocket and closeSerialPort after every cycle. Each
 * closer checks its own field for null, so calling it when that transport was never opened does
 * nothing.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import purejavacomm.CommPortIdentifier;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

public final class FiscalDeviceConnection extends FiscalDeviceThread {
    private Socket sock;
    private SerialPort serialPort;
    public FiscalDeviceConnection(final String portName) {
        super(portName);
    }


    @Override
    public final void logException(Exception e) {
        AppLogger.logException(this, e);
    }

    @Override
    public final void logMessage(Object msg) {
        // Throwables that the polling loop cannot classify arrive here and are logged at severe
        // level through their toString text.
        AppLogger.severe(this, msg.toString());

    }

    @Override
    public final BonQueue createQueue() {
        // The base-class constructor calls this, so it runs before this class's own constructor
        // body; it uses no fields of this class.
        return new PersistentBonQueue();
    }

    @Override
    public final void onPollCycle() {
        // The controller has no poll-cycle hook in this tree; nothing reads an effect of it.
    }

    @Override
    public final boolean openPort() {
        try {
            // Cleared first so a failed attempt leaves closeSerialPort with nothing to close
            // instead of a port from an earlier cycle.
            serialPort = null;
            boolean portFound = false;
            CommPortIdentifier portId = null;
            Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();

            while (portList.hasMoreElements()) {
                portId = (CommPortIdentifier) portList.nextElement();

                // With the "/dev/" prefix removed, a configured "/dev/ttyUSB0" also matches an
                // identifier named "ttyUSB0". Both comparisons ignore case.
                String portName2 = FiscalDeviceConnection.this.
                        portName.replace("/dev/", "");

                String portNameToTest = portId.getName();

                if (portNameToTest.equalsIgnoreCase(
                        this.portName) ||
                        portNameToTest.equalsIgnoreCase(portName2)) {
                    AppLogger.verbose(this, "Found port: " + this.portName);
                    portFound = true;
                    break;
                }
            }

            SerialParams config;
            // portId keeps the last enumerated identifier even when nothing matched, so it is used
            // only when portFound is set.
            if (portFound) {
                config = new SerialParams();
                config.name = this.portName;
                config.speed = 9600;
                config.resetDataBits();
                config.resetStopBits();
                // Opens with owner name "aclas" and waits up to 2000 ms if another owner holds the
                // port. A held port ends in PortInUseException.
                serialPort = (SerialPort) portId.open("aclas", 2000);

                input = serialPort.getInputStream();
                out = serialPort.getOutputStream();
                // Parity is passed as 0. Data and stop bits come from whatever resetDataBits and
                // resetStopBits set on the config.
                serialPort.setSerialPortParams(config.speed, config.getDataBits(),
                        config.getStopBits(), 0);
            }
            else {
                EcrHelper.showErrorMessage(AppWindow.mainFrame, "aclas: port incorect : \""
                        + this.portName
                        + "\". Corectati si reporniti !!", UiMessages.cannotContinue);
                // Returning false makes the thread skip this cycle and try to open again after its
                // 500 ms pause, so the error dialog can reappear on each attempt.
                return false;
            }

            return true;
        }catch (PortInUseException e) {
            EcrHelper.showErrorMessage(AppWindow.mainFrame, "aclas: port ocupat : \""
                    + this.portName
                    + "\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart",
                    UiMessages.cannotContinue);
        }catch (UnsupportedCommOperationException e) {
            AppLogger.logException(this, e);
        }catch (IOException e) {
            AppLogger.logException(this, e);
        }

        return false;
    }

    @Override
    public final boolean openSocket() {
        try {
            // The port name is split on '='. Element 1 must be a non-blank host and element 2 an
            // integer port, so "tcp=somehost=5000" connects to somehost on port 5000.
            Vector<String> connectionParams = StringHelper.split(this.portName, '=');
            if (connectionParams.size() < 3 ||
                    !Validator
                        .isNotBlank(connectionParams.get(1)) ||
                        !Validator.isInteger(connectionParams.get(2))) {
                AppLogger.severe(this, "Configurare incorecta . Eroare fatala!!");
                StringHelper.exit();
            }

            String ipAddress = connectionParams.get(1);
            int port = Integer.parseInt(connectionParams.get(2));
            // connect
            sock = new Socket();
            InetSocketAddress remoteAdd = new InetSocketAddress(ipAddress,
                    port);
            // connect is called without a timeout, so an unreachable host blocks here until the
            // operating system gives up. Any IOException returns false.
            sock.connect(remoteAdd);
            input = sock.getInputStream();
            out = sock.getOutputStream();
            return true;
        }catch (IOException e) {
            AppLogger.logException(this, e);
        }

        return false;
    }

    @Override
    public final void closeSocket() {
        if (sock != null) {
            try {
                sock.close();
            }
            catch (IOException igrnored) {
            }
        }
    }

    @Override
    public final void closeSerialPort() {
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public final void showMessage(String title1, String title2) {
        EcrHelper.showErrorMessage(AppWindow.mainFrame, title1, title2);
    }
}
