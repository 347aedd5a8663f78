/*
 * Finds a serial port and speed at which a cash register answers a handshake. detectCashRegister
 * runs under a fair static lock and builds a list of candidates: first the settings saved in a
 * file, then every port and speed pair from buildCandidates. detectAndVerify opens each candidate
 * through openPort and runs the handshake. On success it saves the pair and returns the open
 * connection; on failure it closes the connection. closePort releases a stream pair and a port
 * independently, and listSerialPorts supplies sorted, unique names of serial-type ports.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.SerialPort;

public class SerialPortDetector {
    @SuppressWarnings("rawtypes")
	private static Vector<String> listSerialPorts() {
        // A TreeSet removes duplicate names and sorts them, so candidates are tried in
        // alphabetical port order.
        TreeSet<String> result = new TreeSet<String>();
        @SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier> portList = CommPortIdentifier
                .getPortIdentifiers();

        System.out.println("portList : " + portList);
        while (portList.hasMoreElements()) {
            CommPortIdentifier portIdentifier = portList.nextElement();
            System.out.println("port : name "
                    + portIdentifier.getName()
                    + " owner "
                    + portIdentifier.getCurrentOwner()
                    + " portType "
                    + portIdentifier.getPortType() + " owned "
                    + portIdentifier
                            .isCurrentlyOwned());

            // Ports of any other type are printed but left out of the result.
            if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {

                System.out.println("port : name "
                        + portIdentifier.getName()
                        + " isSerial !");
                result.add(portIdentifier.getName());
            }
        }

        return new Vector<String>(result);
    }

    /**
     * intoarce un port initializat sau null daca nu exista portul
     * la eroare se inchid buffer de intrare/iesire si portul serial
     */
    private static SerialConnection openPort(SerialConfig serialConfig,
            final SerialStreamFactory factory) {
        SerialConnection connection = null;
        // A null config returns null before anything is logged or opened.
        if (serialConfig == null) {
            return connection;
        }
        // timeoutMs holds the candidate speed here (detectAndVerify fills it from getSpeed), so it
        // is logged as the speed.
        AppLogger.warning(
                SerialPortDetector.class.getName(),
                ">>>>>>>>>>>>>>>>>>> INITIALIZARE: port=" + serialConfig.portName
                    + " speed=" + serialConfig.timeoutMs
                    + " <<<<<<<<<<<<<<<<<<");
        InputStream reader = null;
        OutputStream writer = null;
        SerialPort port = null;
        try {
            String strPortName = serialConfig.portName;

            if (strPortName == null) {
                AppLogger.error(SerialPortDetector.class.getName(),
                        ">>>>> nume port = null");
                throw new NullPointerException();
            }

            Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();

            boolean found = false;
            CommPortIdentifier portId = null;

            // Matches the exact name, case-sensitive, among serial ports only.
            while (portList.hasMoreElements()) {
                portId = (CommPortIdentifier) portList.nextElement();
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    if (portId.getName().equals(strPortName)) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                AppLogger.error(SerialPortDetector.class.getName(),
                        "port indisponibil");
                // Thrown only to reach the catch below, which closes whatever is open (nothing
                // yet) and returns null.
                throw new NoSuchPortException();
            }

            AppLogger.info(SerialPortDetector.class.getName(),
                    ">>>>> Opening port: " + strPortName);
            port =
                    (SerialPort) portId.open(
                            "CasaDeMarkatReader",
                            2000);

            try {
                // Ports without modem control lines reject setRTS with a RuntimeException, which
                // is swallowed so that opening continues.
                port.setRTS(false);
            } catch (RuntimeException noModemLines) {
                // a port without modem lines (a pseudo-terminal) refuses RTS; it can still carry data
            }

            reader = port.getInputStream();
            writer = port.getOutputStream();
            int parityType = 0;
            // timeoutMs is passed as the baud rate, with data and stop bits taken from the config
            // and parity 0.
            port.setSerialPortParams(
                    serialConfig.timeoutMs,
                    serialConfig.dataBits,
                    serialConfig.stopBits,
                    parityType
                    );

            AppLogger
                    .info(SerialPortDetector.class.getName(),
                            ">>>>> Initializare port corecta");

            // On success the connection holds the reader, writer and port; nothing here closes
            // them.
            connection = new SerialConnection(reader, writer, port,
                    serialConfig, factory);

        }
        catch (Exception e) {
            // Any failure after opening began releases whatever was acquired. closePort skips the
            // null ones, and no lock is used.
            closePort(reader, writer, port, null);
            AppLogger.error(SerialPortDetector.class.getName(),
                    ">>>>> Eroare de initializare port, portul se va inchide");
            AppLogger.error(SerialPortDetector.class.getName(), e.toString());
            connection = null;
        }

        return connection;
    }

    /**
     * Each resource is closed in its own try, so a failure closing the reader still lets the
     * writer and the port close. A non-null lock is held only while the port closes.
     */
    public static void closePort(InputStream reader, OutputStream writer,
            SerialPort port, ReentrantLock DisconnectionLock) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Throwable e) {
            AppLogger.error(SerialPortDetector.class.getName(), e.toString());
        }
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable e) {
            AppLogger.error(SerialPortDetector.class.getName(), e.toString());
        }
        try {
            if (port != null) {
                if (DisconnectionLock != null) {
                    DisconnectionLock.lock();
                    try {
                        port.close();
                    }
                    finally {
                        DisconnectionLock.unlock();
                    }
                }
                else {
                    port.close();
                }
            }
        } catch (Throwable e) {
            AppLogger.error(SerialPortDetector.class.getName(), e.toString());
        }
    }


    /**
     * Intoarce toate combinatiile posibile de port + speed pentru porturile
     * al caror nume se potriveste cu unul din tipare, eliminand
     * pe cea definita in configPortCandidate
     *
     * @param speeds
     * @param excludedPortPatterns - tiparele numelor de port acceptate
     * @param configPortCandidate
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private static Vector buildCandidates(Integer[] speeds,
            Vector excludedPortPatterns, SerialPortSettings configPortCandidate) {
        Vector result = new Vector();
        Vector portNames = SerialPortDetector.listSerialPorts();

        for (int i = 0; i < portNames.size(); i++) {
            String portName = (String) portNames.get(i);
            boolean excluded = false;
            for (int j = 0; j < excludedPortPatterns.size() && !excluded; j++) {
                // String.matches needs the pattern to match the whole name. For example, the
                // pattern "ttyUSB.*" keeps "ttyUSB0" but not "ttyS0".
                if (portName.matches((String) excludedPortPatterns
                        .elementAt(j))) {
                    excluded = true;
                }
            }

            // numai porturile care se potrivesc unui tipar sunt incercate
            if (!excluded) {
                // The flag is set on a match, so only ports whose names match at least one pattern
                // go on to get candidates.
                continue;
            }

            // Each kept port gives one candidate per speed: 2 ports and 3 speeds give 6 pairs,
            // less any pair equal to the saved one, which is already first in the list.
            for (int j = 0; j < speeds.length; j++) {
                int speed = speeds[j];
                SerialPortSettings pc = new SerialPortSettings(portName, speed);

                if (configPortCandidate == null
                        || !pc.equals(configPortCandidate)) {
                    result.add(pc);
                }
            }
        }

        return result;
    }

    /**
     * A fair lock: waiting threads get it in arrival order, and only one detection probes ports at
     * a time.
     */
    private static final ReentrantLock DetectionLock = new ReentrantLock(true);

    /**
     * Intoarce o instanta valida de casa de marcat, sau null

     * Detecteaza prin incercare un port valid pentru casa, si returneaza
     * varianta de portName+portSpeed
     *
     * @param speeds - vitezele de incercat
     * @param pr_CentralServer - fisierul cu ultima combinatie detectata
     * @param factory
     * @param casaHandshaker
     * @param excludedPortPatterns - tiparele numelor de port acceptate
     */
    public static SerialConnection
            detectCashRegister(final Integer[] speeds,
                    final String pr_CentralServer,
                    final SerialStreamFactory factory,
                    final ConnectionHandshake casaHandshaker,
                    final Vector excludedPortPatterns) {
        // sa nu detecteze mai multe porturi serial in paralel ==> lock

        DetectionLock.lock();
        try {
            Vector combinations = new Vector();
            String FileWithPortCandidateForSerialization = pr_CentralServer;
            SerialPortSettings configPortCandidate = null;
            Object loaded;
            // The instanceof test leaves the saved candidate null when the file gives null or an
            // object of another type.
            if ((loaded =
                    EcrHelper
                            .loadObject(FileWithPortCandidateForSerialization)) instanceof SerialPortSettings) {
                configPortCandidate = (SerialPortSettings) loaded;
            }

            // The pair that worked last time is tried first. Anything in the file that is not a
            // SerialPortSettings is ignored.
            if (configPortCandidate != null) {
                combinations.add(configPortCandidate);
            }

            // construieste lista de combinatii "port + speed"
            combinations.addAll(buildCandidates(speeds,
                    excludedPortPatterns, configPortCandidate));

            // Candidates are tried in order, and the first verified connection ends the search, so
            // later candidates are never opened. If none verifies, the result is null.
            for (int i = 0; i < combinations.size(); i++) {
                SerialPortSettings pc = (SerialPortSettings) combinations.get(i);
                AppLogger.warning(SerialPortDetector.class.getName(),
                        "trying to detect on: " + pc);
                SerialConnection connection = detectAndVerify(pc, factory,
                        FileWithPortCandidateForSerialization,
                        casaHandshaker);
                if (connection != null) {
                    return connection;
                }
            }

            return null;
        }finally {
            // Unlocked in finally, so an exception during detection still lets the next caller in.
            DetectionLock.unlock();
        }
    }

    /**
     * Detecteaza prin incercare portul de conexiune si datele de configurare,
     * si salveaza configurarea in fisierul dat
     * 
     * @param candidate
     * @param handshaker
     * @return
     */
    private static SerialConnection detectAndVerify(SerialPortSettings candidate,
            SerialStreamFactory factory, String filePath,
            ConnectionHandshake handshaker) {
        SerialConnection serial = null;
        try {
            SerialConfig config = new SerialConfig();
            config.portName = candidate.getName();
            config.timeoutMs = candidate.getSpeed();
            // Only the name and speed are set; data and stop bits keep the values SerialConfig
            // starts with.
            serial = openPort(config, factory);

            if (serial != null) {
                AppLogger.warning(
                        SerialPortDetector.class.getName(),
                        ">>>>>>>>>>>>>>>>>>>>> DETECTARE CASA: port=" + config.portName
                            + " speed=" + config.timeoutMs
                            + " <<<<<<<<<<<<<<<<<<<");
                boolean scanOk = handshaker.handshake(serial.reader, serial.writer);

                if (scanOk) {
                    // Saving the winning pair makes it the first candidate the next time
                    // detectCashRegister reads this file.
                    EcrHelper.saveObject(new SerialPortSettings(serial.config.portName,
                            serial.config.timeoutMs), filePath);
                    AppLogger.warning(
                            SerialPortDetector.class.getName(),
                            ">>>>> casa a fost detectata!");
                }
                else {
                    AppLogger.warning(
                            SerialPortDetector.class.getName(),
                            ">>>>> casa NU a fost detectata!");
                    // A port that failed the handshake is closed so that later candidates can open
                    // it again at another speed.
                    serial.close();
                    serial = null;
                }
            }
            else {
                serial = null;
            }
        }
        catch (Exception e) {
            // An exception from the handshake or the save closes any opened connection and turns
            // the result into null.
            if (serial != null) {
                serial.close();
            }
            serial = null;
            AppLogger.error(SerialPortDetector.class.getName(), e.toString());
        }

        return serial;
    }

    public static void sleep(long millis) {
        try {
            // Any Throwable, including an interrupt, is swallowed, so the method may return before
            // the full delay has passed.
            Thread.sleep(millis);
        } catch (Throwable t) {

        }
    }
}
