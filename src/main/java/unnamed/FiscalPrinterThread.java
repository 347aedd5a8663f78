/*
 * Drives a fiscal printer (ECR) over a pair of byte streams from a single background thread
 * running a state machine in run(), where each handler returns the next EcrState. Queued receipts
 * (BonGroup) are taken from bonQueue into the commands vector, sent one at a time with a rolling
 * sequence number, and each reply frame is parsed by readResponse into a FiscalResponse. Error
 * flags in the reply decide whether to advance, retry, ask the operator through display, or run
 * cancelProcedure to void or close an open receipt. Parsed replies go through handleReply to
 * display callbacks. The fields commands, currentBon and sequence carry state between these steps.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Vector;

public abstract class FiscalPrinterThread extends Thread {
    /**
     * Bon error count at which a bon is treated as failed; with the value 1, a single counted
     * failure is enough to trigger the operator prompt in discardBon.
     */
    private int errorLimit = 1;

    /**
     * Per-command failure threshold checked in sendNextCommand before each send; once the head
     * command has failed this many times, all pending commands are dropped.
     */
    private int commandErrorLimit = 1;

    /**
     * Pending commands of the current bon, in send order; index 0 is always the next one to send
     * and is removed only after a successful reply.
     */
    private Vector<PrinterCommand> commands = new Vector<PrinterCommand>();

    /**
     * Loop condition of run(); once false, the loop exits after the current state handler returns,
     * so a long read can delay the stop by up to its timeouts.
     */
    private boolean running = true;
    public InputStream input;
    public OutputStream output;
    public BonQueue2 bonQueue;
    public PrinterListener display;
    private int sequence = 0;
    /**
     * Set from outside to force a reconnect; run() checks it only at the top of each loop pass, so
     * the current handler finishes first.
     */
    public boolean resetRequested;
    /**
     * Milliseconds of silence on the input stream that cleanPipe needs before it counts the line
     * as drained.
     */
    private long pipeCleanTimeout = 1000;

    /**
     * Bon whose commands are loaded into commands; cleared when its last command succeeds, when it
     * is discarded, or when a fiscal receipt is found open.
     */
    private BonGroup currentBon;

    /**
     * Current machine state; also used as the prefix of every log line written through logMessage.
     */
    private EcrState state = EcrState.MUST_CONNECT;

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yy HH:mm:ss");

    /**
     * Stops the thread by clearing running; the display is told of a connection reset before the
     * loop actually ends.
     */
    public final void shutdown() {
        setConnected(false);
        running = false;
    }

    /**
     * Opens the printer link; run() moves to MUST_CLEAN_PIPE on true and keeps retrying after an
     * operator error message on false.
     */
    public abstract boolean connect();

    /**
     * The status is only logged; the display gets onConnectionReset whether the link came up or
     * went down.
     */
    private void setConnected(boolean status) {
        logMessage("SET CONNECTED TO : " + status);
        display.onConnectionReset();
    }

    /*
     *
     * ECR fiscal mode and status check method
     *
     */
    private EcrState checkEcr() {
        // Probes the printer before sending work: an optional init exchange, then a status query
        // whose flags pick the next state, with no paper taking precedence over an open receipt,
        // which takes precedence over a not-allowed command.
        FiscalResponse initResponse = null;
        FiscalResponse fiscalResponse = null;

        try {
            // The init exchange runs only when PrinterUtils.text is empty. If init returns null,
            // the line is drained before retrying.
            if (!StringHelper.isNotEmpty(PrinterUtils.text))
            {

                sendCommand(new InitCommand(), nextSequence());
                if ((initResponse = readResponse()) != null)
                {
                    if (initResponse.isTimeout())
                    {
                        return EcrState.CONNECTION_LOST;
                    }
                }

                if (initResponse == null) {
                    return EcrState.MUST_CLEAN_PIPE;
                }
                Object response = null;
                // The parsed init reply is dispatched with no bon, so no document key is reported
                // for it.
                if ((response = initResponse.buildResponse(initResponse.getData())) != null) {
                    handleReply(response, null);
                }
            }

            // Status is always queried, even right after init, and its reply alone decides the
            // returned state.
            sendCommand(new StatusCommand(), nextSequence());
            if ((fiscalResponse = readResponse()) != null)
            {
                if (fiscalResponse.isTimeout()) {
                    return EcrState.CONNECTION_LOST;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return EcrState.CONNECTION_LOST;
        }

        // A null reply means a garbled, out-of-sequence or truncated frame, so the line is drained
        // and the check repeated.
        if (fiscalResponse == null)
        {
            return EcrState.MUST_CLEAN_PIPE;
        }
        else if (fiscalResponse.isNakResponse())
        {
            // A NAK is only logged; control falls to the final return and the machine goes to
            // WAITING_FOR_COMMANDS.
            logMessage("NACK !!");
        }
        else if (!fiscalResponse.isCorectResponse())
        {
            // TODO: SEMNALEAZA EROARE CRITICA
            logMessage("Unknown state : start clean");
            return EcrState.MUST_CLEAN_PIPE;
        }
        else
        {
            // Flags collected from all three code lists; several codes can be present at once, and
            // the if-chain below sets their priority.
            boolean cmdNotAllowedError = false;
            boolean noPaperError = false;
            boolean openReceiptWarning = false;

            {
                Vector<ErrorMessage> infoCodes = fiscalResponse.getInfos();
                if (infoCodes.size() > 0) {
                    for (ErrorMessage eMsg : infoCodes) {
                        logMessage("INFO : " + eMsg);
                        openReceiptWarning = (eMsg == ErrorMessage.msg23_FISCAL_RECEIPT_OPEN || openReceiptWarning);
                    }
                }
            }
            {
                Vector<ErrorMessage> warningCodes = fiscalResponse.getWarnings();
                if (warningCodes.size() > 0) {
                    for (ErrorMessage eMsg : warningCodes) {
                        logMessage("WARNING : " + eMsg);
                    }
                }
            }
            {
                Vector<ErrorMessage> errorCodes = fiscalResponse.getErrors();
                if (errorCodes.size() > 0) {
                    for (ErrorMessage eMsg : errorCodes) {
                        logMessage("ERROR/WARNING : " + eMsg);
                        cmdNotAllowedError = (eMsg == ErrorMessage.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE || cmdNotAllowedError);
                        noPaperError = (eMsg == ErrorMessage.msg20_NO_PAPER || noPaperError);
                    }
                }
            }
            // Only a reply free of all three flags is dispatched to handleReply; for example, a
            // reply carrying only warnings still counts as clean here.
            if (!cmdNotAllowedError && !noPaperError && !openReceiptWarning) {
                logMessage("NO ERRORS :) ");
                Object response;
                if ((response = fiscalResponse.buildResponse(fiscalResponse.getData())) != null) {
                    handleReply(response, null);
                }
            } else if (noPaperError) {
                return EcrState.RECEIVED_NO_PAPER_ERR;
            } else if (openReceiptWarning) {
                // With a receipt already open, the pending commands of the current bon are
                // abandoned and the bon is forgotten before the unlock procedure runs.
                commands.clear();
                // increase error count on the bon
                if (currentBon != null) {
                    currentBon.increaseErrCount();
                }
                currentBon = null;
                return EcrState.MUST_UNLOCK_ECR;
            }  else if (cmdNotAllowedError) {
                return EcrState.RECEIVED_CMD_NOT_ALLOWED_ERR;
            }
        }
        return EcrState.WAITING_FOR_COMMANDS;
    }

    /**
     * Sends the head of commands and reads its reply, returning SENDING to keep going,
     * WAITING_FOR_COMMANDS when the queue is empty or dropped, or an error state that leads run()
     * to recovery.
     */
    private EcrState sendNextCommand() {
        if (commands.size() > 0) {
            PrinterCommand currentCommand = commands.get(0);
            // With commandErrorLimit 1, a command whose error count reached 1 in an earlier pass
            // is not retried; the whole remaining sequence is dropped.
            if (currentCommand.getErrCount() >= commandErrorLimit) {
                commands.clear();
                return EcrState.WAITING_FOR_COMMANDS;
            }
            FiscalResponse fiscalResponse = null;
            try {
                // Each send uses a fresh sequence number, including resends of the same command
                // after a NAK or a bad reply.
                sendCommand(currentCommand, nextSequence());
                if ((fiscalResponse = readResponse()) != null)
                {
                    if (fiscalResponse.isTimeout()) {
                        return EcrState.CONNECTION_LOST;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return EcrState.CONNECTION_LOST;
            }

            if (fiscalResponse == null) {
                return EcrState.MUST_CLEAN_PIPE;
            } else if (fiscalResponse.isNakResponse())
            {
                // A NAK leaves the command at the head and returns SENDING, so the same command is
                // sent again without counting an error.
                logMessage("NACK !!");
            }
            else if (fiscalResponse.isCorectResponse()) {
                boolean cmdNotAllowedError = false;
                boolean openReceiptWarning = false;
                boolean noPaperError = false;
                boolean previousCloseFiscalResponseAndExecutedCorrectly = false;

                {
                    Vector<ErrorMessage> infoCodes = fiscalResponse.getInfos();
                    if (infoCodes.size() > 0) {
                        for (ErrorMessage eMsg : infoCodes) {
                            logMessage("INFO : " + eMsg);
                            openReceiptWarning = (eMsg == ErrorMessage.msg23_FISCAL_RECEIPT_OPEN || openReceiptWarning);
                        }
                    }
                }

                {
                    Vector<ErrorMessage> warningCodes = fiscalResponse.getWarnings();
                    if (warningCodes.size() > 0) {
                        for (ErrorMessage eMsg : warningCodes) {
                            logMessage("WARNING : " + eMsg);
                        }
                    }
                }

                Vector<ErrorMessage> errorCodes = fiscalResponse.getErrors();
                if (errorCodes.size() > 0) {
                    for (ErrorMessage eMsg : errorCodes) {
                        logMessage("ERROR : " + eMsg);
                        cmdNotAllowedError = (eMsg == ErrorMessage.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE || cmdNotAllowedError);
                        noPaperError = (eMsg == ErrorMessage.msg20_NO_PAPER || noPaperError);
                    }

                    if (noPaperError) {
                        return EcrState.RECEIVED_NO_PAPER_ERR;
                    }

                    // Example: a CloseReceiptCommand rejected as not allowed with no receipt-open
                    // info is taken as already closed and falls into the success block below.
                    if (cmdNotAllowedError) {
                        // a rejected close with no receipt open means the receipt was already closed
                        if ((currentCommand instanceof CloseReceiptCommand))
                        {
                            if (!openReceiptWarning)
                            {
                                previousCloseFiscalResponseAndExecutedCorrectly = true;
                            }
                        }
                        if (!previousCloseFiscalResponseAndExecutedCorrectly) {
                           if (openReceiptWarning) {
                                logMessage("CMD NOT ALLOWED AND RECEIPT OPEN !!");
                            } 
					
                            // Both counters grow on a real rejection; with errorLimit 1 the bon
                            // count goes from 0 to 1, reaches the limit and brings up the operator
                            // prompt.
                            if (currentBon != null) {
                                currentBon.increaseErrCount();
								currentCommand.increaseErrCount();
								                        
                                // currentBon is cleared below whatever the operator chose; if they
                                // retry, discardBon keeps the bon queued with its errors cleared,
                                // so fetchNextBon loads it again.
                                if (isErrorLimitReached(currentBon)) {
                                    discardBon(currentBon, "Too many errors !");
                                    currentBon = null;
								}
							}
                            return EcrState.RECEIVED_CMD_NOT_ALLOWED_ERR;
                        }
                    }
                }

                // Errors other than no paper and not-allowed (e.g. warnings-only codes reported as
                // errors) skip this block and count as a failure of the command and the bon.
                if (errorCodes.size() == 0 || previousCloseFiscalResponseAndExecutedCorrectly)
                {
                    logMessage("NO ERRORS :) ");
                    if (previousCloseFiscalResponseAndExecutedCorrectly)
                    {
                        logMessage("RECOVERY : previousCloseFiscalResponseAndExecutedCorrectly");
                    }

                    // The command is removed before the reply is dispatched, so a failure in
                    // handleReply cannot cause a resend.
                    commands.remove(0);
                    BonGroup lastBon = currentBon;
                    // Only the command flagged as last completes the bon and removes it from
                    // bonQueue; earlier commands leave currentBon in place.
                    if (currentBon != null && currentCommand.isLast()) {
                        discardBon(currentBon, null);
                        currentBon = null;
                    }
                    Object response;

                    if ((response = fiscalResponse.buildResponse(fiscalResponse.getData())) != null) {
                        // lastBon keeps the finished bon after currentBon is cleared, so
                        // handleReply can still report its key.
                        handleReply(response, lastBon);
                    } else {
                        logMessage("ACK OR UNKNOWN RESPONSE ");
                    }
                } else {
                    // The command stays at the head; on the next pass the commandErrorLimit check
                    // in this method drops the whole sequence instead of resending it.
                    currentCommand.increaseErrCount();
                    if (currentBon != null) {
                        currentBon.increaseErrCount();
                    }
                }
            } else {
                // An unrecognised frame is logged and the same command is resent on the next pass,
                // with no error counted.
                logMessage("NOT A CORRECT RESPONSE ");
            }
            return EcrState.SENDING;
        }
        return EcrState.WAITING_FOR_COMMANDS;
    }

    /**
     * Removes a bon from bonQueue and returns true, except when a reason is given and the operator
     * chooses to retry, in which case the bon's errors are cleared, the queue is synced to disk
     * and false is returned.
     */
    private boolean discardBon(BonGroup bon, String discardReason) {
        boolean result = false;
        // A reason means failure: the operator decides whether the bon is dropped; a null reason
        // means the bon printed and is removed without asking.
        if (discardReason != null) {
            // try again or cancel this bon ?
            if (!display.checkStatus("BONUL ARE DEJA " + errorLimit + " INCERCARI DE TIPARIRE . VREI SA MAI INCERC (daca apesi NU voi sari peste acest bon) ")) { // DONT WANT TO TRY AGAIN THIS BLOCK ?

                logMessage("Bonul s-a sters din fisierul 'outQue'.  Reason : " + discardReason + " . Bon follows " + bon + " \n");
                new Exception().printStackTrace();
                bonQueue.removeBon(bon);
                result = true;
            } else {
                // On retry the bon stays queued; clearing its errors lets isErrorLimitReached pass
                // it the next time it is fetched.
                display.showError("REMEDIAZA CAUZA SI APASA OK . DACA PROBLEMA PERSISTA SARI PESTE BON ");
                bon.clearErrors();
                bonQueue.syncMemoryQueueToDisk();
            }
        } else {
            logMessage("Bonul s-a sters din fisierul 'outQue'.  Reason : normal operation. Bon follows " + bon + "\n");
            bonQueue.removeBon(bon);
            result = true;
        }
        return result;
    }

    /**
     * Subclass hook called from handleReply with the last six characters of a registration code.
     */
    public abstract void print(String regNumber);

    /**
     * All logging goes to the display, prefixed with the state at the time of the call.
     */
    private void logMessage(String message) {
        display.printLine(state + ": " + message);
    }

    public abstract String getThreadName();

    @Override
    public void run() {
        // Every connection starts at MUST_CONNECT, whose success path leads to MUST_CLEAN_PIPE and
        // then MUST_CHECK_ECR before any queued work is sent.
        setName(getThreadName());
        state = EcrState.MUST_CONNECT;

        while (running) {
            // A reset request drops whatever state was reached and reconnects from scratch on this
            // pass.
            if (resetRequested) {
                state = EcrState.MUST_CONNECT;
                resetRequested = false;
            }

            // Each case runs one handler and stores the state it returns; no case blocks beyond
            // the handler's own reads, sleeps and operator dialogs.
            switch (state) {
                case MUST_CONNECT:
                    boolean connected = connect();
                    setConnected(connected);
                    if (connected) {
                        state = EcrState.MUST_CLEAN_PIPE;
                        logMessage("Connected !");
                    } else {
                        display.showError("CONFIGURARE ERONATA PORT SAU PORT INDISPONIBIL ! Remediati si apasati OK !");
                        state = EcrState.MUST_CONNECT;
                    }
                    break;
                case MUST_CLEAN_PIPE:
                    state = cleanPipe();
                    break;
                case MUST_CHECK_ECR:
                    state = checkEcr();
                    break;
                // showError is expected to block until the operator confirms, after which the
                // printer is probed again.
                case RECEIVED_NO_PAPER_ERR:
                    display.showError("Lipsa hartie Casa marcat. Apasa OK dupa ce schimbi hartia !");
                    state = EcrState.MUST_CHECK_ECR;
                    break;
                // A not-allowed command always continues with the unlock procedure, which tries to
                // void or close any open receipt.
                case RECEIVED_CMD_NOT_ALLOWED_ERR:
                    logMessage("CMD NOT ALLOWED : MOD FISCAL INCORECT sau GENERAL ERROR !!");
                    display.showError("Comanda nepermisa - DEPASIRE 24h ( Z nescos ) sau MOD FISCAL INCORECT sau EROARE DE COMANDA !");
                    state = EcrState.MUST_UNLOCK_ECR;
                    break;
                case RECEIVED_FISCAL_RECEIPT_OPEN_ERR:
                    state = EcrState.MUST_UNLOCK_ECR;
                    break;
                case MUST_UNLOCK_ECR:
                    state = cancelProcedure();
                    break;
                case CONNECTION_LOST:
                    logMessage(" > CONNECTION LOST ");
                    display.showError("Casa de marcat NECONECTATA sau INCORECT CONFIGURATA ! Remediati si apasati OK !");
                    state = EcrState.MUST_CONNECT;
                    break;
                case WAITING_FOR_COMMANDS:
                    // Idle polling: fetchNextBon sleeps 100 ms when nothing is queued, so this
                    // case loops at that pace.
                    state = fetchNextBon();
                    break;
                case SENDING:
                    state = sendNextCommand();
                    break;
            }
        }
        System.out.println("Stopping thread : " + getName());
    }

    private EcrState fetchNextBon() {
        // Loads the next bon only when no commands are pending; otherwise it just resumes SENDING.
        if (commands.size() <= 0) {
            while (bonQueue.getQueBoonSize() > 0) {
                BonGroup nextBon;
                if ((nextBon = (BonGroup) bonQueue.getBon()) != null) {
                    // A bon over the error limit is offered to the operator first; if it is
                    // removed, the loop moves on to the next queued bon.
                    if (isErrorLimitReached(nextBon)) {
                        boolean flag = discardBon(nextBon, "BON IN COADA CU EROARE PERMANENTA !");
                        if (flag) {
                            continue;
                        }
                        // if the user chose to retry, the bon is sent again even though it is over the error threshold
                    }
                    // All of the bon's commands are copied into commands at once, and currentBon
                    // records which bon they belong to.
                    commands.addAll(nextBon.getBonVector());
                    currentBon = nextBon;
                    return EcrState.SENDING;
                }
            }
            try {
                // An interrupt during this idle sleep is swallowed and polling continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            return EcrState.WAITING_FOR_COMMANDS;
        } else
            return EcrState.SENDING;
    }

    /**
     * True when the bon's error count is at or above errorLimit; with errorLimit 1, any bon with
     * one counted error qualifies.
     */
    private boolean isErrorLimitReached(BonGroup nextBon) {
        if (nextBon.getErrorCount() >= errorLimit)
            return true;
        else
            return false;
    }

    /**
     * Recovery ladder for an open receipt: try to void it; if that is refused, try to close it; if
     * that is refused too, send a payment and then close. Being synchronized, it holds the same
     * monitor as enqueueCommands and addBon while it runs.
     */
    private synchronized EcrState cancelProcedure() {
        logMessage("Incepem procedura de anulare");
        FiscalResponse fiscalResponse = null;

        try {
            // A void that succeeds ends the procedure and clears pending commands without removing
            // currentBon from the queue.
            sendCommand(new VoidCommand(), nextSequence());
            if ((fiscalResponse = readResponse()) != null)
            {
                if (fiscalResponse.isTimeout())
                {
                    return EcrState.CONNECTION_LOST;
                }
            }

            // A null response here, or at any later step, drains the line before retrying.
            if (fiscalResponse == null) {
                return EcrState.MUST_CLEAN_PIPE;
            }
            // isResponseOk is true unless the reply has both a not-allowed error and receipt-open
            // info, so any other error still counts as success here.
            if (isResponseOk(fiscalResponse)) {
                commands.clear();
                return EcrState.MUST_CHECK_ECR;
            }
            sendCommand(new CloseReceiptCommand(), nextSequence());
            if ((fiscalResponse = readResponse()) != null)
            {
                if (fiscalResponse.isTimeout())
                {
                    return EcrState.CONNECTION_LOST;
                }
            }

            if (fiscalResponse == null) {
                return EcrState.MUST_CLEAN_PIPE;
            }
            // A receipt closed without voiding counts as printed, so the bon leaves the queue.
            if (isResponseOk(fiscalResponse)) {
                commands.clear();
                if (currentBon != null) {
                    discardBon(currentBon, null);
                }
                currentBon = null;
                return EcrState.MUST_CHECK_ECR;
            }
            // The payment command is built with only the 'P' argument set; its reply decides
            // whether a final close is attempted.
            sendCommand(new PaymentCommand2(null,null,'P',null), nextSequence());
            if ((fiscalResponse = readResponse()) != null)
            {
                if (fiscalResponse.isTimeout())
                {
                    return EcrState.CONNECTION_LOST;
                }
            }

            if (fiscalResponse == null) {
                return EcrState.MUST_CLEAN_PIPE;
            }
            // If the payment is refused, control skips to the final return and the printer is
            // probed again.
            if (isResponseOk(fiscalResponse)) {
                sendCommand(new CloseReceiptCommand(), nextSequence());

                if ((fiscalResponse = readResponse()) != null)
                {
                    if (fiscalResponse.isTimeout())
                    {
                        return EcrState.CONNECTION_LOST;
                    }
                }

                if (fiscalResponse == null) {
                    return EcrState.MUST_CLEAN_PIPE;
                }
                if (isResponseOk(fiscalResponse)) {
                    // The head command is removed only if one is pending, because the void or
                    // close paths may already have emptied the queue.
                    if (commands.size() > 0)
                        commands.remove(0);
                    BonGroup lastBon = currentBon;
                    if (currentBon != null) {
                        discardBon(currentBon, null);
                        currentBon = null;
                    }
                    Object response;
                    if ((response = fiscalResponse.buildResponse(fiscalResponse.getData())) != null) {
                        handleReply(response, lastBon);
                    } else {
                        logMessage("ACK OR UNKNOWN RESPONSE ");
                    }
                    return EcrState.MUST_CHECK_ECR;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return EcrState.CONNECTION_LOST;
        }
        // Reached when the payment or the final close is refused; the next status check decides
        // whether another unlock is needed.
        return EcrState.MUST_CHECK_ECR;
    }

    /**
     * Logs every info, warning and error code, and reports failure only when a not-allowed error
     * and receipt-open info appear together.
     */
    private boolean isResponseOk(FiscalResponse fiscalResponse) {
        boolean cmdNotAllowedError = false;
        boolean openReceiptWarning = false;

        {
            Vector<ErrorMessage> infoCodes = fiscalResponse.getInfos();
            if (infoCodes.size() > 0) {
                for (ErrorMessage eMsg : infoCodes) {
                    logMessage("INFO : " + eMsg);
                    openReceiptWarning = (eMsg == ErrorMessage.msg23_FISCAL_RECEIPT_OPEN || openReceiptWarning);
                }
            }
        }

        {
            Vector<ErrorMessage> warningCodes = fiscalResponse.getWarnings();
            if (warningCodes.size() > 0) {
                for (ErrorMessage eMsg : warningCodes) {
                    logMessage("WARNING : " + eMsg);
                }
            }
        }

        {
            Vector<ErrorMessage> errorCodes = fiscalResponse.getErrors();
            if (errorCodes.size() > 0) {
                for (ErrorMessage eMsg : errorCodes) {
                    logMessage("ERROR : " + eMsg);
                    cmdNotAllowedError = (eMsg == ErrorMessage.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE || cmdNotAllowedError);
                }

                // Example: a not-allowed error with no receipt-open info returns true, so
                // cancelProcedure treats that step as done.
                if (cmdNotAllowedError && openReceiptWarning) {
                    logMessage("CMD NOT ALLOWED AND RECEIPT OPEN !!");
                    return false;
                }
            }
        }
        // Also reached when all three code lists are empty.
        return true;
    }

    /**
     * Reads and logs whatever bytes are on the line until it stays silent for pipeCleanTimeout, so
     * a stale or partial frame cannot be taken for the next reply.
     */
    private EcrState cleanPipe() {
        StringBuilder hexBytes = new StringBuilder();
        try {
            long timeout = System.currentTimeMillis();

            // The window slides: each read resets timeout, so a steady stream of bytes keeps the
            // drain going past one second.
            while (timeout + pipeCleanTimeout > System.currentTimeMillis()) {
                int availableBytes;
                if ((availableBytes = input.available()) <= 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException intre) {
                    }
                } else {
                    // The buffer is sized from available(), so each read takes at most what was
                    // already waiting.
                    timeout = System.currentTimeMillis();
                    byte[] buff = new byte[availableBytes];
                    int bytes = input.read(buff);
                    for (int i = 0; i < bytes; i++) {
                        hexBytes.append(Integer.toHexString(buff[i])).append(" ");
                    }
                }
            }
            logMessage("PipeCleaned [" + hexBytes.toString() + " ]");
        } catch (Exception e) {
            logMessage(e.getMessage());
            e.printStackTrace();
            // Any exception while draining is taken as a broken link and leads to a reconnect.
            return EcrState.MUST_CONNECT;
        }

        return EcrState.MUST_CHECK_ECR;
    }

    /**
     * Returns the next frame number in 1..127; it is shared by sendCommand and the check in
     * readResponse, so it must be advanced exactly once per send.
     */
    private synchronized int nextSequence() {
        sequence++;

        // Example: after 127 the counter becomes 128, fails this test and is reset to 1, so 0 and
        // 128 are never sent.
        if (sequence >= 128) {
            sequence = 1;
        }
        return sequence;
    }

    /**
     * Read back by readResponse to match the reply against the most recent send.
     */
    private synchronized int getSequence() {
        return sequence;
    }

    /*
     * Sending command
     */
    private void sendCommand(PrinterCommand cmd, int sequenceNo) throws IOException {
        // Serialises the command with the given sequence number, logs its middle part and the full
        // hex frame, then writes and flushes the whole frame.
        byte[] buffer = cmd.getBytes(sequenceNo);

        // get the command parameters
        byte[] parameters = new byte[buffer.length - 10];
        // The logged parameters skip the first 4 and last 6 bytes of the frame; for example, a
        // 14-byte frame gives the 4 bytes at indexes 4 to 7.
        System.arraycopy(buffer, 4, parameters, 0, parameters.length);

        StringBuilder logBuilder = new StringBuilder();
        String commandParam = PrinterUtils.bytesToString(parameters);

        logBuilder.append("(send cmd) >> ").append(cmd.getClass().getSimpleName())
                .append(" (parameters send) > ").append(commandParam).append(" [");

        for (byte b : buffer) {
            logBuilder.append(Integer.toHexString(b)).append(" ");
        }
        logBuilder.append("]\n\n");
        logMessage(logBuilder.toString());

        // Flushing here makes the frame leave before readResponse starts its wait.
        output.write(buffer, 0, buffer.length);
        output.flush();
    }

    /**
     * Polls available() every 100 ms for up to 10 s and returns the last count seen, which is
     * below expected when the wait runs out.
     */
    private static int waitForBytes(InputStream input, int expected) throws IOException {
        int available = -1;
        long timeout = System.currentTimeMillis();
        // The timeout is checked first, and available() is read again on every pass so the
        // returned count is current.
        while(timeout + 10000 > System.currentTimeMillis() && (available = input.available()) < expected) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {}
        }
        return available;
    }

    /*
     * read one response frame from the ECR
     * @return the parsed response, a timeout or NAK marker, or null when the frame is unusable
     */
    private FiscalResponse readResponse() throws IOException {
        // Reads one reply: the first byte selects NAK, a repeat read, a full frame or an unknown
        // value; a frame is then read field by field, each behind its own timed wait.
        FiscalResponse response = null;

        boolean waitForACKAfterNak = false;
        do {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(" (response) << ");

            waitForACKAfterNak = false;
            int availableBytes;
            // No byte at all within 10 s gives a timeout marker, which callers map to
            // CONNECTION_LOST rather than to a pipe clean.
            if ((availableBytes = waitForBytes(input, 1)) <= 0) {
                logMessage("TIMEOUT FIRST BYTE : Expected to read 1 but found " + availableBytes);
                response = new FiscalResponse();
                response.setTimeout(true);
            } else {
                // read() returns 0..255 or -1, so the switch values match the raw byte codes.
                int bytes = input.read();
                switch (bytes) {
                    case 21: // NAK
                        logBuilder.append(" NAK ");
                        response = new FiscalResponse();
                        response.setNakResponse(true);
                        break;

                    case 22: // read again without logging
                        // The loop runs again and waits for another first byte; this pass's log
                        // text is discarded because it is not printed.
                        waitForACKAfterNak = true;
                        break;

                    case 1: // frame start
                        logBuilder.append(Integer.toHexString(1)).append(" ");

                        // The length byte is used as-is and the offset is removed only when
                        // computing packageBytes below.
                        int length = input.read();
                        logBuilder.append(Integer.toHexString(length)).append(" ");

                        // length and sequence bytes are offset by 0x20
                        int ecrSequence = input.read() - 32;
                        logBuilder.append(Integer.toHexString(ecrSequence + 32)).append(" ");

                        // A reply numbered for an earlier send is rejected with null, and the rest
                        // of its bytes are left for the next cleanPipe to drain.
                        int ourSequence = getSequence();
                        if (ecrSequence != ourSequence) {
                            logMessage("OUT OF SEQUENCE !!! ( our sequence : " + ourSequence + " ecr sequence : " + ecrSequence);
                            response = null;
                        } else {
                            // The length byte counts 42 bytes besides the data; for example, a
                            // length of 74 gives 74 - 32 - 10 = 32 data bytes.
                            int packageBytes = length - 32 - 10;
                            int availablePackageBytes = 0;
                            if ((availablePackageBytes = waitForBytes(input, packageBytes)) < packageBytes) {
                                logMessage("TIMEOUT PACKAGE BYTES : Expected to read " + packageBytes + " but found " + availablePackageBytes);
                                // A frame cut short gives null, so the caller goes to
                                // MUST_CLEAN_PIPE instead of CONNECTION_LOST.
                                response = null;
                            } else {
                                byte[] packageData = new byte[packageBytes];
                                // The wait above ensured packageBytes are available, so this
                                // single read is expected to fill the array.
                                input.read(packageData);
                                for (byte b : packageData) {
                                    logBuilder.append(Integer.toHexString(b)).append(" ");
                                }

                                if ((availableBytes = waitForBytes(input, 1)) <= 0) {
                                    logMessage("TIMEOUT SEPARATOR : Expected to read 1 but found " + availableBytes);
                                    response = null;
                                } else {
                                    bytes = input.read();
                                    if (bytes != 4) { // "SEPARATOR"
                                        logMessage("SEPARATOR : Expected to read 4 but found " + bytes);
                                    }
                                    logBuilder.append(Integer.toHexString(bytes)).append(" ");

                                    // A wrong separator or postamble byte is only logged; reading
                                    // continues, and only a timeout turns the frame into null.
                                    if ((availableBytes = waitForBytes(input, 6)) < 6) {
                                        logMessage("TIMEOUT STATUS BYTES : Expected to read 6 but found " + availableBytes);
                                        response = null;
                                    } else {
                                        byte[] status = new byte[6];
                                        input.read(status, 0, 6);

                                        for (byte b2 : status) {
                                            logBuilder.append(Integer.toHexString(b2));
                                            logBuilder.delete(logBuilder.length() - 8, logBuilder.length() - 2);
                                            logBuilder.append(" ");
                                        }

                                        if ((availableBytes = waitForBytes(input, 1)) <= 0) {
                                            logMessage("TIMEOUT POSTAMBLE : Expected to read 1 but found " + availableBytes);
                                            response = null;
                                        } else {
                                            bytes = input.read();
                                            if (bytes != 5) { // "POSTAMBLE"
                                                logMessage("POSTAMBLE : Expected to read 5 but found " + bytes);
                                            }
                                            logBuilder.append(Integer.toHexString(bytes)).append(" ");

                                            if ((availableBytes = waitForBytes(input, 4)) < 4) {
                                                logMessage("TIMEOUT CRC BYTES : Expected to read 4 but found " + availableBytes);
                                                response = null;
                                            } else {
                                                byte[] crcBytes = new byte[4];
                                                input.read(crcBytes);

                                                for (byte b3 : crcBytes) {
                                                    logBuilder.append(Integer.toHexString(b3)).append(" ");
                                                }

                                                if ((availableBytes = waitForBytes(input, 1)) <= 0) {
                                                    logMessage("TIMEOUT END SEPARATOR : Expected to read 1 but found " + availableBytes);
                                                    response = null;
                                                } else {
                                                    bytes = input.read();
                                                    logBuilder.append(Integer.toHexString(bytes));

                                                    // The response is built before the CRC check, so a
                                                    // CRC mismatch is logged and the frame is still
                                                    // used.
                                                    response = new FiscalResponse(packageData, status);
                                                    if (!PrinterUtils.bytesEqual(response.getCrc(ecrSequence), crcBytes)) {
                                                        logMessage("WARNING : CRC ERROR");
                                                    }

                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                        break;

                    default:
                        response = null;
                }
            }
            logBuilder.append("\n");
            // Only the final pass writes its log line, so an interim repeat byte produces no log
            // entry.
            if (!waitForACKAfterNak) {
                logMessage(logBuilder.toString());
            }
        } while (waitForACKAfterNak);

        return response;
    }

    /**
     * Casts the parsed reply by its resultCode and hands it to the matching display callback;
     * codes with no case, or with an empty case, are ignored.
     */
    private void handleReply(Object reply, BonGroup lastBon) {
        BaseResponse response = (BaseResponse)reply;
        int cmd = response.resultCode;
        switch(cmd) {
            case 1:
                    TaxRatesResponse2 taxx = (TaxRatesResponse2)reply;
            		display.onResult(taxx);
            break;
            case 2:
                break;
            case 3:
                IntResponse ir = (IntResponse)reply;
                String key = null;
                if(lastBon!=null)
                    key = lastBon.getKey();
                // The document is reported as fully processed only when no bons remain queued at
                // the moment of the reply.
                boolean processed = bonQueue.getQueBoonSize() <= 0;
                display.onDocument(ir, key, processed);
                break;
            case 9:
                DailyStatusResponse dsr = (DailyStatusResponse)reply;
                display.onCommandSent(dsr);
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 11:
                StatusResponse sr = (StatusResponse)reply;
                display.onNotification(sr);
                break;
            case 10:
                break;
            case 14:
                DateTimeResponse dateTimeResponse = (DateTimeResponse)reply;
                display.onReport(dateTimeResponse);
                break;
            case 4:
                DateResponse dateResponse = (DateResponse)reply;
                display.onReceipt(dateResponse);
                break;
            case 15:
                StatusResponse2 resp = (StatusResponse2)reply;
                String key2 = resp.code;
                if(key2 != null){
                	 // Only the last six characters of the code are passed to print.
                	 print(key2.substring(key2.length() - 6));
                }
                else{
                	logMessage("REGISTRATION NUMBER IS NULL !!");
                }
                
                break;
        }
    }

	/**
	 * Queues two bons under the same key: a receipt made of a setup command, an open-receipt
	 * command, the caller's commands in order and a close flagged last, followed by a one-command
	 * feedback bon.
	 */
	public final synchronized void enqueueCommands(Vector<PrinterCommand> commands, String key) {
		BonGroup bonGroup = new BonGroup(key, "Comanda");
		// With an empty vector the receipt still holds setup, open and close, so an empty receipt
		// is printed.
		PrinterCommand cmd = new SetupCommand(1, "1", 1, false);
		bonGroup.addCommand(cmd);
		
		cmd = new OpenReceiptCommand2();
		bonGroup.addCommand(cmd);
		
		for(PrinterCommand cmd2 : commands){
			bonGroup.addCommand(cmd2);
		}
		// Marking the close as last makes sendNextCommand remove the receipt bon from the queue
		// once the close succeeds.
		cmd = new CloseReceiptCommand();
        cmd.setLast(true);
		bonGroup.addCommand(cmd);
		
		bonQueue.addBon(bonGroup);

		// Queued as a separate bon, so it is sent only after the receipt bon has left the queue or
		// failed.
		bonGroup = new BonGroup(key, "Feedback");
		cmd = new FeedbackCommand();
        cmd.setLast(true);
		bonGroup.addCommand(cmd);
		
		bonQueue.addBon(bonGroup);
	}

	/**
	 * Builds, but does not queue, a one-command bon; the caller must pass it to addBon or another
	 * path into bonQueue.
	 */
	public static BonGroup createXReportBon() {
		PrinterCommand cmd = new XReportCommand();
        
        // The key is the prefix plus Date.toString() of the current moment, so keys differ between
        // calls made at different seconds.
        BonGroup bonGroup = new BonGroup("X_" + new java.util.Date(), "Comanda");
        bonGroup.addCommand(cmd);
        cmd.setLast(true);
        return bonGroup;
	}

	public static BonGroup createZReportBon() {
		PrinterCommand cmd = new ZReportCommand();
        
        BonGroup bonGroup = new BonGroup("Z_" + new java.util.Date(), "Comanda");
        bonGroup.addCommand(cmd);
        cmd.setLast(true);
        return bonGroup;
	}

	/**
	 * The amount is written into the key, as well as being passed to the command.
	 */
	public static BonGroup createCreditDebitBon(double amount) {
		PrinterCommand cmd = new CreditDebitCommand(amount);
        
        BonGroup bonGroup = new BonGroup("Credit/Debit " + amount + " " + new java.util.Date(), "Comanda");
        bonGroup.addCommand(cmd);
        cmd.setLast(true);
        return bonGroup;
	}

	/**
	 * Same single-command shape as the report factories; the command receives the character '1' as
	 * its byte argument.
	 */
	public static BonGroup createDuplicateBon() {        
        BonGroup bonGroup = new BonGroup("Duplicat_" + new java.util.Date(), "Comanda");
		PrinterCommand cmd = new DuplicateCommand((byte)'1');
        bonGroup.addCommand(cmd);
        cmd.setLast(true);
        return bonGroup;
	}

	/**
	 * Synchronized on the same monitor as enqueueCommands and cancelProcedure, so a bon cannot be
	 * added while an unlock procedure runs.
	 */
	public final synchronized void addBon(BonGroup bongroup) {
		bonQueue.addBon(bongroup);
	}
}
