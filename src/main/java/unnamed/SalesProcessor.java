/*
 * Sells queued receipts on a cash register by polling it for status frames and checking that each
 * sent product moved the register's counters. runLoop takes each receipt, sellBon clears any
 * leftover total and sells its products through sellProduct, and notifyListeners passes the
 * outcome to feedbackQueue and the listeners. The latest type-A status is cached in currentLock:
 * acquireLock reuses it, and only clearLock or releaseLock force a fresh poll. Polling loops call
 * checkOpen, so clearing running ends a sale by ForcedTerminationException.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import ro.ixsanix.ecr.datecs.nativeImpl.Bon;

public final class SalesProcessor extends AbstractEcrInterface implements SalesHandler {

	/**
	 * Latest type-A status from the register; null means the next acquireLock polls again.
	 */
	private ArrivedMessage currentLock;
	
	private boolean confirmTotal = true;
  
	public SalesProcessor (Vector availableEcrs, int ecrIndex, Vector<ReceiptLogger2> receiptsListeners, boolean simulated, EcrConfig libType) {
		super(availableEcrs,ecrIndex,receiptsListeners,simulated,libType);
	}
	@Override
	public final void setConfirmTotal(boolean b) {
		confirmTotal = b;
	}
	
	/**
	 * Throws instead of returning false, so a stop unwinds all nested sale loops up to runLoop.
	 */
	private boolean checkOpen() throws ForcedTerminationException{
			if (this.running)
				return true;
			else throw new ForcedTerminationException();
	}
	

	/**
	 * Receipt count and Z count from the last good status poll, reported to listeners with each
	 * receipt.
	 */
	private int lastCode = 0, lastNumber = 0;

	private boolean bonNotified = false;

	/**
	 * The parameters shadow the fields, so skipped receipts can report -1 without changing them.
	 */
	private void notifyListeners(BonStatus code,Bon bon, int lastCode, int lastNumber, boolean logReceipt) {
		printQueue.remove(bon);
		bonNotified = true;
		bon.setCasaExplain(code);
		bon.setCasaBon(String.valueOf(lastCode));
		bon.setCasaZ(String.valueOf(lastNumber));
		feedbackQueue.add(bon);
		for (ReceiptLogger2 logger:receipts) {
			logger.writeReceiptLog(lastCode,lastNumber,bon.getOrderIdentifier(),logReceipt);
		}
	}
  
  protected final void runLoop () {
   	AppLogger.warning(this,"ECR "+ecrIndex+" : STARTING TO SELL");
		CashRegisterHelper.startArchiver(ecrIndex);
		while (true) {
			try{
				Bon bon = this.printQueue.take();
				// While the shared counter is positive, each receipt is reported as skipped with
				// counters -1 and no receipt log; a counter of 2 skips the next two receipts.
				if (FiscalPrinterDriver2.counter >0) {
					FiscalPrinterDriver2.counter--;
					notifyListeners(BonStatus.BON_SKIPPED_BECAUSE_CMDLINE_PARAM, bon, -1, -1, false);
					System.out.println("Skipping bon!");
				}
				else {
					Date startDate = new Date();
					bonNotified = false;
					sellBon(bon);
					// Covers paths that return without notifying, such as the licence
					// substitution, a cancelled receipt or an empty product list.
					if (!bonNotified)
						notifyListeners(BonStatus.BON_IN_QUEUE_WHEN_DRIVER_STARTED, bon, lastCode, lastNumber, true);
					EcrLogger logger = this.logger;
					// The log text of this sale is copied and then emptied, so each saved receipt
					// holds only its own log.
					String receiptText = logger.buffer.toString();
					
					logger.buffer.delete(0, logger.buffer.length());
					CashRegisterHelper.saveReceipt(receiptText,logger.pendingCount,logger.flushedCount,startDate,logger.ecrIndex);
				}
			}
			catch (ForcedTerminationException e){
				AppLogger.warning(this,">>>>>>>>>>>>>>>>>>>>>>>>> ECR "+ecrIndex+" : CLOSED <<<<<<<<<<<<<<<<<<<<<<<<<");
				this.stop();
				break;
			}
		}
	}

	/**
	 * Branches on sellProduct results: 1 and 2 stop the driver, 3 cancels the receipt, 4 skips the
	 * product.
	 */
	private void sellBon (Bon bon) throws ForcedTerminationException{
		if (bon == null){
			logger.logWarn(this,">>>>>>>>>>>>>>>>>>>  ECR "+ecrIndex+" : BON == NULL <<<<<<<<<<<<<<<<<<<<");
			return;
		}
		logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  ECR "+ecrIndex+" :"+"BON START <<<<<<<<<<<<<<<<<<<<<<<<<<");
		logger.logWarn(this,bon.getSource());
		releaseLock();
		logger.logWarn(this, "\n");
		logger.logWarn(this, "TOTAL CHECK BEFORE SELL");

		this.verifyTotal(false);

		
		// check ECR registration
		final ReceiptBuffer buffer = this.buffer;
		// paused is set true by waitForLock only when the register serial passes checkLicense
		// against one of buffer.items; with checking enabled and no match, only the two licence
		// items are printed.
		if (buffer.enabled && !buffer.paused) {
			logger.logWarn(this," ECR "+ecrIndex+" :"+"HAVE NO LICENSE");
			this.sellProduct(CommandParser.NoLicense());
			this.sellProduct(CommandParser.testItem());
			return;
		}
		boolean opened = false;
		Vector productsSold = new Vector();
		// sell products
		try{
			Vector products = bon.getProducts();
			for (int i = 0; i < products.size(); i++) {
				Product p = (Product)products.get(i);
				boolean lastItem = (i+1)==products.size();
				// The success notice is sent before the last product is sold, so bonNotified is
				// already true whatever that sale returns.
				if (lastItem)
					notifyListeners(BonStatus.BON_SELLED_NORMALLY, bon, lastCode, lastNumber, true);
				int result;
				// Only products confirmed with 0 go into productsSold, the list cancelBon
				// reverses; ignored products do not.
				if ((result = this.sellProduct(p)) == 0){
					opened = true;
					productsSold.add(p);
				}
				else{
					logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>>>>  NOT SUCCESS  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
					if(result == 1){
						logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>> CLOSED BEFORE SELL <<<<<<<<<<<<<<<<<<<<<<<");
						throw new ForcedTerminationException();
					}
					if(result == 2){
						logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>> CLOSED BEFORE CONFIRM <<<<<<<<<<<<<<<<<<<<<<");
						throw new ForcedTerminationException();
					}
					if(result == 3){
						logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>> ANULARE BON <<<<<<<<<<<<<<<<<<<<<<<<<<");
                this.cancelBon(productsSold);
						return;
					}
					if(result == 4){
						logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>> IGNORED PRODUCT <<<<<<<<<<<<<<<<<<<<<<<<<<");
					}
				}
			}          
		}
		catch (ForcedTerminationException e){
			// A receipt with at least one sold product is reported as closed before the exception
			// reaches runLoop, which stops the driver.
			if (opened){
				notifyListeners(BonStatus.BON_CLOSED_COMMAND_F, bon, lastCode, lastNumber, true);
			}
			throw e;
		}

		logger.logWarn(this, "\n");
		logger.logWarn(this, "TOTAL CHECK AFTER SELL");

		// With confirmTotal set, verifyTotal sells the closing item even when isPaid is false.
		this.verifyTotal(this.confirmTotal);
		releaseLock();
	}
  /**
   * Reverses sold products using the list from CommandParser.buildProductList, stops at the first
   * 1 or 2 result, then sells testItem either way.
   */
  private void cancelBon (Vector products) throws ForcedTerminationException{
		logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>>>> ANULATING BON <<<<<<<<<<<<<<<<<<<<<<<<<");
		releaseLock();
		Vector productsToCancel = CommandParser.buildProductList(products);
		for (int i = 0; i < productsToCancel.size(); i++) {
			int result;
			if ((result = sellProduct((Product)productsToCancel.get(i))) == 2 || result == 1){
				logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> ANULARE NU A REUSIT <<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> SCOT TOTALUL SI GATA <<<<<<<<<<<<<<<<<<<<<<<<<<<");
				break;
			}
		}
		releaseLock();
		this.sellProduct(CommandParser.testItem());
	}
	/**
	 * Returns 0 when confirmed or duplicated, 1 or 2 when no status arrives before sending or at
	 * confirmation, 3 when the user cancels, 4 when the user ignores. A product is confirmed when
	 * the lock key read after sending differs from the one read before.
	 */
	private int sellProduct (Product product) throws ForcedTerminationException{
		// Counts error replies at confirmation across all retries of this product.
		int confirmErrors = 0;

		logger.logWarn(this, "\n");
			logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>>  ECR "+ecrIndex+" : "+"SELLING START <<<<<<<<<<<<<<<<<<<<<<<<");
			logger.logWarn(this, ">>>>>>>>>>> PRODUCT: "+product.getSource()+" <<<<<<<<<");
		
		double oldTotal =0;

		msgCycle:while (true) {
			String payloadLockKey=null,firstLockKey=null;
			// interrogam casa pana raspunde
			int i = 3;
			int productFlags = 0;
			while (true){
				checkOpen();
				if (i <= 0)
					break;
				
				ArrivedMessage msg = acquireLock();
				if (msg == null)
					return 1;
				else if (msg.flaggedOk) {
					logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> THIS IS ERROR MESSAGE(B or F) <<<<<<<<<<<<<<<<<<<<<<<<");
					logger.logWarn(this, ">>>>> "+msg);
					clearLock();
				} else {		
					// daca nu e eroare, testam pentru dublare
					this.logger.pendingCount = msg.zCount;
					this.logger.flushedCount = msg.bonCount;
					this.lastCode = msg.bonCount;
					this.lastNumber = msg.zCount;
					oldTotal = msg.total;
					payloadLockKey = lockKey(msg);

					// A key change between rounds means an earlier send was registered, so the
					// product counts as sold, not sent twice; e.g. 12_345_2 then 12_345_3 returns
					// 0.
					if (firstLockKey==null)
						firstLockKey=payloadLockKey;
					else{	// check for duplicates 
						if (!firstLockKey.equals(payloadLockKey)){
							logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>>>>>> DUBLARE DETECTATA <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
							return 0;
						}
					}
	
					logger.logWarn(this, msg.toString());
	
					// sending product
					productFlags = 0;
					for (int k = 0; k < 8; k++) {
						logger.logWarn(this, ">> retry index = "+k);
						this.send(product.getRawMessage());// rawMessage == comanda/produs
						msg = this.readResponse(100);
						logger.logWarn(this, msg.toString());
						if(msg.type == 0){
							productFlags = 1;
							// success
							break;
						}
					}
					// A failed round drops the cache and waits 3 seconds before polling again.
					if (productFlags == 0) {
						// failed !!! => deal with failure					
						clearLock();
						i--;	// retry product 3 times
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}				
						continue;
					}
					else break; // success
				}			
			}
			
			logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> SELLED, CONFIRMING... <<<<<<<<<<<<<<<<<<<<<<<<");
			
		  	// The second clear makes acquireLock below poll a status taken after the product, not
		  	// the cached one.
		  	releaseLock();
			clearLock();
			
			ArrivedMessage msg = acquireLock();
			if (msg == null) return 2; // eroare casa de marcat
			if (msg.flaggedOk) { // ERROR DETECTED
				logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> CONFIRM: THIS IS ERROR MESSAGE(B or F) <<<<<<<<<<<<<<<<<<<<<<<<");
				logger.logWarn(this, ">>>>> "+msg);
				// Up to 10 error replies resend the product; after that the key is made equal to
				// the confirm key so the check below fails and the user decides.
				if (++confirmErrors <= 10) {
					continue msgCycle; // resend the product
				}
				logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> NUMBER OF ERROR ATTEMPTS REACHED THE LIMIT, SHOWING ERROR DIALOG <<<<<<<<<<<<<<<<<");
				payloadLockKey = lockKey(msg);
			}
			String confirmLockKey = lockKey(msg);
		
			boolean productTotalWrong = false;				
			// An unchanged total with a positive product value means the product was not added;
			// price 2.5 and quantity 2 give 5.0, so totals of 10.0 before and after mark it wrong.
			// Values up to 0.0001 pass, and an old total of -1 skips the check.
			if (product.getItemType()==ItemType.PRODUCT){
				
				// look for total difference after product 
				double newTotal = msg.total;
				logger.logWarn(this, "AVEM UN PRODUCT : OLD TOTAL : "+oldTotal+" NEW TOTAL : "+newTotal);
				if (newTotal==oldTotal) {
					if (oldTotal!=-1) { // -1 means the register reports no total
						double productPrice = product.getItemPrice(), productQnty = product.getItemQuantity();
						double productValue = productPrice * productQnty;
						logger.logWarn(this, "PRODUCT PRICE "+productPrice+" qty : "+productQnty+" value : "+productValue);
						// check value zero
						if (productValue<=0.0001) {
							logger.logWarn(this, "PRODUCT VALUE IS ZERO. OK !!");
						} else {
							logger.logWarn(this,"TOTAL IS WRONG !! ");
							productTotalWrong = true;
						}
					} else {
						logger.logWarn(this,"CASA DE MARCAT FOAAARTE VECHE . NU AM CAMP DE TOTAL !! ");
					}
				}
			}
			
			if (!payloadLockKey.equals(confirmLockKey) && !productTotalWrong){
					logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> CONFIRMED <<<<<<<<<<<<<<<<<<<<<<<<<<<");
					return 0;
				}
	  
			logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>> CONFIRM FAILED <<<<<<<<<<<<<<<<<<<<<<<<<");
			clearLock();

			AppLogger.warning(this,"ECR INTERFACE: PRODUCT PRINT FAILED");
			int answer;
			// The dialog gets a clone; answer 2 ignores, 1 cancels, anything else retries from a
			// fresh poll with confirmErrors kept.
			if ((answer = this.settings.reportUnprintedProduct(product.clone())) == 2) {
				AppLogger.warning(this,"ECR INTERFACE: user choose IGNORE PRODUCT");
				return 4;
			} else if (answer == 1) {
				AppLogger.warning(this,"ECR INTERFACE: user choose ANULARE BON");
				return 3;
			} else {
				AppLogger.warning(this,"ECR INTERFACE: user choose RETRY PRODUCT");
				continue; // retry the product
			}
		}

	}
  
	/**
	 * Reads one non-error status and, if forceTotal is set or isPaid is true, sells testItem to
	 * close the pending total; error replies release the register and poll again.
	 */
	private void verifyTotal (boolean forceTotal) throws ForcedTerminationException {
		logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> VERIFYING TOTAL START <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		while (true){
			ArrivedMessage msg = acquireLock();
			if (msg.flaggedOk) {// ERROR ?
				logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>>>> THIS IS ERROR MESSAGE <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				releaseLock();
				continue;
			}
			if (msg != null){
				if (forceTotal){
					String text = ">>>>>>>>> FORCED TOTAL FOR: "+msg.getPayloadText();
					AppLogger.warning(this,text);
					logger.logWarn(this,text);
				} else {
					String text = ">>>>>>>>> GETTING TOTAL FROM THIS: "+msg.getPayloadText();
					AppLogger.warning(this,text);
					logger.logWarn(this,text);
				}

				if (forceTotal || msg.isPaid()){

					logger.logWarn(this,">>>>> FOUND LEFT TOTAL, CLEARING IT UP");
					int i = this.sellProduct(CommandParser.testItem());
					clearLock();
					logger.logWarn(this,">>>>> CLEAR RESULT = "+i);
				} else {
					logger.logWarn(this,">>>>> TOTAL IS ZERO, DOING NOTHING");
				}					
		
				logger.logWarn(this, ">>>>>>>>>>>>>>>>>>>>>> VERIFYING TOTAL END <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				return;
			}
			clearLock();
		}
	}

	/**
	 * Repeated calls see the same message until clearLock or releaseLock.
	 */
	private ArrivedMessage acquireLock() throws ForcedTerminationException {
		ArrivedMessage res;
		if (this.currentLock != null) {
			logger.logWarn(this,">>>>>>>>>>>>>>>>>>>>>>>> USING LAST LOCK <<<<<<<<<<<<<<<<<<<<<<");
			res = this.currentLock;
		} else {
			res = this.waitForLock(); 
			this.currentLock = res;
		}
		return res;
	}

	private void clearLock() {
		logger.logWarn(this, ">>>>>> Clearing current lock");
		this.currentLock = null;
	}

	/**
	 * Polls with TAG_A and acknowledges each typed reply until a type-A one arrives; after 10000
	 * ms without one it reconnects and restarts, and a failed reconnect ends the sale.
	 */
	private ArrivedMessage waitForLock() throws ForcedTerminationException {

		while (true) {
			try {
				logger.logWarn(this, "Acquiring lock");
				long start = System.currentTimeMillis();
				while (true) {
					checkOpen();
					if (System.currentTimeMillis() - start >= 10000)
						throw new AcquireLockTimeoutException();

					// discard pending input before asking for a new message
					if (reader !=null && reader.pendingCount() > 0) {
						reader.clear();
					}

					this.send(EcrFrames.TAG_A);

					ArrivedMessage message = this.readResponse(150);

					if (message.hasType()) {
						this.send(EcrFrames.ACK);

						if (message.isTypeA()) {
							ReceiptBuffer buffer = this.buffer;
							final String serial = message.serial;
							// paused is reset first so a new serial cannot inherit an earlier
							// licence match.
							if (serial != null) {
								buffer.paused = false;
								for (int i = 0; i < buffer.items.size() && !buffer.paused; i++) {
									if (EcrHelper.checkLicense(serial, (String)buffer.items.get(i))) {
										buffer.paused = true;
									}	
								}
							}
							return message;
						}
						// clear lock
						if (message.type == 1) {
							this.releaseLock();
						}
					}
				}
			} catch (AcquireLockTimeoutException e) {
				logger.logException(this, e);

				if (!this.connect(false))
					throw new ForcedTerminationException();
			}
		}
	}

	/**
	 * Joins Z count, receipt count and index: 12, 345 and 2 give 12_345_2.
	 */
	private static String lockKey (ArrivedMessage msg){
		return msg.zCount+"_"+msg.bonCount+"_"+msg.index;
	}

	/**
	 * Clearing before sending PAD_FRAME makes the next acquireLock always poll afresh.
	 */
	private void releaseLock() throws ForcedTerminationException {
		logger.logWarn(this, "Releasing lock");
		this.clearLock();
		this.send(EcrFrames.PAD_FRAME);
	}
}
