/*
 * Drives a fiscal printer over a byte stream from its own thread. run() loops over a PrinterState
 * machine that connects, drains stale input and runs start-up checks, then takes BonGroup receipts
 * from the queue and sends their commands one at a time. Each command goes through sendCommand,
 * which frames it with a sequence number, waits for the reply that readResponse parses, turns
 * device errors into a new state and hands good replies to a CommandHandler. Failures reach the
 * loop as StateChangeException, whose state becomes the next one, while IOException forces a
 * reconnect; other threads add work through enqueueReceipt, printReceipt and the static create
 * methods.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Subclasses supply connect, getPortName (also used as the thread name) and validateOperator.
 * display, queue, input and output are dereferenced without checks, so they must be set before
 * they are used; input must be usable once connect returns true, because cleanPipe reads it next.
 */
public abstract class FiscalPrinterDriver extends Thread
{
  /**
   * Last sequence number sent. nextSequence keeps it in 1..127, and readResponse requires the
   * reply to carry the same value.
   */
  private int              sequence;

  /**
   * Set from outside to force a fresh connect; run consumes and clears it at the top of the next
   * loop pass.
   */
  public boolean           reconnect     = false;
  /**
   * Quiet period in milliseconds that cleanPipe waits for after the last byte that arrives.
   */
  private long             readTimeout   = 1000;

  PrinterState             state         = PrinterState.MUST_CONNECT;

  /**
   * Cleared only by shutdown; the loop finishes its current pass before it exits.
   */
  private boolean          running       = true;

  /**
   * Follows the latest correct reply: sendCommand sets it when the infos contain
   * msg23_FISCAL_RECEIPT_OPEN and clears it otherwise. READY and initialTests turn a set flag into
   * RECOVERY.
   */
  boolean                  fiscalReceiptOpen = false;
  /**
   * Set by sendCommand on a no-paper error. run switches to NO_PAPER before the switch and clears
   * the flag once the message has been shown.
   */
  private boolean          noPaper           = false;

  /**
   * Holds the bytes of the reply frame being read (64 KiB). readResponse resets bufferPos for each
   * reply and uses the captured bytes for the CRC check.
   */
  private byte[]           buffer            = new byte[0x10000];
  private int              bufferPos         = 0;

  public PrinterListener    display;

  public InputStream       input;
  public OutputStream      output;

  public BonQueue2         queue;

  /**
   * Commands of the receipt that are still to be sent. sendReceipt refills it and takes from the
   * front, and initialTests clears it.
   */
  public Vector<PrinterCommand>  pendingCommands = new Vector<PrinterCommand>();

  /**
   * Receipt being printed. It stays set when sendReceipt throws, so the SYNTAX_ERROR case can
   * still drop it.
   */
  public BonGroup          currentReceipt;

  // true = only a close reply with its flag set counts as success (read by ResponseFlagHandler)
  boolean                  requireFlag   = false;

  /**
   * Insertion-ordered map wrapped for synchronized access; iterating over it still needs a lock on
   * the map itself.
   */
  public Map<String, String> attributes = Collections.synchronizedMap(new LinkedHashMap<String, String>());

  /**
   * Pattern: day, month and two-digit year, then 24-hour time with seconds.
   */
  public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss");

  /**
   * Runs the state loop until shutdown. Each pass handles one state and may set the next; error
   * states show a message and then move toward READY or RECOVERY.
   */
  public void run()
  {
    this.setName(getPortName());
    state = PrinterState.MUST_CONNECT;

    // Start of the 60 s keep-alive window. It is held at the current time while the state is not
    // READY, so a keep-alive needs a full minute in READY since the last non-READY pass or the
    // last keep-alive.
    long nextConnectionRead = System.currentTimeMillis();

    // Commands reported by the last StateChangeException; the two *_NOTPRINTED states log them.
    Vector notPrintedCommands = null;
    while (running)
    {
      if (state != PrinterState.READY)
        nextConnectionRead = System.currentTimeMillis();

      try
      {
        // An external reconnect request replaces whatever state was current.
        if (reconnect)
        {
          state = PrinterState.MUST_CONNECT;
          reconnect = false;
        }

        // A no-paper report replaces the state reached so far, so the paper message is handled
        // first.
        if (noPaper)
        {
          state = PrinterState.NO_PAPER;
        }

        boolean tempOk;
        switch (state)
        {
        // sendCommand exempts ZReportRequest from the 24h error, so this send cannot bounce
        // straight back into Z_REPORT_REQUIRED.
        case Z_REPORT_REQUIRED:
          display.showError("Depasire 24h de la ultimul raport Z . Voi efectua automat raportul Z ! Verifica hartia si apoi apasa OK ");
          sendCommand(new ZReportRequest(), new ResponseHandler(this));
          state = PrinterState.READY;
          break;
        case CONNECTION_LOST:
          log(" > CONNECTION LOST ");

          display.showError("Casa de marcat NECONECTATA sau INCORECT CONFIGURATA sau NU E IN MOD CONEXIUNE PC ! Remediati si apasati OK !");
          state = PrinterState.MUST_CONNECT;
          break;
        case NO_PAPER:
          display.showError("Lipsa hartie. Apasa OK dupa ce schimbi hartia si apesi C / Feed !");
          state = PrinterState.READY;
          noPaper = false;
          break;
        case INVALID_FISCAL_MODE:
          display.showError("Comanda nu se poate executa in modul fiscal curent. Verifica \"Conexiune PC\" si APOI apasa OK !");
          state = PrinterState.READY;
          break;
        case MUST_UNLOCK_MANUALLY:
          display.showError("Casa trebuie deblocata Manual (tasta OFF, apoi TotaL) . Bonul curent trebuie anulat. APOI Apasa OK !");
          state = PrinterState.READY;
          break;
        case FISCAL_RECEIPT_COULD_NOT_BE_OPENED:
          display.showError("Nu am putut deschide bon fiscal . Verificati parola la utilizatorul 1 (0001). APOI Apasa OK !");
          state = PrinterState.READY;
          break;
        case SYNTAX_ERROR:
          // The receipt is dropped only when it carries an error count; otherwise it stays queued
          // and is tried again after RECOVERY. Every branch goes to RECOVERY.
          if (currentReceipt != null)
          {
            if (hasErrors(currentReceipt))
            {
              finishReceipt(currentReceipt, "SYNTAX ERROR", true);
              currentReceipt = null;
              state = PrinterState.RECOVERY;
            }
            else
              state = PrinterState.RECOVERY;
          }
          else
            state = PrinterState.RECOVERY;
          break;
        // Logs the rejected commands and moves to SYNTAX_ERROR, which then drops the receipt and
        // recovers.
        case SALES_NOTPRINTED:
          log("Produse netiparite : ");
          if (notPrintedCommands != null)
          {
            display.showError("Bonul curent are erori de sintaxa ( probabil cod tva gresit ) si va fi anulat . Pentru detalii consultati logul. Apasa OK pentru continuare !");

            // The commands logged here come from the last StateChangeException caught in the
            // loop.
            for (PrinterCommand cmd : (Vector<PrinterCommand>) notPrintedCommands)
              log("Comanda neexecutata de EF : " + cmd.toString());
          }
          state = PrinterState.SYNTAX_ERROR;
          break;
        case PLATI_NOTPRINTED:
          log("Plati netiparite : ");
          if (notPrintedCommands != null)
          {
            display.showError("Bonul curent are erori de sintaxa ( probabil cod tip plata gresit ) si va fi anulat . Pentru detalii consultati logul. Apasa OK pentru continuare !");

            for (PrinterCommand cmd : (Vector<PrinterCommand>) notPrintedCommands)
              log("Comanda neexecutata de EF : " + cmd.toString());
          }
          state = PrinterState.SYNTAX_ERROR;
          break;
        case MUST_CONNECT:
          // A failed connect tries again after 20 s. An interrupt only ends the sleep early; the
          // loop stops only through running.
          tempOk = connect();
          setConnected(tempOk);
          if (tempOk)
          {
            state = PrinterState.MUST_CLEAN_PIPE;
            log("Connected !");
          }
          else
          {
            display.showError("CONFIGURARE ERONATA PORT SAU PORT INDISPONIBIL ! Remediati si apasati OK ! Reincerc in 20 secunde !");
            state = PrinterState.MUST_CONNECT;
            try
            {
              Thread.sleep(20000L);
            }
            catch (InterruptedException ie)
            {
            }
          }
          break;
        case MUST_CLEAN_PIPE:
          // cleanPipe fails only on an exception, and in that case the port is reconnected.
          tempOk = cleanPipe();
          if (tempOk)
            state = PrinterState.INITIAL_TESTS;
          else
            state = PrinterState.MUST_CONNECT;
          break;
        case INITIAL_TESTS:
          initialTests();
          break;
        case RECOVERY:
          recovery();
          break;
        case READY:

          // A receipt left open on the device is cancelled through RECOVERY before any new receipt
          // starts.
          if (fiscalReceiptOpen)
          {
            state = PrinterState.RECOVERY;
            fiscalReceiptOpen = false;
          }
          else if (queue.getQueBoonSize() > 0)
          {
            // The receipt is removed from the queue only in finishReceipt. A failed receipt
            // without an error count therefore stays queued for another try.
            currentReceipt = (BonGroup)queue.getBon();
            if (sendReceipt(currentReceipt))
            {
              finishReceipt(currentReceipt, "Printed OK", false);
              currentReceipt = null;
            }
            else
            {
              if (hasErrors(currentReceipt))
              {
                finishReceipt(currentReceipt, "SYNTAX ERROR", true);
                currentReceipt = null;
              }
              state = PrinterState.RECOVERY;
            }
          }
          else
          {
            // Idle path: poll the queue about every 100 ms.
            try
            {
              Thread.sleep(100L);
            }
            catch (InterruptedException ie)
            {
            }

            // The keep-alive is a ServiceEndCommand whose reply is ignored by NoOpResponseHandler.
            // Sending receipts does not push this deadline back.
            if (nextConnectionRead + 60000L < System.currentTimeMillis())
            {
              display.printLine("KeepAlive with reading date");
              sendCommand(new ServiceEndCommand(), new NoOpResponseHandler(this));
              nextConnectionRead = System.currentTimeMillis();
            }
          }
        }
      }
      catch (StateChangeException pex)
      {
        pex.printStackTrace();
        // The exception's state becomes the next state, and its not-printed list is kept for the
        // *_NOTPRINTED cases.
        state = pex.getNewState();
        notPrintedCommands = pex.getNotPrintedCommands();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        // Any I/O failure during a pass leads to a full reconnect.
        state = PrinterState.MUST_CONNECT;
      }
    }
  }

  /**
   * Only a success is reported to the display, with the receipt key, its fiscal receipt number,
   * its Z number and whether it is the last one queued. The size <= 1 test counts this receipt,
   * because it is removed only afterwards.
   */
  private void finishReceipt(BonGroup bon, String reason, boolean error)
  {
    int z = bon.getNrZ();
    int nrBonFiscal = bon.getNrBonFiscal();

    if ((!error) && (bon != null))
      display.onItemLine(bon.getKey(), nrBonFiscal, z, queue.getQueBoonSize() <= 1);

    if (bon != null)
      queue.removeBon(bon);

    log("Bon removed from queue : error : " + error + " reason : " + reason + " bon content follows : " + bon);
  }

  /**
   * Errors from the probe are caught and dropped; only a failed cancel of the open receipt
   * escalates to MUST_UNLOCK_MANUALLY.
   */
  private void recovery()
    throws IOException, StateChangeException
  {
    StringBuffer reply = new StringBuffer();

    try
    {
      sendProbe();
    }
    catch (StateChangeException e)
    {
      PrinterState newState = e.getNewState();
      PrinterState syntaxError = PrinterState.SYNTAX_ERROR;
    }

    // The open receipt is cancelled (60); only a successful cancel fills reply.
    sendCommand(new OpenDrawerCommand(), new CancelReceiptHandler(this, reply));

    // An empty reply means the cancel was not confirmed, so the loop asks for a manual unlock.
    if (reply.length() == 0)
      throw new StateChangeException(PrinterState.MUST_UNLOCK_MANUALLY);

    // Reached only after a confirmed cancel.
    state = PrinterState.READY;
  }

  /**
   * Sends ReceiptEndCommand up to three times until ResponseFlagHandler writes into reply; a state
   * change thrown by sendCommand ends the loop at once. Example: replies empty, empty, filled give
   * three sends and no throw; three empty replies throw SYNTAX_ERROR.
   */
  private void sendProbe()
    throws IOException, StateChangeException
  {
    StringBuffer reply = new StringBuffer();
    int maxTries = 3;
    do
    {
      sendCommand(new ReceiptEndCommand(), new ResponseFlagHandler(this, reply));
      maxTries--; } while ((maxTries > 0) && (reply.length() == 0));
    if (reply.length() == 0)
      throw new StateChangeException(PrinterState.SYNTAX_ERROR);
  }

  /**
   * Sends the receipt's commands in order and returns true once all of them went out with no
   * thrown state change. It is synchronized on the driver and holds the lock for the whole
   * receipt, so enqueueReceipt and printReceipt wait until it returns.
   */
  private synchronized boolean sendReceipt(BonGroup bonFiscal)
    throws IOException, StateChangeException
  {
    FiscalCommand cmd;
    pendingCommands.clear();
    pendingCommands.addAll(bonFiscal.getBonVector());

    Vector payments = new Vector();
    Vector sales = new Vector();

    int paymentCounter = 0;
    int salesCounter = 0;
    while (pendingCommands.size() > 0)
    {
      cmd = (FiscalCommand)pendingCommands.remove(0);

      // A command that already drew a syntax error is not sent again; the receipt gets an error
      // count, so the caller drops it.
      int errorCount = cmd.getErrCount();
      if (errorCount > 0)
      {
        bonFiscal.increaseErrCount();
        return false;
      }

      if ((cmd instanceof SaleItem))
      {
        SaleItem saleItem = (SaleItem)cmd;
        // Each sale gets its 0-based index among the receipt's sales and stays listed until the
        // dispatcher removes it.
        saleItem.setPositionForCompare(salesCounter++);
        sales.add(saleItem);
      }
      else if ((cmd instanceof PaymentCommand3))
      {
        // A payment that comes while any sale is still listed means a sale was not confirmed.
        // Example: sales A and B are sent but only A is removed, so one entry is left and the
        // receipt fails here before the payment is sent.
        if (sales.size() > 0)
        {
          StateChangeException pexSales = new StateChangeException(PrinterState.SALES_NOTPRINTED);
          for (SaleItem item : (Vector<SaleItem>) sales)
          {
            pexSales.addNotPrintedCommand(item);
          }
          bonFiscal.increaseErrCount();
          return false;
        }

        PaymentCommand3 paymentItem = (PaymentCommand3)cmd;
        paymentItem.setPositionForCompare(paymentCounter++);
        payments.add(paymentItem);
      }
      else if ((cmd instanceof ReceiptEndCommand))
      {
        // The same check at the end of the receipt: every payment must have been removed by the
        // dispatcher before ReceiptEndCommand is sent.
        if (payments.size() > 0)
        {
          StateChangeException pexPlati = new StateChangeException(PrinterState.PLATI_NOTPRINTED);
          for (PaymentCommand3 item : (Vector<PaymentCommand3>) payments)
          {
            pexPlati.addNotPrintedCommand(item);
          }
          bonFiscal.increaseErrCount();
          return false;
        }

      }

      // Confirmed sales and payments are taken off their lists by the dispatcher (its 2nd list
      // receives the payment removals, its 3rd the sale removals).
      sendCommand(cmd, new ResponseDispatcher(this, payments, sales));
      System.out.println("Commands to execute : " + pendingCommands.size());
    }

    return true;
  }

  /**
   * One request and reply. It writes the command with a fresh sequence number, reads the reply,
   * raises state changes for timeouts and device errors, and calls the handler only for a correct
   * reply with none of the handled errors.
   */
  private synchronized void sendCommand(FiscalCommand command, CommandHandler callback)
    throws IOException, StateChangeException
  {
    int nextSequence = nextSequence();
    writeCommand(command, nextSequence);

    PrinterResponse response = readResponse();
    // readResponse returns null after a timeout partway through a frame or after an unknown header
    // byte, so both count as a lost connection.
    if ((response == null) || (response.isTimeout()))
    {
      throw new StateChangeException(PrinterState.CONNECTION_LOST);
    }

    // A NAK skips the handler and does not resend; sendReceipt then goes on to its next command.
    if (response.isNakResponse())
    {
      callback.ecr.log("NACK !!");
      return;
    }

    // A reply that is neither a NAK nor correct returns without calling the handler.
    if (response.isCorectResponse())
    {
      boolean hasSyntaxError = false;
      boolean hasInvalidMode = false;
      boolean _24hError = false;
      boolean hasOpenedReceiptPrinterState = false;
      PrinterState newState = null;
      Vector errors = response.getErrors();
      Vector infos = response.getInfos();
      Vector warnings = response.getWarnings();
      // The paper flag is reset on each correct reply and set again only if this reply reports no
      // paper.
      callback.ecr.noPaper = false;

      if (infos.size() > 0)
      {
        for (ErrorMessage msg : (Vector<ErrorMessage>) infos)
        {
          callback.ecr.log("INFO : " + msg);
          hasOpenedReceiptPrinterState = (msg == ErrorMessage.msg23_FISCAL_RECEIPT_OPEN) || (hasOpenedReceiptPrinterState);
        }
      }

      // Overwritten on every correct reply, so it reflects the most recent one.
      callback.ecr.fiscalReceiptOpen = hasOpenedReceiptPrinterState;

      if (warnings.size() > 0)
      {
        for (ErrorMessage msg : (Vector<ErrorMessage>) warnings)
        {
          callback.ecr.log("WARNING : " + msg);
        }
      }

      if (errors.size() > 0)
      {
        for (ErrorMessage msg : (Vector<ErrorMessage>) errors)
        {
          callback.ecr.log("ERROR : " + msg);
          hasInvalidMode = (msg == ErrorMessage.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE) || (hasInvalidMode);

          callback.ecr.noPaper = ((msg == ErrorMessage.msg20_NO_PAPER) || (callback.ecr.noPaper));

          _24hError = ((msg == ErrorMessage.msg12_24_hours_since_last_report) || (_24hError));

          hasSyntaxError = ((msg == ErrorMessage.msg00_SYNTAX_ERROR) || (hasSyntaxError));
        }

        // Later checks override earlier ones. Example: a reply with both the 24h error and msg00
        // ends in SYNTAX_ERROR; invalid mode beats the 24h error.
        if (_24hError)
        {
          if ((command instanceof ZReportRequest))
            callback.ecr.log("Z command already in process, ignoring 24h error !");
          else if (callback.ecr.state == PrinterState.INITIAL_TESTS)
            callback.ecr.log("Ignoring Z Report required in state INITIAL_TESTS");
          else
            newState = PrinterState.Z_REPORT_REQUIRED;
        }
        if (hasInvalidMode)
          newState = PrinterState.INVALID_FISCAL_MODE;
        if (hasSyntaxError)
        {
          // The error count on the command is what makes sendReceipt refuse to resend it and
          // hasErrors drop the receipt.
          command.increaseErrCount();

          newState = PrinterState.SYNTAX_ERROR;
        }
      }

      // Throwing here skips the handler, so a reply with any of these mapped errors never reaches
      // callback.handle.
      if (newState != null)
        throw new StateChangeException(newState);

      BaseResponse responseObj = (BaseResponse)response.buildResponse(response.getData());
      callback.handle(response, responseObj, command);
    }
  }

  /**
   * Builds a one-command BonGroup keyed by a prefix and the current Date's text, with the command
   * marked last; the other create methods follow the same pattern.
   */
  public static BonGroup createXReport()
  {
    PrinterCommand cmd = new XReportRequest();
    BonGroup bon = new BonGroup("X_" + new Date(), "Comanda");
    bon.addCommand(cmd);
    cmd.setLast(true);
    return bon;
  }

  public static BonGroup createZReport()
  {
    PrinterCommand cmd = new ZReportRequest();
    BonGroup bon = new BonGroup("Z_" + new Date(), "Comanda");
    bon.addCommand(cmd);
    cmd.setLast(true);
    return bon;
  }

  public static BonGroup createXmlReceipt(Map params)
  {
    PrinterCommand cmd = ExportCommand.getInitCommand(params);
    cmd.setResultsFolder((String)params.get("report_results_folder"));

    BonGroup bon = new BonGroup("XML_" + new Date(), "Comanda");
    bon.addCommand(cmd);
    cmd.setLast(true);
    return bon;
  }

  /**
   * A date range takes precedence when both date_start and date_stop are given; otherwise z_start
   * and z_stop are used. tip_raport supplies the PrintMode.
   */
  public static BonGroup createReport(Map params)
  {
    PrintMode printMode = (PrintMode)params.get("tip_raport");
    Date dateStart = (Date)params.get("date_start");
    Date dateStop = (Date)params.get("date_stop");
    PrinterCommand cmd = null;
    if ((dateStart != null) && (dateStop != null))
    {
      cmd = new DateRangeReportCommand(dateStart, dateStop, printMode);
    }
    else
    {
      Integer zStart = (Integer)params.get("z_start");
      Integer zStop = (Integer)params.get("z_stop");
      if ((zStart != null) && (zStop != null))
        cmd = new ZRangeReportCommand(zStart.intValue(), zStop.intValue(), printMode);
    }

    cmd.setResultsFolder((String)params.get("report_results_folder"));

    BonGroup bon = new BonGroup("Report_" + new Date(), "Comanda");
    bon.addCommand(cmd);
    cmd.setLast(true);
    return bon;
  }

  /**
   * SetDateCommand is followed by a ServiceEndCommand, which is the group's last command.
   */
  public static BonGroup createDateTimeReceipt(Date date)
  {
    SetDateCommand setDate = new SetDateCommand(date);

    BonGroup bon = new BonGroup("DateTime_" + new Date(), "Comanda");
    bon.addCommand(setDate);
    PrinterCommand readPrinterDate = new ServiceEndCommand();
    bon.addCommand(readPrinterDate);
    readPrinterDate.setLast(true);
    return bon;
  }

  /**
   * Wraps the caller's commands between a SetupExtendedCommand and a ReceiptEndCommand marked
   * last, then queues a second group under the same key.
   */
  public final synchronized void enqueueReceipt(Vector<PrinterCommand> commands, String key, String operator)
  {
    BonGroup bon = new BonGroup(key, "Comanda");
    int opID = 1;
    int opPass = 1;
    boolean printHeaderAndFooter = StringHelper.isNotEmpty(operator);
    // Operator ID 1, numeric pass 1 and the string "0001"; header and footer are printed only for
    // a non-empty operator name.
    SetupExtendedCommand openFiscal = new SetupExtendedCommand(opID, "0001", opPass, printHeaderAndFooter, operator, "");

    bon.addCommand(openFiscal);
    for (PrinterCommand cmd : commands)
    {
      bon.addCommand(cmd);
    }

    PrinterCommand closeFiscal = new ReceiptEndCommand();
    closeFiscal.setLast(true);

    bon.addCommand(closeFiscal);

    queue.addBon(bon);

    // The second group holds only a DelayCommand(500) marked last and shares the receipt's key.
    BonGroup droom = new BonGroup(key, "Comanda");
    DelayCommand destroyDrawerKick = new DelayCommand(500);
    destroyDrawerKick.setLast(true);
    droom.addCommand(destroyDrawerKick);
    queue.addBon(droom);
  }

  /**
   * The key includes the sum and the current Date's text.
   */
  public static BonGroup createCreditDebitReceipt(double sum)
  {
    // gen4 cash in/out (70); CreditDebitCommand is the gen3 frame.
    PrinterCommand saleCommand = new CashInOutCommand(sum);
    BonGroup bon = new BonGroup("Credit/Debit " + sum + " " + new Date(), "Comanda");

    bon.addCommand(saleCommand);
    saleCommand.setLast(true);
    return bon;
  }

  /**
   * Sends four start-up commands in a fixed order, each with its own relay handler. The 24h error
   * is ignored in this state. fiscalReceiptOpen then reflects the reply to the last command and
   * decides between RECOVERY and READY.
   */
  private void initialTests()
    throws IOException, StateChangeException
  {
    pendingCommands.clear();
    sendCommand(new EmptyCommand2(), new GzResponseRelay(this));
    sendCommand(new PrintLogoCommand(), new FiscalModuleHandler(this));
    sendCommand(new ServiceCommand(), new EResponseRelay(this));
    sendCommand(new ServiceEndCommand(), new GyResponseRelay(this));

    if (fiscalReceiptOpen)
      state = PrinterState.RECOVERY;
    else
      state = PrinterState.READY;
  }

  /**
   * Returns whether the port opened; false makes run show an error and try again after 20 s.
   */
  public abstract boolean connect();

  public abstract boolean validateOperator(String paramString1, String paramString2);

  public abstract String getPortName();

  /**
   * Each line is prefixed with the current state, which shows where in the loop it came from.
   */
  public final void log(String textMesaj)
  {
    this.display.printLine(this.state + ": " + textMesaj);
  }

  /**
   * Stops the loop after its current pass; setConnected(false) logs the change and notifies the
   * display.
   */
  public final void shutdown()
  {
    setConnected(false);
    running = false;
  }

  /**
   * Queues a prepared group. Being synchronized, it waits while sendReceipt or sendCommand hold
   * the driver.
   */
  public final synchronized void printReceipt(BonGroup bon)
  {
    queue.addBon(bon);
  }

  /**
   * Polls available() every 100 ms for up to 10 s and returns the last count seen, which may be
   * below limit; callers compare it with what they need.
   */
  private static int waitForBytes(InputStream in, int limit)
    throws IOException
  {
    int count = -1;

    long futureTime = System.currentTimeMillis() + 10000L;

    while (futureTime > System.currentTimeMillis())
    {
      count = in.available();
      if (count >= limit)
        break;
      try 
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException ex)
      {
      } }

    return count;
  }

  /**
   * The flag only appears in the log line; the display is told about a reset either way.
   */
  private void setConnected(boolean tempOk)
  {
    log("SET CONNECTED TO : " + tempOk);
    this.display.onConnectionReset();
  }

  /**
   * Drains bytes left on the input and logs them in hex; returns false only if reading throws.
   */
  protected boolean cleanPipe()
  {
    StringBuilder responseString = new StringBuilder();
    try
    {
      // Each arrival pushes the deadline back, so reading stops only after readTimeout ms without
      // new bytes.
      long futureTime = System.currentTimeMillis() + readTimeout;
      while (futureTime > System.currentTimeMillis())
      {
        int count = input.available();
        if (count > 0)
        {
          futureTime = System.currentTimeMillis() + readTimeout;

          byte[] data = new byte[count];
          int readCount = input.read(data);
          for (int i = 0; i < readCount; i++)
          {
            responseString.append(Integer.toHexString(data[i])).append(" ");
          }
        }
        else
        {
          try 
          {
            Thread.sleep(100L);
          }
          catch (InterruptedException ex)
          {
          }

        }

      }

      log("PipeCleaned [" + responseString.toString() + " ]");
      return true;
    }
    catch (Exception ex)
    {
      log(ex.getMessage());
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Reads four ASCII-hex digits (each byte minus '0', i.e. 48) into one number, four bits per
   * digit. Example: '0','0','3','5' become 0,0,3,5 and give 0x35 = 53. A timeout is returned as a
   * PrinterResponse instead of an Integer.
   */
  private Object readLength(InputStream inputStream, StringBuilder logBuilder)
    throws IOException
  {
    int mustRead = 4;
    int count = waitForBytes(inputStream, mustRead);
    if (mustRead > count)
    {
      log("TIMEOUT READING LENGTH : Expected to read " + mustRead + " but found " + count);
      PrinterResponse timeout = new PrinterResponse();
      timeout.setTimeout(true);
      return timeout;
    }

    byte[] data = new byte[mustRead];
    inputStream.read(data);

    System.arraycopy(data, 0, buffer, bufferPos, mustRead);
    bufferPos += mustRead;

    int responseLength = 0;
    for (int i = 0; i < mustRead; i++)
    {
      int intVal = data[i] - 48;
      logBuilder.append(Integer.toHexString(intVal)).append("=").append(Integer.toHexString(data[i])).append(" ");
      responseLength = (responseLength << 4) + intVal;
    }

    return new Integer(responseLength);
  }

  /**
   * Same decoding as readLength. Example: '0','0','3','0' give 0x30 = 48.
   */
  private Object readCommandCode(InputStream inputStream, StringBuilder logBuilder)
    throws IOException
  {
    int mustRead = 4;
    int count = waitForBytes(inputStream, mustRead);
    if (mustRead > count)
    {
      log("TIMEOUT READING CMD : Expected to read " + mustRead + " but found " + count);
      PrinterResponse timeout = new PrinterResponse();
      timeout.setTimeout(true);
      return timeout;
    }
    byte[] data = new byte[mustRead];
    inputStream.read(data);

    System.arraycopy(data, 0, buffer, bufferPos, mustRead);
    bufferPos += mustRead;

    int responseLength = 0;
    for (int i = 0; i < mustRead; i++)
    {
      int intVal = data[i] - 48;
      logBuilder.append(Integer.toHexString(intVal)).append("=").append(Integer.toHexString(data[i])).append(" ");
      responseLength = (responseLength << 4) + intVal;
    }

    return new Integer(responseLength);
  }

  /**
   * Wraps after 127 back to 1, so 0 is never sent: 126 gives 127, and 127 gives 1.
   */
  private synchronized int nextSequence()
  {
    sequence += 1;
    if (sequence >= 128) sequence = 1;
    return sequence;
  }

  private synchronized int currentSequence()
  {
    return sequence;
  }

  /**
   * Logs the parameters (the frame without its first 4 and last 6 bytes, so getBytes must return
   * at least 10 bytes) and the full frame in hex, then writes and flushes it.
   */
  protected void writeCommand(FiscalCommand prc, int sequence)
    throws IOException
  {
    byte[] data = prc.getBytes(sequence);
    byte[] dataWithoutLen = new byte[data.length - 10];
    System.arraycopy(data, 4, dataWithoutLen, 0, dataWithoutLen.length);
    StringBuilder log = new StringBuilder();
    String paramString = PrinterUtils.bytesToString(dataWithoutLen);
    log.append("(send cmd) >> " + prc.getClass().getSimpleName() + " (parameters send) > " + paramString + " [");

    for (byte b : data) {
      log.append(Integer.toHexString(b)).append(" ");
    }
    log.append("]\n\n");
    log(log.toString());
    output.write(data, 0, data.length);
    output.flush();
  }

  // Frame: 0x01, length, sequence, command code, data, 0x04, 8 status bytes, 0x05, CRC, 0x03.
  // A 0x16 header byte means the device is still working, so the next header byte is awaited.
  protected PrinterResponse readResponse()
    throws IOException, StateChangeException
  {
    // Set when a 0x16 byte arrives; the loop then waits for another header byte and does not log
    // this pass.
    boolean WTF = false;
    PrinterResponse response = null;
    // Every reply is captured from the start of buffer.
    bufferPos = 0;

    do
    {
      StringBuilder logBuilder = new StringBuilder();
      logBuilder.append(" (response) << ");
      int headerByteCount = waitForBytes(input, 1);
      WTF = false;
      if (headerByteCount <= 0)
      {
        log("TIMEOUT FIRST BYTE : Expected to read 1 but found " + headerByteCount);
        response = new PrinterResponse();
        response.setTimeout(true);
      }
      else
      {
        int headerByte = input.read();

        // Header 1 starts a full frame, 21 gives a NAK response, and any other byte leaves
        // response null.
        switch (headerByte)
        {
        case 1:
          buffer[(bufferPos++)] = ((byte)headerByte);
          logBuilder.append(Integer.toHexString(1)).append(" ");

          Object responseLengthObject = readLength(input, logBuilder);
          if ((responseLengthObject instanceof PrinterResponse))
          {
            response = (PrinterResponse)responseLengthObject;
            break;
          }
          Integer responseLengthInteger = (Integer)responseLengthObject;

          int sequence = input.read();
          buffer[(bufferPos++)] = ((byte)sequence);
          // The sequence byte is offset by 32: 37 means sequence 5, which must equal the last
          // number sent, or the pipe is drained.
          int sequenceInt = sequence - 32;
          logBuilder.append(Integer.toHexString(sequenceInt + 32)).append(" ");

          int ourSequence = currentSequence();
          if (sequenceInt != ourSequence)
          {
            log("OUT OF SEQUENCE !!! ( our sequence : " + ourSequence + " ecr sequence : " + sequenceInt + " )");
            throw new StateChangeException(PrinterState.MUST_CLEAN_PIPE);
          }

          Object commandCodeObject = readCommandCode(input, logBuilder);
          if ((commandCodeObject instanceof PrinterResponse))
          {
            response = (PrinterResponse)commandCodeObject;
            break;
          }
          Integer commandCodeInteger = (Integer)commandCodeObject;

          log("REPLY COMMAND CODE : " + commandCodeInteger);

          // Example: a length of 0x35 (53) gives 53 - 32 - 19 = 2 data bytes.
          int dataLength = responseLengthInteger.intValue() - 32 - 19;
          // data is followed by separator (1), status (8), postamble (1) and CRC (4) bytes
          if ((dataLength < 0) || (dataLength > buffer.length - bufferPos - 15))
          {
            log("INVALID LENGTH : " + dataLength);
            throw new StateChangeException(PrinterState.MUST_CLEAN_PIPE);
          }
          int count = waitForBytes(input, dataLength);
          if (count < dataLength)
          {
            log("TIMEOUT PACKAGE BYTES : Expected to read " + dataLength + " but found " + count);
            // A short read here and in the steps below leaves response null, which sendCommand
            // treats as a lost connection.
            new PrinterResponse().setTimeout(true);
            response = null;
          }
          else
          {
            byte[] dataData = new byte[dataLength];
            input.read(dataData);

            System.arraycopy(dataData, 0, buffer, bufferPos, dataLength);
            bufferPos += dataLength;

            for (byte b : dataData) {
              logBuilder.append(Integer.toHexString(b)).append(" ");
            }

            count = waitForBytes(input, 1);
            if (count <= 0)
            {
              log("TIMEOUT SEPARATOR : Expected to read 1 but found " + count);
              new PrinterResponse().setTimeout(true);
              response = null;
            }
            else
            {
              int separator = input.read();
              buffer[(bufferPos++)] = ((byte)separator);
              // A wrong separator, postamble or terminator byte is only logged, and parsing goes
              // on.
              if (separator != 4)
              {
                log("SEPARATOR : Expected to read 4 but found " + separator);
              }

              logBuilder.append(Integer.toHexString(separator)).append(" ");

              count = waitForBytes(input, 8);
              if (count < 8)
              {
                log("TIMEOUT STATUS BYTES : Expected to read 8 but found " + count);
                new PrinterResponse().setTimeout(true);
                response = null;
              }
              else
              {
                byte[] dataStatus = new byte[8];
                input.read(dataStatus, 0, 8);

                System.arraycopy(dataStatus, 0, buffer, bufferPos, 8);
                bufferPos += 8;

                for (int i = 0; i < 8; i++) {
                  logBuilder.append(Integer.toHexString(dataStatus[i]));
                  logBuilder.delete(logBuilder.length() - 8, logBuilder.length() - 2);
                  logBuilder.append(" ");
                }

                count = waitForBytes(input, 1);
                if (count <= 0)
                {
                  log("TIMEOUT POSTAMBLE : Expected to read 1 but found " + count);
                  new PrinterResponse().setTimeout(true);
                  response = null;
                }
                else
                {
                  int postamble = input.read();
                  buffer[(bufferPos++)] = ((byte)postamble);
                  if (postamble != 5) {
                    log("POSTAMBLE : Expected to read 5 but found " + postamble);
                  }
                  logBuilder.append(Integer.toHexString(postamble)).append(" ");
                  count = waitForBytes(input, 4);
                  if (count < 4)
                  {
                    log("TIMEOUT CRC BYTES : Expected to read 4 but found " + count);
                    new PrinterResponse().setTimeout(true);
                    response = null;
                  }
                  else
                  {
                    byte[] crcData = new byte[4];
                    input.read(crcData);

                    System.arraycopy(crcData, 0, buffer, bufferPos, 4);
                    bufferPos += 4;

                    for (int i = 0; i < 4; i++) {
                      logBuilder.append(Integer.toHexString(crcData[i])).append(" ");
                    }
                    count = waitForBytes(input, 1);
                    if (count <= 0)
                    {
                      log("TIMEOUT END SEPARATOR : Expected to read 1 but found " + count);
                      new PrinterResponse().setTimeout(true);
                      response = null;
                    }
                    else
                    {
                      int separatorEnd = input.read();
                      if (separatorEnd != 3) {
                        log("TERMINATOR : Expected to read 3 but found " + separatorEnd);
                      }
                      logBuilder.append(Integer.toHexString(separatorEnd));

                      response = new PrinterResponse(dataData, dataStatus, commandCodeInteger.intValue());

                      byte[] data = new byte[bufferPos + 1];
                      System.arraycopy(buffer, 0, data, 0, data.length);
                      byte[] crc = PrinterUtils.computeCrc(data);

                      // A CRC mismatch is only flagged on the response and is not thrown.
                      if (!PrinterUtils.bytesEqual(crc, crcData))
                      {
                        log("WARNING : CRC ERROR");
                        response.setCrcError(true);
                      }
                    }
                  }
                }
              }
            }
          }
          break;
        case 22:
          WTF = true;
          break;
        case 21:
          logBuilder.append(" NAK ");
          response = new PrinterResponse();
          response.setNakResponse(true);
        }
      }

      logBuilder.append("\n");
      if (!WTF)
      {
        log(logBuilder.toString());
      }
    }
    while (WTF);

    return response;
  }

  /**
   * A receipt counts as failed as soon as sendReceipt or sendCommand has recorded any error on it.
   */
  private static boolean hasErrors(BonGroup bon)
  {
    if (bon.getErrorCount() > 0)
      return true;
    return false;
  }
}
