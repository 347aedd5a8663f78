/*
 * Base for a device interface: the constructor builds a logger, a settings helper and two queues
 * keyed by ecrIndex, plus a ReceiptBuffer over the given items. reset starts one PrintingThread,
 * which calls connect(true) and then the subclass's runLoop. connect polls PortDetector until a
 * port is found, the user picks ignore, or stop clears running; send and readResponse call it
 * again after I/O failures. addPayment parses receipt text, queues it as one Bon on printQueue and
 * returns a computed total.
 */
package unnamed;

import java.util.LinkedList;
import java.util.Vector;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;

public abstract class AbstractEcrInterface extends UiMessages {
   protected EcrHelper settings;
   protected ReceiptBuffer buffer;
   private PortConnection connection;
   private ChannelWriter frameSender;
   EcrReader reader;
   protected EcrLogger logger;
   protected FeedbackStore printQueue;
   protected FeedbackStore feedbackQueue;
   /**
    * Starts true; stop clears it and reset only acts while it is true, so a stopped instance
    * cannot be restarted.
    */
   boolean running = true;
   /**
    * Set once by reset and never cleared, so at most one printing thread is started per instance.
    */
   private boolean started = false;
   private Vector portList;
   protected int ecrIndex = 0;
   Vector<ReceiptLogger2> receipts;
   private boolean flag;
   private EcrConfig config;

   public AbstractEcrInterface(Vector items, int ecrIndex, Vector<ReceiptLogger2> receipts, boolean flag, EcrConfig config) {
      this.ecrIndex = ecrIndex;
      this.receipts = receipts;
      this.flag = flag;
      this.config = config;
      this.logger = new EcrLogger(ecrIndex);
      new CommandParser();
      this.settings = new EcrHelper(ecrIndex);
      this.printQueue = new FeedbackStore(ecrIndex);
      // Index 0 uses the bare name; index 2 gives _ecr_persistent_feedback_list_2.
      this.feedbackQueue = new FeedbackStore("_ecr_persistent_feedback_list_" + (ecrIndex == 0?"":Integer.valueOf(ecrIndex)));
      this.buffer = new ReceiptBuffer(items);
   }

   public final void addListener(ReceiptLogger2 listener) {
      this.receipts.add(listener);
   }

   /**
    * Returns the same vector passed to the constructor and extended by addListener, not a copy.
    */
   public final Vector<ReceiptLogger2> getListeners() {
      return this.receipts;
   }

   public final void setEnabled(boolean enabled) {
      this.settings.dialogsEnabled = enabled;
   }

   public final void reset() {
      // Unlocked pre-check, then a re-check under the lock, so concurrent calls start only one
      // thread.
      if(!this.started && this.running) {
         synchronized(this) {
            if(!this.running || this.started) {
               return;
            }

            this.started = true;
            this.running = true;
            Thread thread;
            (thread = new PrintingThread(this)).setName("Ecr Printing Thread");
            thread.start();
         }
      }

   }

   /**
    * Synchronized like connect's detection block, so a stop cannot land between finding a port and
    * storing it.
    */
   public final synchronized void stop() {
      AppLogger.warning(this, ">>>>>>>>>>>>>> STOPING ECR <<<<<<<<<<<<");
      this.running = false;
      if(this.connection != null) {
         this.connection.close();
      }

   }

   protected abstract void runLoop();

   // Keeps trying to find the device until it is found, the user chooses to ignore, or the interface is stopped
   protected final boolean connect(boolean firstAttempt) {
      if(this.connection != null) {
         this.connection.close();
      }

      int choice;
      // On reconnect the user is asked once before polling; any non-zero answer means ignore and
      // stops the interface.
      if(!firstAttempt) {
         AppLogger.info(this, "ECR INTERFACE: ecrRemoved()");
         if(this.settings.reportDisconnected() != 0) {
            AppLogger.info(this, "ECR INTERFACE: user choose IGNORE");
            this.stop();
            return false;
         }

         AppLogger.info(this, "ECR INTERFACE: user choose RETRY");
      }

      while(this.running) {
         PortConnection found;
         // running is re-checked under the lock so a stop that took the lock first ends the
         // search.
         synchronized(this) {
            if(!this.running) {
               return false;
            }

            if((found = PortDetector.detect(this.ecrIndex, this.portList, this.flag, this.config)) != null) {
               this.connection = found;
               this.frameSender = this.connection.writer;
               this.reader = this.connection.reader;
               PortConnection current = this.connection;
               EcrLogger currentLogger = this.logger;
               if(current.writer != null) {
                  current.writer.listener = currentLogger;
               }

               if(current.reader != null) {
                  current.reader.errorListener = currentLogger;
               }
               // Failures getting the driver instance are only logged and never fail the
               // connection: a NullPointerException against the settings object, anything else
               // against this.
               try {
                  EcrHelper helper = this.settings;
                  try {
                     FiscalPrinterDriver2.getInstance();
                  } catch (NullPointerException e) {
                     AppLogger.logException(helper, e);
                  }
               } catch (Exception e) {
                  AppLogger.logException(this, e);
               }
               return true;
            }
         }

         // Waits 500 ms between attempts; found is always null past this point, since success
         // returned inside the lock.
         CashRegisterHelper.sleepMillis(500);
         if(!this.running) {
            return false;
         }

         if(found == null) {
            AppLogger.info(this, "ECR INTERFACE: ecrRemoved()");
            // First-time failures use the missing-device prompt, later ones the disconnected
            // prompt; 0 means retry and the loop polls again.
            if((choice = firstAttempt?this.settings.reportMissingDevice():this.settings.reportDisconnected()) != 0) {
               AppLogger.info(this, "ECR INTERFACE: user choose IGNORE");
               this.stop();
               return false;
            }

            if(choice == 0) {
               AppLogger.info(this, "ECR INTERFACE: user choose RETRY");
            }
         }
      }

      return false;
   }

   /**
    * Invalid text returns 0.0 and queues nothing. PRODUCT lines add price × quantity; ADAOS and
    * DISCOUNT raise or lower the running total by their percent of it, so order matters: 2 × 10
    * gives 20, then a 10% DISCOUNT gives 18. Other item types go into the Bon without changing the
    * total.
    */
   public final double addPayment(String text, int unused, String extra) {
      this.logger.logDebug(this, (new StringBuilder("requesting sell:\n")).append(text).toString());
      Vector lines;
      if(ReceiptLineParser.validateReceiptLines(lines = CashRegisterHelper.splitLines(text))) {
         LinkedList parsed = new LinkedList();
         double total = 0.0D;

         for(String line : (Vector<String>)lines) {
            Product item;
            if((item = CommandParser.parseItem(line, 0, 0, (java.util.Map<Integer,Integer>)null)) != null) {
               if(item.getItemType().equals(ItemType.PRODUCT)) {
                  total += item.getItemPrice() * item.getItemQuantity();
               } else if(item.getItemType().equals(ItemType.ADAOS)) {
                  total += item.getPercent() / 100.0D * total;
               } else if(item.getItemType().equals(ItemType.DISCOUNT)) {
                  total -= item.getPercent() / 100.0D * total;
               }
               parsed.add(item);
            }
         }

         if(parsed.size() > 0) {
            Bon bon;
            (bon = new Bon(parsed, -1, extra)).setSource(text);
            this.printQueue.add(bon);
         }

         return total;
      } else {
         return 0.0D;
      }
   }

   /**
    * A failed write triggers a reconnect without writing the data again; if reconnecting gives up,
    * ForcedTerminationException is thrown.
    */
   protected final void send(byte[] data) throws ForcedTerminationException {
      if(!this.frameSender.write(data) && !this.connect(false)) {
         throw new ForcedTerminationException();
      }
   }

   /**
    * Any exception from receive triggers a reconnect; after a successful one, null is returned, so
    * callers must handle a null message.
    */
   protected final ArrivedMessage readResponse(int timeout) throws ForcedTerminationException {
      ArrivedMessage message = null;

      try {
         message = this.reader.receive(timeout);
      } catch (Exception e) {
         if(!this.connect(false)) {
            throw new ForcedTerminationException();
         }
      }

      return message;
   }

   /**
    * PortDetector receives this list on each attempt; set it before reset for the first search to
    * use it.
    */
   public final void setItems(Vector portList) {
      this.portList = portList;
   }
}
