/*
 * Drives a cash register over a serial byte stream as a single-threaded state machine. run steps
 * through connect, drain, wait, send, finish and lost-connection states, and each handler returns
 * the next state. Receipts enter through requestSell, which parses text lines into Product items
 * and queues them as a Bon on bonQueue. prepareNextBon later moves a bon's items into
 * pendingItems, and recoverCommand sends them one at a time. Each send is bracketed by tryLock,
 * which wakes the device and reads its reply, and handleResponse, which records the status whose
 * running total is compared before and after a send to decide whether an item really printed.
 * Subclasses supply isConnected, pollDevice and acceptSerialNumber, and the stream, queue, store,
 * callback and listener fields must be assigned before the loop uses them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;

/**
 * VERY IMPORTANT
 * <p/>
 * All time measurements are given in milliseconds
 */
public abstract class SerialPortEcrThread extends Thread {
    /**
     * Device number handed to CommandParser.parseItem for each receipt line in requestSell.
     */
    private int deviceId;

    /**
     * Bon whose items were copied into pendingItems by prepareNextBon; BON_FINISHED stores it,
     * removes it from bonQueue and sets this back to null.
     */
    private Bon currentBon;


    /**
     * Volatile so another thread can stop the loop. It is checked once per state step, so a
     * running tryLock (up to 10 s) finishes first.
     */
    protected volatile boolean running = true;

    /**
     * An item is only escalated once its error count is greater than this, so with 2 the third
     * failure triggers the retry-or-skip question.
     */
    private int maxErrCount = 2;
    /**
     * Set on a send timeout or a lost connection. While it is true, an item that was acknowledged
     * but not confirmed is verified by querying the device instead of waiting for error counts. It
     * is cleared at the start of every send phase.
     */
    private boolean commError = false;

    /**
     * Latest reply from tryLock. recoverCommand sends under it while isReady holds; it is nulled
     * after a failed send round so the next pass locks again.
     */
    private ReceiptBuffer2 lastLock = null;
    /**
     * First type-A status seen after a bon is finished; its zCount and bonCount are reported when
     * the current bon finishes.
     */
    private ArrivedMessage bonInfo = null;
    /**
     * Most recent type-A status; its total is the "before" value when an item is sent.
     */
    private ArrivedMessage lastResponse = null;
    /**
     * Snapshot of lastResponse taken just before each acknowledged send, so recovery after a lost
     * connection can compare totals across the gap.
     */
    private ArrivedMessage previousResponse = null;

    /**
     * Stays null until a reply carries a non-empty serial that acceptSerialNumber accepts. While
     * it is null, WAITING_FOR_COMMANDS only locks to obtain it and no bon is started.
     */
    private String serialNumber;
    /**
     * Item in flight. When it is set it is pendingItems.get(0), which is why confirming or
     * skipping it removes index 0.
     */
    private Product currentItem;


    protected FeedbackStore bonStore;
    protected EcrCallback orderLog;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected BonQueue2 bonQueue;
    ConnectionWrapper uiListener;

    /**
     * Items of currentBon still to be confirmed, head first.
     */
    private Vector<Product> pendingItems = new Vector<Product>();

    /**
     * Passed to CommandParser.parseItem with each receipt line.
     */
    private int terminalIndex;
    /**
     * Embedded in every lock frame built in tryLock.
     */
    private int lockId;

    /**
     * When true, a CRC mismatch turns the frame into a pending (garbage) result; otherwise the
     * mismatch is only logged and the frame is used.
     */
    private boolean strictCrc;
    /** quiet time after which the input is considered drained */
    private long cleanPipeTimeout = 500L;
    /**
     * Counts bons queued by requestSell; the BON_FINISHED branch uses its own local of the same
     * name, taken from bonInfo.
     */
    private int bonCount = 0;
    /**
     * Current loop state; changed only through setState.
     */
    private ConnState state = ConnState.MUST_CONNECT;
    /**
     * Chooses short lock frames wrapped in padding bytes over the long init and lock frames.
     */
    private boolean wakeupMode;

    /**
     * Thread driving the cash register over the given streams.
     */
    protected SerialPortEcrThread(boolean wakeupMode, int deviceId, int terminalIndex,
            int myLockId, boolean strictCrc) {

        this.wakeupMode = wakeupMode;
        this.deviceId = deviceId;
        this.terminalIndex = terminalIndex;

        this.lockId = myLockId;
        this.strictCrc = strictCrc;
    }


    /**
     * Reads and discards whatever the device sends until the input has been quiet for
     * cleanPipeTimeout. Each arrival restarts the timer: with one burst at 0 ms it returns near
     * 500 ms, and another burst at 400 ms pushes that to about 900 ms. Any exception sends the
     * loop back to MUST_CONNECT.
     */
    private ConnState cleanPipe() {
        StringBuilder hex = new StringBuilder();

        try {
            long t0 = System.currentTimeMillis();
            while (t0 + cleanPipeTimeout > System.currentTimeMillis()) {
                int read = - 1;
                if ((read = inputStream.available()) > 0) {
                    t0 = System.currentTimeMillis();
                    byte[] data = new byte[read];
                    int nr = inputStream.read(data);
                    for (int k = 0; k < nr; k ++) {
                        // Integer.toHexString sign-extends negative bytes, so byte -1 is logged as
                        // ffffffff; the text is only used for the log line.
                        hex.append(Integer.toHexString(data[k])).append(" ");
                    }
                } else {
                    try {
                        // Polls every 100 ms instead of spinning, so the quiet period is only
                        // measured to about that precision.
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {}
                }
            }
            log("PipeCleaned [" + hex.toString() + " ]");


        } catch (Exception e) {
            log("Exception at cleanPipe : " + e.getMessage());
            e.printStackTrace();
            return ConnState.MUST_CONNECT;
        }
        return ConnState.WAITING_FOR_COMMANDS;
    }

    /** Requests the lock from the device, retrying for up to 10 seconds */
    private ReceiptBuffer2 tryLock(String reason) throws IOException {
        ReceiptBuffer2 returnedVal = null;
        log("TryLock : " + reason);
        byte[] padding = new byte[] {-1};
        if (wakeupMode) {
            // send 10 padding bytes
            for (int i = 0; i < 10; i ++) {
                // Each padding byte is a separate writeBytes call, so each one is flushed and
                // logged on its own.
                writeBytes(padding);
            }
            writeBytes(EcrFrames.TAG_B);

            for (int i = 0; i < 5; i ++) {
                writeBytes(padding);
            }
        } else {
            writeBytes(EcrFrames.LONG_INIT_FRAME);
        }

        long t0 = System.currentTimeMillis();
        while (t0 + 10000L > System.currentTimeMillis()) {
            if (wakeupMode) {
                for (int i = 0; i < 10; i ++) {
                    writeBytes(padding);
                }
                writeBytes(EcrFrames.buildShortFrame(lockId));
                for (int i = 0; i < 5; i ++) {
                    writeBytes(padding);

                }

            } else {
                writeBytes(EcrFrames.buildLongFrame(lockId));
            }

            long maxTimeout = 100L;
            pollDevice();

            // One read attempt per pass, so the lock frame is resent roughly every 100 ms, plus
            // whatever time pollDevice and the writes take.
            returnedVal = readResponse((int) maxTimeout);

            // Only a timeout keeps retrying; a NACK or a garbage frame also ends the loop and is
            // reported below instead of retried.
            if (returnedVal != null && ! returnedVal.failed) {
                break;
            }
        }

        // Can only still be null if the loop body never ran, since readResponse always returns a
        // buffer.
        if (returnedVal == null) {
            returnedVal = new ReceiptBuffer2();
            returnedVal.failed = true;
        }


        // The flags are tested in this order, and only a reply with none of ignored, failed or
        // pending set is acknowledged.
        if (returnedVal.ignored) {
            log("NACK AT TRY LOCK");
        } else if (returnedVal.failed) {
            log("TIMEOUT AT TRY LOCK");
        } else if (returnedVal.pending) {
            log("GARBAGE AT TRY LOCK");
        } else {
            // acknowledge the lock
            writeBytes(new byte[] {6});
        }

        return returnedVal;
    }


    /** poll the device */

    public abstract void pollDevice();


    /**
     * The method blocks the thread until received a response or timeout. Returns the frame bytes following the
     * start byte, CRC bytes included
     */
    private ReceiptBuffer2 readResponse(int maxTime) throws IOException {
        // Waits up to maxTime for a first byte, then classifies it. ACK gives flagged, NACK gives
        // ignored, and byte 10 starts a frame; no byte or any other first byte gives failed. A
        // frame is read until byte 13 and then two CRC bytes, within 1000 ms of its start;
        // otherwise it is returned as pending.
        ReceiptBuffer2 data = null;
        int read = waitForAvailable(inputStream, maxTime);
        if (read > 0) {
            // The read is narrowed to a byte before widening to int, so it is compared as a signed
            // value against the small codes below.
            int first = (byte) inputStream.read();

            if (first == 6) {
                // ACK
                data = new ReceiptBuffer2();
                data.flagged = true;
            } else if (first == 21) {
                // NACK
                data = new ReceiptBuffer2();
                data.ignored = true;
            } else if (first == 10) {
                int lookFor = ParserState.START;
                int size = 8192;
                byte[] buffer = new byte[size];
                int pos = 0;
                long l0 = System.currentTimeMillis();

                // Each outer pass waits up to maxTime for more input; the inner loop drains the
                // bytes already reported available and stops as soon as a frame is complete.
                do {
                    read = waitForAvailable(inputStream, maxTime);
                    while (read > 0 && data == null) {
                        byte b = (byte) inputStream.read();
                        read = read - 1;
                        buffer[pos] = b;
                        pos += 1;

                        switch (lookFor) {
                            case ParserState.START: {
                                // The first byte after the leading 10 is stored without being
                                // checked, so a 13 in that position does not end the body.
                                lookFor = ParserState.SEARCHING_FOR_END;
                                break;
                            }
                            case ParserState.SEARCHING_FOR_END: {
                                if (b == 13) {
                                    lookFor = ParserState.SEARCHING_FOR_FIRST_CRC_BYTE;
                                }

                                break;
                            }
                            case ParserState.SEARCHING_FOR_FIRST_CRC_BYTE: {
                                lookFor = ParserState.SEARCHING_FOR_SECOND_CRC_BYTE;
                                break;
                            }
                            case ParserState.SEARCHING_FOR_SECOND_CRC_BYTE: {
                                // The checksum covers every stored byte except the last two, the
                                // 13 included. Example: after the leading 10 the bytes X, Y, 13,
                                // c1, c2 give pos = 5, so bytes 0 to 2 are checked against c1<<8 |
                                // c2.
                                short crc = Crc16.checksum(buffer, pos - 2);

                                // Despite its name, this is the CRC received in the frame, built
                                // big-endian from the last two bytes; crc is the locally computed
                                // one, and the log text follows that order.
                                short computedCrc = (short) ((buffer[pos - 2] << 8) & 0xFF00 | (buffer[pos - 1] & 0x00FF));
                                data = new ReceiptBuffer2();
                                if (crc != computedCrc) {
                                    String errorMessage = AckCode.MESSAGE_ERROR.toString() + " COMPUTED : " + crc +
                                            " in message " + computedCrc;
                                    log(errorMessage);
                                    if (strictCrc) {
                                        data.pending = true;
                                    }
                                }

                                // The returned data holds the whole frame after the leading 10,
                                // CRC bytes included, and handleResponse parses all of it.
                                byte[] d = new byte[pos];
                                System.arraycopy(buffer, 0, d, 0, pos);
                                data.data = d;
                                break;
                            }

                        }
                    }
                } while (data == null && l0 + 1000L > System.currentTimeMillis());

                // A frame started but did not complete within 1000 ms, so it is reported as
                // pending, which callers treat as garbage.
                if (data == null) {
                    data = new ReceiptBuffer2();
                    data.pending = true;
                }
            }
        }

        if (data == null) {
            data = new ReceiptBuffer2();
            data.failed = true;
        }
        return data;
    }

    private void setState(ConnState newState) {
        // Logs only real transitions, but always assigns.
        if (newState != state) {
            log("NEW STATE -> " + newState);
        }

        this.state = newState;
    }


    /**
     * Reader implementation
     */
    @Override
    public void run() {

        // The thread takes the runtime subclass's name, which also appears in the stop message.
        this.setName(this.getClass().getName());
        setState(ConnState.MUST_CONNECT);

        while (running) {
            switch (state) {
                case MUST_CONNECT: {
                    // Only this state consults isConnected; a false result keeps the loop here,
                    // retrying after the operator message returns.
                    boolean connected = isConnected();
                    log("SET CONNECTED TO : " + connected);
                    FiscalPrinterDriver2.getInstance();

                    if (connected) {
                        setState(ConnState.MUST_CLEAN_PIPE);
                        log("Connected !");
                    } else {
                        // Tells the operator the port is misconfigured or unavailable and asks
                        // them to fix it and press OK.
                        uiListener.send("CONFIGURARE ERONATA PORT SAU PORT INDISPONIBIL ! Remediati si apasati OK !");
                        setState(ConnState.MUST_CONNECT);
                    }
                    break;
                }
                case MUST_CLEAN_PIPE: {
                    setState(cleanPipe());
                    break;
                }
                case WAITING_FOR_COMMANDS: {
                    // Until a serial is accepted, each pass does one lock, lets handleResponse
                    // pick up the serial, then sleeps 500 ms.
                    if (serialNumber == null) {
                        try {
                            lastLock = tryLock("TRY LOCK TO GET SERIAL NUMBER");
                        } catch (IOException e) {
                            e.printStackTrace();
                            setState(ConnState.CONNECTION_LOST);
                        }

                        if (lastLock != null) {

                            if (lastLock.isReady()) {
                                // handleResponse returns null for a bare acknowledgement or a
                                // missing frame; the state is then left as it is.
                                if (handleResponse(lastLock) == null) {
                                    setState(state);
                                }
                            }
                        }

                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {}


                    } else {
                        // With a serial known, prepareNextBon either resumes pending items, starts
                        // a queued bon, or waits.
                        setState(prepareNextBon());
                    }
                    break;
                }
                case SENDING: {
                    setState(recoverCommand());
                    break;
                }
                case CONNECTION_LOST: {
                    log(" > CONNECTION LOST . ");
                    // Marking the comm error makes the next send phase verify an item that was
                    // acknowledged but never confirmed.
                    setCommError(true);
                    // Asks the operator to check paper, the Z report and the register's
                    // connection, then press OK.
                    uiListener.send("Lipsa hartie sau Z nescos sau casa de marcat " +
                            "deconectata sau neconfigurata. Corectati si apoi apasati OK");
                    setState(ConnState.MUST_CONNECT);
                    break;
                }
                case BON_FINISHED: {
                    // Reached from recoverCommand once pendingItems is empty; a null currentBon
                    // only resets the state.
                    if (currentBon != null) {
                        Bon finishedBon = currentBon;
                        bonQueue.removeBon(finishedBon);

                        // the bon was finished
                        BonStatus reason = BonStatus.BON_SELLED_NORMALLY;
                        // -1 is recorded for both counters when no status was captured for this
                        // bon.
                        int zCount = - 1;
                        int bonCount = - 1;
                        if (bonInfo != null) {
                            bonCount = bonInfo.bonCount;
                            zCount = bonInfo.zCount;
                        } else {
                            log("BON INFOS IS NULL : THIS SHOULDN'T HAPPEN !!!");
                        }

                        finishedBon.setCasaExplain(reason);
                        finishedBon.setCasaBon(String.valueOf(bonCount));
                        finishedBon.setCasaZ(String.valueOf(zCount));

                        bonStore.add(finishedBon);
                        finishedBon.getIdOrder();
                        // The last argument is true when no further bons remain queued after this
                        // removal.
                        orderLog.onItemSold(bonCount, zCount, finishedBon.getOrderIdentifier(), bonQueue.getQueBoonSize() <= 0);
                        log("Bonul s-a sters din fisierul 'outQue'.  Reason : normal operation. Bon follows " + finishedBon + "\n");

                        // Resetting bonInfo lets the next bon's first type-A status become its
                        // bonInfo.
                        pendingItems.clear();
                        currentBon = null;
                        bonInfo = null;
                    }

                    setState(ConnState.WAITING_FOR_COMMANDS);

                    break;
                }
                default: {


                }
            }

        }


        System.out.println("Stopping thread : " + this.getName());
    }


    /** set to true while communication problems */
    private void setCommError(boolean commError) {
        log("SET COMM ERROR : " + commError);
        this.commError = commError;
    }

    public abstract boolean isConnected();

    /**
     * Parses a raw frame. It returns null when there is no data or the parsed message is only
     * flaggedOk, and returns the message otherwise. As side effects it adopts the first acceptable
     * serial and stores type-A messages in lastResponse and, if none is held, in bonInfo. Callers
     * read null as "no usable status, stay in state".
     */
    private ArrivedMessage handleResponse(ReceiptBuffer2 msg) {
        byte[] data = msg.data;

        if (data != null) {
            // The frame is logged both as text and in hex.
            String hex = LicenseRequestData.toHex(data);
            String s = new String(data);
            log("TAKE RESPONSE : \"" + s + "\" bytes : [" + hex + "]");
            ArrivedMessage response = CommandParser.parseResponseBytes(data, data.length);
            if (response.flaggedOk) {
                return null;
            }
            if (serialNumber == null) {
                log("CURRENT SERIE IS NULL, GO FWD WITH LICENSING");
                String newSerial = response.serial;
                log("NEW SERIE : " + newSerial);


                // A null or empty serial is ignored; the subclass decides whether a non-empty one
                // is kept.
                if (newSerial != null && newSerial.length() > 0) {
                    // now we will prepare license
                    boolean shouldAcceptSerial = acceptSerialNumber(newSerial);
                    if (shouldAcceptSerial) {
                        serialNumber = newSerial;
                        log("SET SERIE TO " + serialNumber);
                    }
                }


            }

            if (response.isTypeA()) {
                log("TAKE RESPONSE = OK");

                // Overwrites the status that send and recovery use as the "after" total.
                lastResponse = response;

                if (this.bonInfo == null) {
                    log("SET BON INFOS : [" + response + "]");
                    this.bonInfo = response;
                    AppLogger.verbose(this.uiListener,
                            "NEW BON STARTED : " + bonInfo.zCount + "_" + bonInfo.bonCount);


                    FiscalPrinterDriver2.getInstance();

                }

            } else {
                log("TAKE RESPONSE NOT \"A\" : " + msg);
            }

            return response;
        } else {
            log("RECEIVED LOCK WITH NULL data[] . This shouldn't happen");
            new Exception().printStackTrace();

            return null;
        }

    }

    /** Checks the outcome of the current command, then sends the next queued one */

    private ConnState recoverCommand() {
        // First settles an item left over from the previous pass, then sends the head of
        // pendingItems. It returns SENDING to be called again, BON_FINISHED when nothing is left,
        // and CONNECTION_LOST or MUST_CLEAN_PIPE on failures.
        if (currentItem != null) {
            log("CURRENT COMMAND NOT NULL . INITIATING CHECK PROCEDURE");
            // Sent means the device acknowledged the bytes; confirmed means the total check also
            // passed. Sent but unconfirmed items came from a lost connection or a failed total
            // check.
            if (currentItem.isSentToEcr()) {
                if (! currentItem.isConfirmedByEcr()) {
                    log("COMM ERROR : " + commError);
                    if (commError) {
                        boolean ok = false;
                        switch (currentItem.getItemType()) {
                            case BLOCARE_TASTATURA:
                            case ZGOLIRE:
                            // These command types never change the total, so they are taken as
                            // done without checking.
                            case X: {

                                ok = true;
                                break;
                            }
                            default: {
                                boolean mustCheck = true;
                                try {
                                    lastLock = tryLock("TRY LOCK TO CHECK IF LAST COMMAND WAS ACTUALLY EXECUTED");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return ConnState.CONNECTION_LOST;
                                }

                                // With no status or no ready lock, the same check is repeated on
                                // the next pass, because currentItem is kept.
                                if (handleResponse(lastLock) != null) {
                                    if (lastLock.isReady()) {

                                        double oldTotal, newTotal;

                                        // The "before" value comes from the snapshot taken at send
                                        // time, because lastResponse has since been replaced by
                                        // the status just read.
                                        oldTotal = 0;
                                        if (previousResponse != null) {
                                            oldTotal = previousResponse.total;
                                        }
                                        newTotal = lastResponse.total;
                                        if (currentItem.getItemType() == ItemType.PRODUCT) {
                                            // A line whose rounded price times quantity is 0
                                            // leaves the total unchanged even when printed, so
                                            // equal totals prove nothing for it.
                                            double total = MathUtil.roundDecimalSafe(
                                                    MathUtil.roundDecimalSafe(currentItem.getItemPrice(), 2) *
                                                            MathUtil.roundDecimalSafe(currentItem.getItemQuantity(), 2), 2);
                                            if (total == 0) {
                                                mustCheck = false;
                                            }
                                        }

                                        // A TOTAL that has already failed once, on a bon whose
                                        // earlier total was 0, is also exempt from the comparison.
                                        if (currentItem.getItemType() == ItemType.TOTAL && oldTotal == 0 && currentItem.getErrCount() > 0) {
                                            mustCheck = false;
                                        }

                                        if (currentItem.getItemType() == ItemType.ZGOLIRE) {
                                            mustCheck = false;
                                        }

                                        if (currentItem.getItemType() == ItemType.X) {
                                            mustCheck = false;
                                        }

                                        if (currentItem.getItemType() == ItemType.BLOCARE_TASTATURA || currentItem.getItemType() == ItemType.DEBLOCARE_TASTATURA) {
                                            mustCheck = false;
                                        }

                                        log("RECOVERY CHECK : CHECKING TOTALS : OLD TOTAL : " + oldTotal + " NEW TOTAL : " + newTotal + " MUST CHECK : " + mustCheck);

                                        // An unchanged total means the item did not print. ok
                                        // stays false, and the send phase below resends the same
                                        // head item.
                                        if (mustCheck && oldTotal == newTotal) {
                                            log("RECOVERY CHECK : TOTAL IS NOT MODIFIED !! WILL RETRY PRODUCT !!");

                                            // didn't  go
                                        } else {
                                            ok = true;
                                            log("RECOVERY CHECK : COMMAND WAS ACTUALLY EXECUTED BEFORE COMM LOST . GOOD. JUST REMOVING FROM QUEUE !!");
                                        }
                                    } else {
                                        return ConnState.SENDING;
                                    }
                                } else {
                                    return ConnState.SENDING;
                                }
                            }
                        }
                        // Confirming removes index 0, which relies on currentItem still being the
                        // head of pendingItems.
                        if (ok) {
                            currentItem.setConfirmedByEcr(true);
                            pendingItems.remove(0);
                            currentItem = null;
                        }


                    } else {

                        // Without a comm error, an unconfirmed item is only acted on after too
                        // many failures; below that it falls through and is resent.
                        if (currentItem.getErrCount() > maxErrCount) {
                            // A TOTAL that keeps failing is dropped without asking the operator;
                            // any other item type leads to a question.
                            if (currentItem.getItemType() == ItemType.TOTAL) {
                                log("RECOVERY CHECK : (SUB?)TOTAL ERR COUNT IS " + currentItem.getErrCount() + " . Remove from queue ");
                                pendingItems.remove(0);
                            } else {
                                boolean retry;

                                // Asks whether to keep trying the item; answering no skips it.
                                retry = uiListener.trySend("PRODUSUL " + currentItem + " ARE DEJA " + maxErrCount + " INCERCARI DE TIPARIRE . VREI SA MAI INCERC (daca apesi NU voi sari peste acest produs) ");

                                if (! retry) {
                                    pendingItems.remove(0);
                                } else {
                                    currentItem.resetErrCount();
                                    uiListener.send("REMEDIAZA CAUZA SI APASA OK . DACA PROBLEMA PERSISTA SARI PESTE PRODUS ");
                                }
                            }
                            // Clearing currentItem makes the next pass go straight to sending
                            // whatever is now at the head.
                            currentItem = null;
                            return ConnState.SENDING;
                        }

                    }
                } else {
                    // Logs that a sent and confirmed item should not still be in the queue, then
                    // falls through to the send phase.
                    log("un produs sent si confirmed nu are ce cauta in coada. " + currentItem);
                }
            } else {
                // Never acknowledged: after more than maxErrCount failed rounds, the operator is
                // told the register does not accept the item and is asked whether to retry.
                if (currentItem.getErrCount() > maxErrCount) {
                    boolean retry = uiListener.trySend("PRODUSUL " + currentItem.getSource() + " NU ESTE ACCEPTAT DE CASA " +
                            "DE MARCAT ! VREI SA MAI INCERC (daca apesi NU voi sari peste acest produs) ");

                    if (! retry) {
                        pendingItems.remove(0);
                    } else {
                        currentItem.resetErrCount();
                        uiListener.send("REMEDIAZA CAUZA SI APASA OK . DACA PROBLEMA PERSISTA SARI PESTE PRODUS ");

                    }
                    currentItem = null;
                    return ConnState.SENDING;
                }
            }
        }
        // The send phase always starts with the comm error cleared.
        setCommError(false);
        if (pendingItems.size() > 0) {
            log("SENDING FROM QUEUE");
            // take next in queue and send it
            if (lastLock == null || (lastLock != null && ! lastLock.isReady())) {
                //  obtain lock  !
                try {
                    lastLock = tryLock("TRY LOCK BECAUSE LAST LOCK IS NULL OR INCORRECT");
                } catch (IOException e) {
                    e.printStackTrace();
                    return ConnState.CONNECTION_LOST;
                }
                // No usable status: stay in SENDING and try again on the next pass.
                if (handleResponse(lastLock) == null) {
                    return state;
                }
            }
            // If the lock is still not ready, control reaches the CONNECTION_LOST return at the
            // end.
            if (lastLock.isReady()) {
                boolean abortedForTimeout = false;

                currentItem = pendingItems.get(0);

                // The same message is written up to 8 times under one lock. A NACK loops again, an
                // ACK is verified, a timeout abandons the lock, and garbage drains the input.
                for (int sendRetries = 0; sendRetries < 8; sendRetries ++) {
                    try {
                        log("COMMAND TO ECR : " + currentItem.getSource());
                        writeBytes(currentItem.getRawMessage());
                        // Waits only 150 ms for the device's one-byte answer.
                        ReceiptBuffer2 response = readResponse(150);
                        if (response.flagged) {
                            log("RECEIVED ACK");

                            currentItem.setSentToEcr(true);

                            // The "before" total must be read here, since the verifying tryLock
                            // and handleResponse replace lastResponse.
                            double oldTotal = lastResponse.total;
                            previousResponse = lastResponse;
                            ArrivedMessage response1;

                            // An IOException from this lock is caught below and reported as
                            // CONNECTION_LOST.
                            lastLock = tryLock("TRY LOCK TO CHECK PRODUCT PRINTED OK !!");

                            if (lastLock.isReady()) {
                                if ((response1 = handleResponse(lastLock)) != null) {
                                    double newTotal = response1.total;

                                    boolean ok = false;
                                    switch (currentItem.getItemType()) {
                                        case BLOCARE_TASTATURA:
                                        case ZGOLIRE:
                                        case X: {
                                            ok = true;
                                            break;
                                        }
                                        default: {
                                            boolean mustCheck = true;
                                            if (currentItem.getItemType() == ItemType.PRODUCT) {
                                                double total = MathUtil.roundDecimalSafe(
                                                        MathUtil.roundDecimalSafe(currentItem.getItemPrice(), 2) *
                                                                MathUtil.roundDecimalSafe(currentItem.getItemQuantity(), 2), 2);
                                                if (total == 0) {
                                                    mustCheck = false;
                                                }
                                            }

                                            if (currentItem.getItemType() == ItemType.TOTAL && oldTotal == 0 && currentItem.getErrCount() > 0) {
                                                mustCheck = false;
                                            }


                                            if (currentItem.getItemType() == ItemType.ZGOLIRE) {
                                                mustCheck = false;
                                            }

                                            if (currentItem.getItemType() == ItemType.X) {
                                                mustCheck = false;
                                            }

                                            if (currentItem.getItemType() == ItemType.BLOCARE_TASTATURA || currentItem.getItemType() == ItemType.DEBLOCARE_TASTATURA) {
                                                mustCheck = false;
                                            }

                                            log("CHECKING TOTALS : OLD TOTAL : " + oldTotal + " NEW TOTAL : " + newTotal + " MUST CHECK : " + mustCheck);
                                            // Example: oldTotal 10.00 and a product of 2.50 x 2
                                            // should give 15.00. If the total is still 10.00, the
                                            // error count rises and the item stays at the head as
                                            // sent but unconfirmed.
                                            if (mustCheck && oldTotal == newTotal) {
                                                // not printed -> RESEND COMMAND
                                                log("TOTAL IS NOT MODIFIED !! WILL RETRY PRODUCT AND INCREASE ERR COUNT !!");
                                                currentItem.increaseErrCount();
                                            } else {
                                                ok = true;
                                            }
                                        }
                                    }

                                    if (ok) {
                                        currentItem.setConfirmedByEcr(true);
                                        pendingItems.remove(0);
                                        currentItem = null;
                                    }

                                    // Returns SENDING either way; an unconfirmed item is handled
                                    // by the check at the top of the next call.
                                    return ConnState.SENDING;
                                }

                                // The item was acknowledged but no status came back, so it remains
                                // unconfirmed and is rechecked next pass.
                                return ConnState.SENDING;

                            } else {
                                // CONNECTION_LOST sets commError, which routes this acknowledged
                                // item through the device check instead of a blind resend.
                                return ConnState.CONNECTION_LOST;
                            }


                        } else if (response.ignored) {
                            log("RECEIVED NACK. RETRY WITH CURRENT LOCK! RETRY INDEX : " + sendRetries);
                        } else if (response.failed) {
                            log("TIMEOUT. INVALIDATING LOCK, start over !");
                            abortedForTimeout = true;
                            break;

                        } else if (response.pending) {
                            // something totally wrong
                            log("RECEIVED GARBAGE.");
                            return ConnState.MUST_CLEAN_PIPE;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return ConnState.CONNECTION_LOST;
                    }
                }

                // Eight NACKs in a row count as one error for the item, while a timeout only flags
                // a comm error.
                if (! abortedForTimeout) {
                    log("received NACK 8 times in a row for command " + currentItem + " !! WILL TRY AGAIN WITH NEW LOCK AND INCREASE ERR COUNT !!");
                    currentItem.increaseErrCount();
                } else {
                    setCommError(true);
                }
                // Dropping the lock forces tryLock before the next attempt.
                lastLock = null;
                return ConnState.SENDING;
            }

        } else {
            return ConnState.BON_FINISHED;
        }

        return ConnState.CONNECTION_LOST;


    }


    /**
     * Each log line is prefixed with the current state.
     */
    private void log(String text) {
        AppLogger.verbose(uiListener,
                state + ": " + text);
    }

    /** Takes the next queued bon, if any, and starts sending it */
    private ConnState prepareNextBon() {
        // Leftover items of an interrupted bon are sent before any new bon is taken.
        if (pendingItems.size() > 0) {
            return ConnState.SENDING;
        } else {

            if (bonQueue.getQueBoonSize() > 0) {
                // removeBon is only called for a bon in BON_FINISHED, after all its items are
                // confirmed.
                Bon bon = (Bon) bonQueue.getBon();
                if (bon != null) {
                    // start printing
                    try {
                        lastLock = tryLock("TRY LOCK - START PRINTING NEW RECEIPT");
                    } catch (IOException e) {
                        e.printStackTrace();
                        return ConnState.CONNECTION_LOST;
                    }

                    // Without a usable status, the bon is not started and the state stays
                    // WAITING_FOR_COMMANDS.
                    if (handleResponse(lastLock) == null) {
                        return state;
                    }

                    if (currentBon != null) {
                        // An unfinished earlier bon is only logged; the new bon's items are still
                        // added and it replaces currentBon.
                        log("AM BON ANTERIOR NEFINALIZAT . AS PUTEA SA-L ANULEZ PRODUS CU PRODUS !");
                    } else {
                        // isPaid on the last status marks an earlier receipt as still open, so
                        // CommandParser.testItem's message is written once, without waiting for a
                        // reply, before any new bon starts.
                        if (lastResponse != null && lastResponse.isPaid()) {
                            log("WARNING : PREVIOUS BON IS NOT CLOSED. FORCE CLOSE WITH TOTAL");

                            try {
                                writeBytes(CommandParser.testItem().getRawMessage());
                                // Tells the operator the previous receipt was force-closed and
                                // that a written report should be made.
                                uiListener.send("AM INCHIS FORTAT BONUL ANTERIOR ( FACETI PROCES VERBAL !! )");
                                return ConnState.WAITING_FOR_COMMANDS;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return ConnState.CONNECTION_LOST;
                            }

                        }
                    }


                    // The bon's products become the send queue, and the bon is kept to be recorded
                    // at BON_FINISHED.
                    pendingItems.addAll(bon.getProducts());
                    currentBon = bon;
                    return ConnState.SENDING;
                }
            }

            try {
                // The 100 ms pause keeps the WAITING_FOR_COMMANDS loop from spinning while nothing
                // is queued.
                Thread.sleep(100L);
            } catch (InterruptedException e) {}

        }

        return ConnState.WAITING_FOR_COMMANDS;
    }


    /**
     * Writes the buffer to the device and logs it in hex
     */
    private void writeBytes(byte[] buffer) throws IOException {


        String hex = LicenseRequestData.toHex(buffer);
        log("WRITING: [" + hex + "]");
        // Flushing after each write sends every frame, or single padding byte, out immediately.
        outputStream.write(buffer);
        outputStream.flush();
    }

    /**
     * Polls available() every 10 ms until data is reported or the timeout passes. It returns the
     * last count seen, which is 0 or less on timeout, and callers treat that as no data.
     */
    private static int waitForAvailable(InputStream in, long timeout) throws IOException {
        int read = - 1;
        long t0 = System.currentTimeMillis();
        while (t0 + timeout > System.currentTimeMillis()) {

            if ((read = in.available()) > 0) {
                break;
            } else {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {}
            }
        }
        return read;
    }

    /**
     * Consulted only while no serial is held, with each non-empty serial found in a reply.
     */
    public abstract boolean acceptSerialNumber(String newSerial);

    /**
     * Parses a receipt, queues it as a bon and returns its computed total.
     */
    public final double requestSell(String shopReceipt, int deviceId, String orderIdentifier, Map<Integer, Integer> paymentCodeMap) {
        // Returns a running amount. Products add price times quantity, ADAOS adds its percent of
        // the amount so far, and DISCOUNT subtracts its percent. Example: 10 x 1 and 5 x 2 give
        // 20, ADAOS 10 gives 22, and DISCOUNT 50 then gives 11, so line order changes the result.
        log("Requesting sell:\n" + shopReceipt);
        double res = 0;

        Vector<String> lines = CashRegisterHelper.splitLines(shopReceipt);

        // If validation fails, nothing is queued and 0 is returned.
        if (ReceiptLineParser.validateReceiptLines(lines)) {

            boolean encounteredTotal = false;


            LinkedList<Product> products = new LinkedList<Product>();
            for (String line : lines) {
                line = ReceiptLineParser.normalizeLine(line);
                Product item = CommandParser.parseItem(line, this.deviceId, terminalIndex, paymentCodeMap);
                if (item != null) {
                    boolean addToQueue = true;
                    if (item.getItemType().equals(ItemType.PRODUCT)) {
                        res += item.getItemPrice() * item.getItemQuantity();
                    } else {
                        if (item.getItemType().equals(ItemType.TOTAL)) {
                            // On the first TOTAL line only, a comment carrying the driver's
                            // deviceSerial is inserted before the TOTAL item.
                            if (! encounteredTotal) {
                                FiscalPrinterDriver2 sys = FiscalPrinterDriver2.getInstance();
                                String serialNumber = sys.deviceSerial;
                                if (Validator.isNotBlank(serialNumber)) {
                                    Product softwareSerialComment = CommandParser.parseItem("P,1,______,_,__;" + serialNumber + ";;;;;", 0, 0, null);
                                    products.add(softwareSerialComment);
                                    // Clearing the shared serial means only one receipt gets this
                                    // comment.
                                    FiscalPrinterDriver2.getInstance().deviceSerial = null; // use it only once
                                }
                            }
                            encounteredTotal = true;
                        } else {
                            if (item.getItemType().equals(ItemType.ADAOS)) {
                                res += item.getPercent() / 100.0 * res;
                            } else {
                                if (item.getItemType().equals(ItemType.DISCOUNT)) {
                                    res -= item.getPercent() / 100.0 * res;
                                } else if (item.getItemType().equals(ItemType.SERTAR)) {

                                } else if (item.getItemType().equals(ItemType.COMMENTS)) {
                                    // Comment lines are queued only when the license has
                                    // printCodFiscalEnabled.
                                    LicenseManager m = LicenseManager.getInstance();
                                    if (! m.hasFeature(FeatureFlag.printCodFiscalEnabled)) {
                                        addToQueue = false;
                                    }
                                }
                            }
                        }
                    }

                    if (addToQueue) {
                        products.add(item);
                    }
                }
            }

            // A receipt that yields no items queues nothing, but its computed amount is still
            // returned.
            if (products.size() > 0) {
                Bon bon = new Bon(products, - 1, orderIdentifier);
                bon.setSource(shopReceipt);
                bonQueue.addBon(bon);
                // Counts only bons actually queued here.
                bonCount += 1;
            }
        }


        return res;
    }
}
