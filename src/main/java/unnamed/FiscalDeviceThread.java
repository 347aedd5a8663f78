/*
 * Runs a background thread that drives a fiscal printer over a stream link. On each cycle it opens
 * the link, checks status, and then prints queued receipts one at a time. Each command gets a
 * sequence number from 1 to 99 and is recorded in pendingCommands, so readResponse can match a
 * reply's sequence byte to the command it answers and choose a parser type. Subclasses supply the
 * transport, the queue, logging and the UI hooks. run closes both transports after every cycle. A
 * receipt leaves the queue only after it prints or after its error count reaches three.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class FiscalDeviceThread extends Thread {
    public String portName;
    /**
     * Starts at 0, so the first number handed out is 1.
     */
    private int packetSeq = 0;
    public InputStream input;
    public OutputStream out;
    /**
     * Keyed by packet number. Every send records its packet here so readResponse can find which
     * command a reply answers. Entries are cleared only at the start of each receipt, so a key
     * reused after the 99 wrap simply overwrites the older entry.
     */
    private Hashtable<Integer, Packet> pendingCommands = new Hashtable<Integer, Packet>();
    /**
     * volatile so that a shutdown call from another thread is seen by the loop conditions in run.
     */
    private volatile boolean running = true;
    private BonQueue queue;
    /**
     * Set true when a status poll gets a non-error reply. While it stays true, the
     * receipt-printing loop keeps running on the open link.
     */
    private boolean needsReconnect;

    public FiscalDeviceThread(final String _portName) {
        portName = _portName;
        // createQueue runs inside this constructor, before a subclass's field initializers and
        // constructor body, so an override must not read subclass fields.
        queue = createQueue();
    }

    /**
     * Stops the polling loop; the port is closed once the current cycle ends.
     */
    public final void shutdown() {
        running = false;
    }

    /**
     * Apelul metodei de printare
     * @param receipt
     */
    public final void enqueue(Receipt receipt) {
        // Goes through BonQueue.add, which ignores null and rewrites the persisted file, so a
        // queued receipt survives a restart.
        queue.add(receipt);
    }

    /**
     * Counts 1 to 99 and then wraps: after 99 the next call gives 100, which is reset to 1.
     * Keeping the range under 128 matters because readResponse reads the number back from one
     * signed byte.
     */
    private int nextSeq() {
        packetSeq++;
        if (packetSeq > 99) {
            packetSeq = 1;
        }

        return packetSeq;
    }

    public abstract void onPollCycle();

    public abstract void showMessage(String title1, String title2);

    public abstract boolean openPort();

    public abstract boolean openSocket();

    public abstract void closeSocket();

    public abstract void closeSerialPort();

    public abstract BonQueue createQueue();

    public abstract void logException(Exception e);

    public abstract void logMessage(Object msg);


    /**
     *  main loop - trimitere programatica bonuri Aclas
     */
    @Override
    public void run() {
        // A missing or blank port name only shows a message; the thread then ends without ever
        // entering the loop.
        if (portName == null || portName.trim().equals("")) {
            showMessage("aclas: port nedefinit. Corectati si reporniti !!",
                    "Nu pot continua!");
        }
        else {
            while (running) {
                try {
                    // interval initializare-reinitializare port
                    try {
                        // This 500 ms wait is the only pause after a failed open, because continue
                        // skips the 4.5 s sleep at the end, so failed opens are retried about
                        // twice a second.
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {

                    }

                    // A name starting with "tcp" selects the socket transport; any other name is
                    // treated as a serial port name.
                    if (portName.startsWith("tcp")) {
                        if (!openSocket()) {
                            // continue still passes through the finally block, so both transports
                            // are closed before the next attempt.
                            continue;
                        }
                    } else {
                        if (!openPort()) {
                            continue;
                        }
                    }

                    // check status
                    final int MAX_RETRIES = 3;
                    // Up to three status polls. The first reply that arrives and is not an error
                    // ends the loop with needsReconnect set. An IOException, or an
                    // ArrayIndexOutOfBoundsException raised while parsing, counts as one failed
                    // try, the same as a missing reply.
                    int retries = MAX_RETRIES;
                    needsReconnect = false;
                    while (retries > 0 && !needsReconnect && running) {
                        // A new packet for each try, so each poll gets a new sequence number and
                        // its own pending entry.
                        Packet checkStatus = new CommandEightFiveEmpty();
                        checkStatus.setPacketNo(nextSeq());
                        pendingCommands.put(checkStatus.getPacketNo(),
                                     checkStatus);

                        ResponseParser pars = null;
                        try {
                            pars = sendMessage(checkStatus,
                                    out, input);
                        } catch (IOException e) {
                            logException(e);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            logException(e);
                        }
                        if (pars != null && !pars.isError()) {
                            needsReconnect = true;
                        } else {
                            onPollCycle();
                            System.currentTimeMillis();
                            retries--;
                        }
                    }

                    // send the bon
                    if (!needsReconnect) {
                        // Reached when all tries failed or shutdown was requested. The message is
                        // shown and the cycle falls through to the long sleep and a fresh open.
                        showMessage("Casa de marcat nefunctionala!!",
                               "1. Verificati hartia, 2. restart program, 3. efectuati Z, 4. Contactati suportul tehnic!!!");
                    }
                    else {
                        onPollCycle();
                        while (running && needsReconnect) {
                            // With an empty queue, the loop keeps the link open and checks the
                            // queue again every 100 ms until shutdown.
                            if (queue.size() > 0) {
                                // peek leaves the receipt in the persisted queue, so a crash
                                // mid-print leaves it queued for the next start. The size check
                                // above is required, because peek on an empty vector throws.
                                Receipt currentBon = queue.peek();
                                // Drops entries from earlier commands, so a late reply to one of
                                // them cannot be matched against this receipt's commands.
                                pendingCommands.clear();
                                SoftwareStatusResponse status = queryOpenBon();
                                // No readable status: wait 1 s and leave the inner loop, so the
                                // link is closed and reopened on the next cycle while the receipt
                                // stays queued.
                                if (status == null) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                    break;
                                } else {
                                    // A receipt still open from an earlier, interrupted attempt is
                                    // cancelled first, so the products below start on a fresh
                                    // receipt.
                                    if (status.isReceiptOpen()) {
                                        // reseteaza ce este inainte
                                        cancelOpenBon();
                                        String line = "anulat bon nefinalizat INAINTE";
                                        System.out.println(line);
                                        AppLogger.info(this, line);
                                    }
                                }

                                // if login failed, break
                                if (!login()) {
                                    break;
                                }

                                // print products
                                boolean productErr = false;
                                // Products are sent one at a time, with a 100 ms pause after each
                                // accepted one. The first TIMEOUT or ERROR stops the loop, counts
                                // one error, shows two warnings, and leaves the receipt to be
                                // cancelled by the final check below.
                                Iterator<Packet> it =
                                        ((Vector<Packet>) currentBon.get()).iterator();
                                while (it.hasNext()) {
                                    Packet p = it.next();
                                    ResponseStatus responseStatus = checkStatus(p);
                                    if (!responseStatus.equals(ResponseStatus.OK)) {
                                        productErr = true;
                                        currentBon.increaseErrorCount();

                                        // mesaj de eroare pe produs
                                        showMessage(
                                                "Produs Netiparit : '" + p.toString() + "' pe casa fiscala. ",
                                                "Atentie");
                                        showMessage("INTREGUL BON fiscal a fost anulat !!",
                                                "Atentie");
                                        break;
                                    }
                                    else {
                                        try {
                                            Thread.sleep(100);
                                        }
                                        catch (InterruptedException igred) {}
                                    }
                                }

                                // see if amount matches
                                if (!productErr) {
                                    // Runs only when every product was accepted. The device's
                                    // amount due is read through OpenReceiptCommand, whose reply
                                    // readResponse parses as a ChangeResponse.
                                    System.out
                                            .println("VERIFICARE DUPA PRODUSE");
                                    ChangeResponse responseTotalDue =
                                            (ChangeResponse) sendAndRead(new OpenReceiptCommand());
                                    if (responseTotalDue != null) {
                                        Double totalDePlata = responseTotalDue.amount;
                                        if (totalDePlata == null) {
                                            AppLogger.error(this,
                                                    "TotaldePlata is NULL !!!");
                                        } else {
                                            AppLogger.info(this,
                                                    "total de plata " + totalDePlata);

                                            double sumFromPayments = 0;
                                            // Every payment is sent, and its amount is added to
                                            // the sum whatever its status; the status is only
                                            // logged, so a rejected payment still counts toward
                                            // the sum.
                                            for (SumCommand pay: currentBon.getPayment()) {

                                                ResponseStatus responseStatus = checkStatus(pay);
                                                sumFromPayments += pay
                                                        .getSuma();
                                                String msg = "PAYMENT STATUS : " + responseStatus.toString();
                                                AppLogger.verbose(this,
                                                        msg);
                                                System.out.println(msg);
                                            }

                                            // Any remainder is paid with the receipt's default
                                            // cash mapping. For example, with 50.0 due and
                                            // payments of 30.0, forceTotal is 20.0 and goes out as
                                            // one more SumCommand when StringHelper.isPositive
                                            // accepts it.
                                            double forceTotal = totalDePlata
                                                    - sumFromPayments;

                                            if (StringHelper.isPositive(forceTotal)) {
                                                AppLogger.info(this,
                                                        "FORCE TOTAL : "
                                                                + forceTotal);

                                                ResponseStatus responseStatus = checkStatus(
                                                        new SumCommand(
                                                                currentBon.getCashDefault()
                                                                          .getEcrMapping(), forceTotal));
                                                String msg = "FORCE TOTAL STATUS : " + responseStatus.toString();
                                                AppLogger.verbose(this,
                                                        msg);
                                                System.out.println(msg);
                                            }
                                        }
                                    } else {
                                        AppLogger.error(this,
                                                "responseTotalDue is NULL !!!");
                                    }
                                }

                                System.out
                                        .println("VERIFICARE DUPA PAYMENTS");

                                boolean success = false;

                                // Final check. A missing reply, a receipt that is still open, or
                                // an earlier product failure all lead to a cancel and one more
                                // error count. A product failure therefore calls
                                // increaseErrorCount twice in a single attempt.
                                SoftwareStatusResponse readOpenBon = queryOpenBon();
                                if (readOpenBon == null || readOpenBon.isReceiptOpen() || productErr) {
                                    // anulare bon atunci cand
                                    // nu s-a putut citi raspunsul, cand
                                    // bonul este inca open sau un produs nu s-a tiparit
                                    cancelOpenBon();
                                    String msg = "Anulare bon nefinalizat DUPA";
                                    System.out.println(msg);
                                    AppLogger.severe(this,
                                            msg);
                                    currentBon.increaseErrorCount();
                                }
                                else {
                                    if (readOpenBon != null) {
                                        // A receipt number that is not numeric throws
                                        // NumberFormatException to the outer catch. That logs it
                                        // and closes the link, and the receipt stays queued with
                                        // no error counted.
                                        int openBonId = Integer
                                                .parseInt(readOpenBon
                                                .getReceiptNumber());
                                        String message =
                                                "IDBON : " + openBonId;

                                        System.out.println(message);
                                        AppLogger.info(this,
                                                message);
                                        success = true;
                                    }

                                    // A status read after a successful receipt; its outcome does
                                    // not affect success.
                                    checkStatus(new ReadStatusCommand());
                                }

                                if (!success) {
                                    // if received error 3 times,
                                    // skip current receipt !!!
                                    if (currentBon.getErrorCount() < 3) {
                                        continue;
                                    } else {
                                        String msg = "ERROR COUNT 3 reached. DO NOT RETRY BON !!";
                                        System.out.println(msg);
                                        AppLogger.severe(this, msg);
                                        queue.remove(currentBon);
                                        break;
                                    }
                                } else {
                                    // BonQueue.remove also rewrites the persisted file, so a
                                    // printed receipt is not printed again after a restart.
                                    queue.remove(currentBon); // success
                                }
                                // After each finished or dropped receipt the inner loop ends, so
                                // every receipt gets a freshly opened link after the sleep below.
                                break;
                            }
                            else {
                                try {
                                    Thread.sleep(100);
                                }catch (InterruptedException igred) {}
                            }
                        }
                    }
                    // sleep until next try
                    try {
						// Together with the 500 ms wait at the top, cycles that reach this point
						// start about 5 s apart.
						Thread.sleep(4_500);
					}catch (InterruptedException ignored) {}

                } catch (Exception e) {
                    logException(e);
                } catch (Throwable e) {
                    logMessage(e);
                } finally {
                    // Both closers run whichever transport was opened, so each subclass closer has
                    // to accept being called when its transport was never opened.
                    closeSocket();
                    closeSerialPort();
                }
            }
        }
    }

    /**
     * Sends a TestCommand. It returns true only when a reply arrives and is not an error; an
     * IOException or a timeout gives false.
     */
    private boolean login() {
        Packet login = new TestCommand();
        login.setPacketNo(nextSeq());
        pendingCommands.put(login.getPacketNo(), login);
        ResponseParser pars = null;

        try {
            pars = sendMessage(login, out, input);
        } catch (IOException e) {
            logException(e);
        }

        if (pars != null) {
            if (pars.isError()) {
                System.out.println("eroare la login !");
                return false;
            }
            else {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends an AmountCommand to cancel the open receipt. It gives true only for a non-error reply;
     * a missing reply or an IOException gives false.
     */
    private boolean cancelOpenBon() {
        AmountCommand cancelBon = new AmountCommand();
        cancelBon.setPacketNo(nextSeq());
        pendingCommands.put(cancelBon.getPacketNo(), cancelBon);
        ResponseParser pars = null;

        try {
            pars = sendMessage(cancelBon, out, input);
        }catch (IOException e) {
            logException(e);
        }

        if (pars != null) {
            if (pars.isError()) {
                return false;
            }
            else {
                return true;
            }

        }

        return false;
    }

    /**
     * readResponse builds a SoftwareStatusResponse for every ReportCommand reply, so the cast
     * holds whenever the result is not null. It returns null on timeout, on a rejected frame or on
     * an IOException.
     */
    private SoftwareStatusResponse queryOpenBon() {
        ReportCommand repCommand = new ReportCommand();
        repCommand.setPacketNo(nextSeq());
        pendingCommands.put(repCommand.getPacketNo(), repCommand);

        SoftwareStatusResponse readStatus = null;
        try {
            readStatus = (SoftwareStatusResponse) sendMessage(repCommand, out,
                    input);
        } catch (IOException e) {
            logException(e);
            e.printStackTrace();
        }
        return readStatus;
    }


    /**
     * Turns one exchange into a status: no parsed reply becomes TIMEOUT, a parsed error becomes
     * ERROR, and anything else becomes OK.
     */
    private ResponseStatus checkStatus(Packet p) {
        ResponseParser pars = sendAndRead(p);
            if (pars == null) {
            return ResponseStatus.TIMEOUT;
        }
        else if (pars.isError()) {
            return ResponseStatus.ERROR;
        } else {
             return ResponseStatus.OK;
        }
    }

    /**
     * Assigns a new sequence number to the packet every time, so the same packet object can be
     * sent more than once. The old pending key still points at the same object.
     */
    private ResponseParser sendAndRead(Packet p) {
        p.setPacketNo(nextSeq());
        pendingCommands.put(p.getPacketNo(), p);
        ResponseParser pars = null;
        try {
            pars = sendMessage(p, out, input);
        }catch (IOException e) {
            e.printStackTrace();
            logException(e);
        }
        return pars;
    }

    private ResponseParser sendMessage(Packet msg, OutputStream out2,
                                                                     InputStream in) throws IOException {

        // Logs the command class, its details and a hex dump, writes the whole packet, flushes,
        // and then blocks in readResponse for up to 15 s for a first byte.
        byte[] data = msg.getBytes();
        System.out.println(
                DateFormats2.preciseDateTimeFormat.format(new Date())
                + " Class: "
                + msg.getClass().getName() + " LogDetails : " + msg.getLogDetails() + "||");
        System.out.println(
                DateFormats2.preciseDateTimeFormat.format(new Date())
                + " HexString: " + LicenseRequestData.toHex(data) + "||");
        System.out.flush();
        out2.write(data);
        out2.flush();
        ResponseParser response = readResponse(in);
        return response;
    }
    /**
     * Citeste un raspuns incadrat de octeti 0xC0
     *
     * @throws IOException
     */
    private ResponseParser readResponse(InputStream inputStream)
                                                                throws IOException {
        // First phase: checks every 100 ms, for up to 15 s, whether any byte is available.
        long timeout = System.currentTimeMillis();

        int i = 0;
        int timeoutLoop = 15 * 1000;
        while (i <= 0 && System.currentTimeMillis() < timeout + timeoutLoop) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ignored) {}
            i = inputStream.available(); // lungime raspuns
        }

        if (i <= 0) {
            String message = "Read Timeout expired " + timeoutLoop + " millis ";
            System.out.println(message);
            logMessage(message);
            new Exception().printStackTrace();

            return null;
        }
        else {
            int b = 0;
            // Discards bytes before the first 0xC0 among those already available. If the data runs
            // out without one, b is not 0xC0, the buffer stays empty and the frame is rejected
            // below as incomplete.
            while (b != 0xC0 && i > 0) {
                b = inputStream.read(); // citire byte cu byte
                i = inputStream.available();
            }
            i = 0;
            // Bytes are collected as ints and copied into a byte array sized to the actual frame
            // length below.
            int response[] = new int[65535];
            if (b == 0xC0) {
                response[i++] = 0xC0;
                long longTime = System.currentTimeMillis();

                // Collects bytes up to and including the closing 0xC0, stopping early when the
                // array fills or 150 s pass. For example, the frame C0 05 xx C0 gives a 4-byte
                // buffer whose sequence byte is 5.
                while (i < response.length
                        && System.currentTimeMillis() < longTime + 150000) {
                    if (inputStream.available() > 0) {
                        int read = inputStream.read();
                        response[i++] = read;
                        if (read == 0xC0)
                            break;
                    }
                    else { // pauze citire mesaj
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException ignored) {}
                    }
                }
            }

            // copy values into the buffer of byte
            byte[] buffer = new byte[i];
            for (int j = 0; j < buffer.length; j++) {
                buffer[j] = (byte) response[j];
            }

            System.out.println(DateFormats2.preciseDateTimeFormat.format(new Date())
                    + " Read: " + LicenseRequestData.toHex(buffer)
                    + "||");
            System.out.flush();

            // Fewer than two bytes means there is no sequence byte to read.
            if (buffer.length < 2) {
                String msg = "Raspuns incomplet, lungime : " + buffer.length;
                logMessage(msg);
                return null;
            }

            // The byte is widened to an int key. A byte above 0x7F becomes negative and can never
            // match a pending key, since keys run from 1 to 99.
            byte sequence = buffer[1]; // numarul de secventa
            Packet originalMessage = pendingCommands.get((int) sequence);

            if (originalMessage == null) {
                String msg = "Message not found for sequence : " + sequence;
                logMessage(msg);

                new Exception().printStackTrace();
                return null;
            }
            else if (sequence != originalMessage.getPacketNo()) {
                String msg = "Secventa gresita : Original message seqence : "
                        + originalMessage.getPacketNo()
                        + " responseSequence : " + sequence;
                logMessage(msg);
                return null;
            }
            else {
                // creates an instance of ResponseParser (status / report / amount)
                if (originalMessage != null) {
                    // The parser type follows the command type: CommandEightFiveEmpty gives
                    // HardwareStatusResponse and ReportCommand gives SoftwareStatusResponse. The
                    // casts in queryOpenBon and in the total-due step rely on this mapping.
                    if (originalMessage instanceof CommandEightFiveEmpty) {
                        return new HardwareStatusResponse(buffer);
                    }
                    else if (originalMessage instanceof ReportCommand) {
                        return new SoftwareStatusResponse(buffer);
                    }
                    else if (originalMessage instanceof OpenReceiptCommand) {
                        return new ChangeResponse(buffer);
                    }
                }
                // any other command gets the plain ResponseParser
                return new ResponseParser(buffer);
            }
        }
    }
}
