/*
 * Manages the life of the register connection. startSession starts one background thread that
 * finds a register through SerialPortDetector and then runs the subclass's process loop. write and
 * read use the found connection; on failure they reconnect by repeating detection, which retries
 * every 500 ms while running is true. stopEcr clears running and closes the port. That ends
 * detection and makes a failing read or write throw ForcedTerminationException.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public abstract class EcrConnection implements ConnectionHandshake, SerialStreamFactory {

    public ErrorReporter errorReporter;
    private SerialConnection connection;
    private PortWriter writer;
    public SerialReader reader;
    private String lastDetectedKey;
    /**
     * Set to false only by stopEcr. Every retry loop checks it to know when to stop.
     */
    boolean running = true;
    private boolean started = false;
    /**
     * Decides whether error messages appear as dialogs. It is separate from the detectEcr
     * parameter, which only chooses the message wording.
     */
    public boolean showDialog;
    public Vector ports = new Vector();

    public EcrConnection(String lastDetectedKey) {
        // A null key falls back to a fixed default key.
        this.lastDetectedKey = lastDetectedKey == null ? "_last_detected_serial_driver_" : lastDetectedKey;
        this.errorReporter = new ErrorReporter();
    }

    public final void startSession() {
        if ((!started) && running) {
            synchronized (this) {
                // Checked again under the lock so that two concurrent calls start at most one
                // thread. Once stopped, a session can never be started again, because running is
                // never set back to true.
                if (!running || started) return;
                started = true;
                running = true;
                Thread connectionThread = new ConnectionThread(this);
                connectionThread.setName(getThreadName());
                connectionThread.start();
            }
        }
    }

    public final synchronized void stopEcr() {
        AppLogger.warning(this, ">>>>>>>>>>>>>> STOPING ECR <<<<<<<<<<<<");
        running = false;
        if (connection != null) connection.close();
    }

    public final boolean reconnect() {
        boolean detected = detectEcr(false);
        FiscalPrinterDriver2.getInstance();
        return detected;
    }

    final boolean detectEcr(boolean showDialog) {

        // Any previous connection is closed first, so each detection starts from a released port.
        if (connection != null) connection.close();

        // False means a reconnect after a failure, so the disconnected message is reported once
        // before searching.
        if (!showDialog) {
            AppLogger.warning(this, "ECR INTERFACE: ecrRemoved()");
            this.errorReporter.showError("<html><font color=red size=5>Casa este deconectata!</font><br>Verificati:" +
                    "<font color=blue><br> 1)Casa este conectata cu calculator" +
                    "<br> 2)Casa este in modul Online(OFF 1 1 Total)" +
                    "<br> 3)Scoateti Z(golire)</font></html>", this.showDialog);
            AppLogger.warning(this, "ECR INTERFACE: user choose RETRY");
        }


        while (running) {
            SerialConnection connection;
            synchronized (this) {

                if (!running) return false;

                // Runs under the same monitor as stopEcr. A stop therefore waits for the current
                // attempt and is then seen by the running check.
                connection = SerialPortDetector.detectCashRegister(getAvailablePorts(), lastDetectedKey, this, this, this.ports);

                if (connection != null) { //FOUND A PORT, POPULATING
                    this.connection = connection;
                    this.writer = this.connection.writer;
                    this.reader = this.connection.reader;
                    return true;
                }
            }
            // When no register matches, the loop waits 500 ms, reports again and retries. It
            // returns false only after stopEcr, so a reconnect can block until a register answers
            // or the session is stopped.
            SerialPortDetector.sleep(500L);
            if (!running) return false;

            if (connection == null) {
                AppLogger.warning(this, "ECR INTERFACE: ecrRemoved()");
                if (showDialog) {
                    this.errorReporter.showError("<html><font color=red size=5>Casa nu a fost detectata!</font><br>Verificati:" +
                            "<font color=blue><br> 1)Casa este conectata cu calculator" +
                            "<br> 2)Casa este in modul Online(OFF 1 1 Total)" +
                            "<br> 3)Scoateti Z(golire)</font></html>", this.showDialog);
                } else {
                    this.errorReporter.showError("<html><font color=red size=5>Casa este deconectata!</font><br>Verificati:" +
                            "<font color=blue><br> 1)Casa este conectata cu calculator" +
                            "<br> 2)Casa este in modul Online(OFF 1 1 Total)" +
                            "<br> 3)Scoateti Z(golire)</font></html>", this.showDialog);
                }
                AppLogger.warning(this, "ECR INTERFACE: user choose RETRY");
            }
        }
        return false;
    }


    public void write(byte[] data) throws ForcedTerminationException {
        boolean ok = writer.write(data);
        // reconnect returns false only once stopped, so this throws only after stopEcr. After a
        // successful reconnect the method returns without writing again.
        if (!ok && !reconnect()) throw new ForcedTerminationException();
    }

    public final Object read(int timeoutMs) throws ForcedTerminationException {
        Object resp = null;
        try {
            resp = reader.readResponse(timeoutMs);
        } catch (IOException e1) {
            // A read failure triggers reconnection and then returns null, the same result as a
            // timeout.
            if (!reconnect()) throw new ForcedTerminationException();
        }
        return resp;
    }

    // DESIGN OVERRIDABLES
    public abstract Integer[] getAvailablePorts();

    public String getThreadName() {
        return "Serial Driver Thread";
    }

    protected abstract void process();
}
