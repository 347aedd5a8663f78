/*
 * Drives a fiscal printer over a serial link. printReceipt dispatches fiscal receipts, non-fiscal
 * text lists and report requests, and each step sends framed requests through exchange, which
 * stamps one sequence number and resends until a packed reply arrives. sendWithStatusHandling
 * wraps exchange with the printer's status flags: it asks the user on general errors, paper end
 * and failed item checks, and may cancel the receipt and throw. Before a receipt is opened, any
 * fiscal or non-fiscal receipt the printer reports as open is closed first. printedCount is shared
 * between printItems, which resets it, and the per-item verification.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Vector;

import purejavacomm.SerialPort;

/**
 * Serial port driver for Mercury fiscal printers.
 */
public final class MercuryEcrDriver extends SalesEcrConnection {	
	/**
	 * Returned by getAvailablePorts, fastest first.
	 */
	private static final Integer[] baudRates = new Integer[] { 
		38400, 19200, 9600, 4800, 2400, 1200	
	};
	
	/**
	 * Supplies the sequence byte; stampSequence sets one per request, and every resend of that
	 * request reuses it.
	 */
	private SequenceCounter sequence;
	/**
	 * Passed to OpenFiscalReceiptCommand2 when a fiscal receipt is opened.
	 */
	private int printerId;
	/**
	 * Number of sale items in the current receipt confirmed by the printer's item count;
	 * printItems resets it.
	 */
	private int printedCount;
	
	public boolean checkLicense;
	public String license;
	/**
	 * When true, every SaleCommand is followed by a receipt-status query that compares the
	 * printer's item count with printedCount.
	 */
	public boolean verifyItems;
	
	public MercuryEcrDriver(Vector portInfo) {
		this("0", portInfo);
	}
	
	/**
	 * All per-printer files live under driver/mercury<model>/, with model "0" from the public
	 * constructor; construction also starts a thread archiving that folder's logs directory.
	 */
	private MercuryEcrDriver(String model, Vector portInfo) {
		super("driver" + File.separator + "mercury" + model + File.separator);
		printerId = 0x01;		
		checkLicense = true;
		verifyItems = true;
		ports = portInfo;
		printer = new ReceiptLogger("driver" + File.separator + "mercury" + model + File.separator);
		sequence = new SequenceCounter("driver" + File.separator + "mercury" + model + File.separator);
		errorReporter = new PrintErrorPrompt();		
		
		Thread archivingThread = new Thread(new LogZipper("driver" + File.separator + "mercury" + model + File.separator + "logs"));
		archivingThread.setName("MercuryEcrLogsArchivator");
		archivingThread.start();
	}
	
	private void stampSequence(EcrRequest req) {
		req.setSeq(sequence.next());
	}
	
	@Override
	public final Integer[] getAvailablePorts() {		
		return baudRates;
	}

	@Override
	public final SerialReader createReader(SerialPort port, InputStream in) {
		PacketReader r = new PacketReader(in, port);
		r.logger = printer;
		return r;
	}

	@Override
	public final PortWriter createWriter(SerialPort port, OutputStream out) {	
		CommandWriter w = new CommandWriter(out);
		w.listener = printer;
		return w;
	}

	/**
	 * Sends one status request up to four times with a 1000 ms wait each. The device counts as
	 * detected only if a packed reply arrives; any exception leaves it undetected.
	 */
	@Override
	public final boolean handshake(SerialReader reader, PortWriter writer) {		
		Response2 response = null;
		boolean detected = false;
		AppLogger.warning(this, "\n\ndetectDevice");
		
		try {	
			EcrRequest req = new RequestFiscalReceiptStatusCommand();			
			stampSequence(req);	
				
			for (int i = 0; i < 4; i++) {					
				writer.write(req.buildRawMessage());
				if ((response = (Response2) reader.readResponse(1000)) != null) {
					break;
				}
			} 
			
			if (response != null) {				
				if (response.isPacked()) {
					detected = true;	
				}
			}								
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AppLogger.warning(this, "detected = " + detected);
		return detected;
	}
	
	/**
	 * Stamps the sequence once, then sends up to ten times with 1000 ms waits, stopping at the
	 * first packed reply. Otherwise it returns the last reply, which may be null or unpacked, so
	 * callers check it.
	 */
	private Response2 exchange(EcrRequest req) throws ForcedTerminationException {		
		Response2 response = null;
				
		stampSequence(req);
		for (int i = 0; i < 10; i++) {			
			printLine("\nREQUEST: " + req);			
			write(req.buildRawMessage());				
			
			if ((response = (Response2) read(1000)) != null) {
				if (response.isPacked()) {	
					break;
				}
			}			
		}
		return response;
	}

	// sends the request, asking the user what to do on printer errors and on paper end
	private Response2 sendWithStatusHandling(EcrRequest req) throws ForcedTerminationException {
		// Set on paper end. Once the user reports new paper, the next good reply makes this method
		// cancel the receipt and throw ForcedTerminationException2.
		boolean tryAgain = false;
		boolean forcedRealTermination = false;		
				 		
		do {  
			Response2 response = exchange(req);			
			tryAgain = false;
			
			if (response != null) {		
				if (response.isPacked()) {
					EnumSet errors2 = response.getStatus();
					if (!errors2.contains(ErrorCode.PAPER_END)) {						
						if (errors2.contains(ErrorCode.GENERAL_ERROR)) {
							// Cancel sends a CancelReceiptCommand through this same method and
							// aborts with EcrException. Try again resends via continue, which
							// reaches the loop condition with tryAgain false, so reconnect is
							// skipped. Ignore falls through to return the reply.
							int userDecision = PrintErrorPrompt.askUserAction();
							
							if (userDecision == PrintErrorPrompt.CANCEL_PRINTING) {
								sendWithStatusHandling(new CancelReceiptCommand());
								throw new EcrException();								
							} else if (userDecision != PrintErrorPrompt.IGNORE) {
								continue;
							}
						} else if (verifyItems && req instanceof SaleCommand) {
							printLine("\n>>>>>>> VERIFYING each item");							
							EcrRequest status = new RequestFiscalReceiptStatusCommand();							
							Response2 statusResponse = exchange(status);	
							
							if (statusResponse != null) { 
								if (statusResponse.isResponseToRequest(status)) {	
									int itemsOnBon = ((FiscalReceiptStatusResponse)statusResponse).getNumberOfItems();
									if (itemsOnBon > printedCount) {
										printedCount++;
										printLine(">>>>>>> verification SUCSESSFULL");
									} else {
										printLine(">>>>>>> verification FAILED, asking user what to do");
										int userDecision = PrintErrorPrompt.askUserAction();									
										if (userDecision == PrintErrorPrompt.CANCEL_PRINTING) {
											sendWithStatusHandling(new CancelReceiptCommand());
											throw new EcrException();
										} else if (userDecision != PrintErrorPrompt.IGNORE) {
											continue;
										}
									}
								}
							}
						}
						
						// paper was changed during this request: cancel the receipt and stop
						if (forcedRealTermination) {
							sendWithStatusHandling(new CancelReceiptCommand());
							throw new ForcedTerminationException2();
						}
						return response;
					} else {
						// The user is asked to change paper. Rejecting throws
						// ForcedTerminationException; otherwise the loop repeats and resends the
						// request.
						forcedRealTermination = true;
						
						String textMsg1 = "<html><font color=red size=5>Hartie s-a terminat! Schimbati hartie!</font>";
						String oka = "Am schimbat hartie";
						String reject = "Nu mai am hartie (se inchide driver)";
						String userChoice = EcrHelper.showChoiceDialog(AppWindow.mainFrame,
								textMsg1, "Atentie", 
								new String[] {oka, reject});
						boolean mustReturn;
						// A closed dialog (null) counts as paper changed.
						if (userChoice != null && userChoice.equals(reject)) {
							mustReturn = true;
						} else {
							mustReturn = false;
						}
						
						if (mustReturn) {
							throw new ForcedTerminationException();
						}
					}
				} else { 
					 // An unpacked reply is treated like no reply.
					 tryAgain = true;
				}
			} else {
				tryAgain = true;
			}
			
		} while (!tryAgain || !reconnect()); 
		
		// Reached only through the loop condition: a missing or unpacked reply sets tryAgain, so
		// reconnect() is called, and the request is resent while it returns false. A true result
		// ends here.
		throw new ForcedTerminationException();
	}
	
	/**
	 * Clears input and sends ClosingNonFiscalReceiptCommand directly through exchange, ignoring
	 * the reply. It is used when a non-fiscal receipt is found open and at the end of printSales.
	 */
	private void startNonFiscalReceipt() throws ForcedTerminationException {
		reader.clearInput();
		exchange(new ClosingNonFiscalReceiptCommand());
	}
	
	/**
	 * A null status reply ends the loop, and a mismatched one clears input and asks again. A
	 * matching reply on an open receipt pays if needed, then closes, and repeats if the close
	 * reply still flags an open fiscal receipt.
	 */
	private void finishOpenReceipt() throws ForcedTerminationException {			

		while (true) {
			reader.clearInput();		
			EcrRequest rs = new RequestFiscalReceiptStatusCommand();
			Response2 response = sendWithStatusHandling(rs);
			if (response == null) {
				return;
			}
			if (response.isResponseToRequest(rs)) {							
				FiscalReceiptStatusResponse resp = (FiscalReceiptStatusResponse) response; 
				if (resp.isReceiptOpened()) {			
					double total = resp.getTotal();
					double paied = resp.getPaid();
					// For example, a total of 12.50 with 10.00 paid gets a PaymentCommand, and
					// 12.50 fully paid skips it; a zero total always gets one.
					if (total == 0 || total > paied) {		
						 sendWithStatusHandling(new PaymentCommand());
					}		
										
					response = sendWithStatusHandling(new ClosingFiscalReceiptCommand());	
					
					if (response != null) {		
						EnumSet errors = response.getStatus();					
						if (errors.contains(ErrorCode.OPEN_FISCAL_RECEIPT)) {
							reader.clearInput();
							continue;
						} 
					}
				}
				return;				 
			} 
			reader.clearInput();
		}			
	}
	
	@Override
	public final String getThreadName() {
		return "Mercury Ecr Printing Thread";
	}
	
	/**
	 * Discards earlier log lines and checks the license (when checkLicense is set) before anything
	 * is sent. The finally block writes the receipt log even when printing throws.
	 */
	@Override
	public final void printReceipt(OrderItem salesList)	throws ForcedTerminationException {			
		Date date = new Date();
		try { 
			printer.flush(); 									
			printLine("\n\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			printLine(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> NEW BON start <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + salesList);			
			
			if (checkLicense && !LicenseVerifier.verify(license)) {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "Mercury driver has no license!", UiMessages.error);
				return;
			}		
			if (salesList == null) {			
				return;
			}
			
			// A ForcedTerminationException2 from a paper change gets one more attempt. That
			// attempt finds isPrinting already true, so printSalesAndComments first cleans up the
			// receipt the printer still has open.
			if (salesList instanceof FiscalReceipt) {
				try {
					printSalesAndComments((FiscalReceipt)salesList);
				} catch (ForcedTerminationException2 exceptionRaised) { 
					// try again one more time
					printSalesAndComments((FiscalReceipt)salesList);
				}
			} else if (salesList instanceof SaleList) {	
				printSales((SaleList)salesList);								
			} else if (salesList instanceof ReportRequest) {
				// The report request leaves the persistent list before the report is sent.
				persistentList.remove(salesList);
				sendWithStatusHandling(new DailyReportCommand2(((ReportRequest)salesList).getType()));
			} else {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "Selling " + salesList.getClass() + " is not Implemented", "Error");
			}
		} finally {						
			((ReceiptLogger)printer).flush(date);	
		} 
		printLine(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> NEW BON stop <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");	
	}
		
	/**
	 * Does nothing for an empty list; every element must be a NonFiscalTextCommand.
	 */
	private void printSales(SaleList sales) throws ForcedTerminationException {
		Vector v = sales.getSales();
		if (v.size() <= 0) {
			return;
		}
		
		reader.clearInput();
		while (true) {						
			EcrRequest ofr = new OpenNonFiscalReceiptCommand();
			Response2 response = exchange(ofr);	
			if (response != null && response.isResponseToRequest(ofr)) {
				EnumSet errors = response.getStatus();
				// Both flags together mean the open was refused. An open fiscal receipt is
				// finished, an open non-fiscal one is closed, and the open is retried; any other
				// refusal throws.
				if (errors.contains(ErrorCode.GENERAL_ERROR) && errors.contains(ErrorCode.COMMAND_EXECUTION_IS_NOT_PERMITTED)) {	
					if (errors.contains(ErrorCode.OPEN_FISCAL_RECEIPT)) {
						finishOpenReceipt();																						
						continue;
	
					} else if (errors.contains(ErrorCode.OPEN_NON_FISCAL_RECEIPT)) {
						startNonFiscalReceipt();						
						continue;
						
					} else {
						throw new RuntimeException();
					}
				}
				
				// The printer's receipt id names the log file written by printReceipt.
				OpenNonFiscalReceiptResponse respRealNumber = (OpenNonFiscalReceiptResponse) response;
				((ReceiptLogger)printer).setReceiptId(respRealNumber.getId());
			} else {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "Deschiderea bonului fiscal nu a reusit!", UiMessages.error);
				break;
			}
			break;
		}
				
		for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
			NonFiscalTextCommand request = (NonFiscalTextCommand)en.nextElement();
			
			Response2 response = sendWithStatusHandling(request);
			if (response == null) {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "Cant print text", "Error");
			}			
		}
		
		// Closes the non-fiscal receipt after the last line.
		startNonFiscalReceipt();
	}		
	
	/**
	 * Sends items, subtotals and payments in that order; finishOpenReceipt then pays if still
	 * needed and closes the receipt.
	 */
	private void printSalesAndComments(FiscalReceipt salesList) throws ForcedTerminationException {
		Vector salesAndCommentsRaw = salesList.getSalesAndComments();			
		Vector finalsumms = salesList.getPayments();
        Vector others = salesList.getSubtotals();
				
		if (salesAndCommentsRaw.size() == 0) {
			return;
		}		

		// A receipt already marked printing was interrupted before. Depending on the printer's
		// state, the open receipt is cancelled if it has items, or else closed as fiscal or
		// non-fiscal, so this attempt starts fresh.
		if (salesList.isPrinting()) {  
			EcrRequest request =  new RequestFiscalReceiptStatusCommand();		
			Response2 respf = sendWithStatusHandling(request);
			if (respf != null && respf.isResponseToRequest(request)) {			
				FiscalReceiptStatusResponse r = (FiscalReceiptStatusResponse) respf;
				r.getTotal();
				r.getPaid();
				if (r.isReceiptOpened()) {
					if (r.getNumberOfItems() > 0) {
						exchange(new CancelReceiptCommand());	
					} else if (r.getStatus().contains(ErrorCode.OPEN_FISCAL_RECEIPT)) {
						exchange(new ClosingFiscalReceiptCommand());
					} else if (r.getStatus().contains(ErrorCode.OPEN_NON_FISCAL_RECEIPT)) {
						exchange(new ClosingNonFiscalReceiptCommand());
					} 
				}
			}			
		} else {
			// Marks and saves the receipt as printing before anything is sent; the branch above
			// checks this flag.
			salesList.setPrinting(true);
			persistentList.save();
		}
				
		while (true) {
			reader.clearInput();
			EcrRequest ofr = new OpenFiscalReceiptCommand2(printerId, 0);
			Response2 resp = exchange(ofr);					
			
			// A NAK resends the open request.
			if (resp != null && resp.isNak()) {
				 continue;
			} else if (resp != null && resp.isResponseToRequest(ofr)) {
				EnumSet errors = resp.getStatus();
				if (errors.contains(ErrorCode.GENERAL_ERROR) && errors.contains(ErrorCode.COMMAND_EXECUTION_IS_NOT_PERMITTED)) {	
					
					if (errors.contains(ErrorCode.OPEN_FISCAL_RECEIPT)) {						
						finishOpenReceipt();
						continue;
	
					} else if (errors.contains(ErrorCode.OPEN_NON_FISCAL_RECEIPT)) {
						startNonFiscalReceipt();						
						continue;
						
					} else {
						throw new RuntimeException();
					}
				}
				
				OpenFiscalReceiptResponse resp1 = (OpenFiscalReceiptResponse) resp;
				((ReceiptLogger)printer).setReceiptId(resp1.getId());				
			} else {
				break;
			}			
			break;
		}
					
		printItems(salesAndCommentsRaw);		
		printSubtotals(others);					
		printPayments(finalsumms);			
		finishOpenReceipt();		
	}
			
	/**
	 * Resets printedCount so verification counts from zero for this receipt.
	 */
	private void printItems(Vector request) throws ForcedTerminationException {
		printedCount = 0;
		for (int i = 0; i < request.size(); i++) {
			EcrRequest command = (EcrRequest)request.get(i);			
			if (command instanceof SaleCommand) {
				 
				Response2 response = sendWithStatusHandling(command);
				
				if (response == null) {
					EcrHelper.showErrorMessage(AppWindow.mainFrame, "Cant print text", "Error");
				}
			} else {
				if (sendWithStatusHandling(command) == null) {
					EcrHelper.showErrorMessage(AppWindow.mainFrame, "Cant print text", "Error");
				}
			}
		} 		
	}	
	
	private void printSubtotals(Vector request) throws ForcedTerminationException {
		for (int i = 0; i < request.size(); i++) {	
			if (sendWithStatusHandling((EcrRequest)request.get(i)) == null) {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "Cant print text", "Error");
			}
		} 
	}	
	
	/**
	 * Each element must be a PaymentCommand.
	 */
	private void printPayments(Vector request) throws ForcedTerminationException {
		for (int i = 0; i < request.size(); i++) {			
			sendWithStatusHandling((PaymentCommand)request.get(i));
		} 
	}	
}
