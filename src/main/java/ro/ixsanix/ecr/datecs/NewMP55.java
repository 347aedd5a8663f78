/*
 * Drives a serial-connected fiscal printer. Receipt text is either built from sale lines with
 * Generic.buildReceiptContent or supplied ready-made, then checked and written to the port. The
 * text printReceipt overload is the single path to the device: it consults the
 * FiscalPrinterDriver2 singleton for the clock and daily limit, and it runs ReceiptLineParser
 * validation when a model, serial number and callback are all given. It then normalizes each line
 * and queues the result on the SerialPortConnection. onEnabled recreates that connection from the
 * settings read by loadConfig, keeping its serial-number handler. X and Z reports and cash in/out
 * go through the same overload.
 */
package ro.ixsanix.ecr.datecs;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import unnamed.ConfigKey;
import unnamed.DeviceDetectionHandler;
import unnamed.EcrCallback;
import unnamed.EcrConfig;
import unnamed.EcrModel;
import unnamed.EcrPrinterBase;
import unnamed.ErrorSeverity;
import unnamed.FeatureFlag;
import unnamed.FileUtil;
import unnamed.FiscalPrinterDriver2;
import unnamed.LicenseManager;
import unnamed.NewMP55Adapter;
import unnamed.NumberFormatUtils;
import unnamed.ReceiptCallback;
import unnamed.ReceiptLineParser;
import unnamed.ReceiptLogger2;
import unnamed.SerialLibraryType;
import unnamed.SerialPortConnection;
import unnamed.SerialPortSettings;
import unnamed.CashRegisterHelper;
import unnamed.AppLogger;
import unnamed.Validator;

public class NewMP55 extends EcrPrinterBase {
	/**
	 * Read without a default, so it is null when ecrPort is not configured.
	 */
	private String ecrPort = "";
	private int ecrSpeed = 9600;

	private boolean errorNotifications;
	private Vector ecrCodes = new Vector();

	private boolean discountLaProdus;

	private String discountText;

	private String adaosText;

	private boolean discountGlobal;
	
	private EcrCallback ecrProtocol;
	
	/**
	 * Filled by onEvent; nothing else in this class reads it.
	 */
	public Vector<ReceiptLogger2> bonListeners = new Vector<ReceiptLogger2>();
	private SerialPortConnection serialReader;
	
	private boolean rts;
	
	private boolean forceDtr;
	
	private boolean shortTake;
	
	private EcrConfig serialLibraryType;
	
	private boolean processCrcErrors;
	
	/**
	 * Stays null unless flowControl holds an integer, and is passed to SerialPortSettings either
	 * way.
	 */
	private Integer flowControl;
	
	@Override
	public final void loadConfig(Properties ecrConfig) {
		super.loadConfig(ecrConfig);

		ecrPort = ecrConfig.getProperty("ecrPort");

		ecrSpeed = Integer.parseInt(ecrConfig.getProperty("ecrSpeed", "9600"));

		errorNotifications = Boolean.parseBoolean(ecrConfig.getProperty("errorNotifications", "true"));
		
		discountGlobal = Boolean.parseBoolean(ecrConfig.getProperty("discountGlobal", "false"));
		discountLaProdus = Boolean.parseBoolean(ecrConfig.getProperty("discountLaProdus", "false"));

		discountText = ecrConfig.getProperty("discountText", "Discount");
		adaosText = ecrConfig.getProperty("adaosText", "Adaos");

		// Codes are collected the same way as in Generic: configured datecs.ecr.code.* values,
		// then the licence code, then the fixed entry.
		Enumeration keys = ecrConfig.propertyNames();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith("datecs.ecr.code.")) {
				String code = ecrConfig.getProperty(key);
				ecrCodes.add(code);
			}
		}

		String ecrLicenceCode = ecrConfig.getProperty("ecrLicenceCode");

		if (Validator.isNotBlank(ecrLicenceCode)) {
			ecrCodes.add(ecrLicenceCode);
		}

		ecrCodes.add("917b203efec1c523103f234b21b83e53bc3bed1");
		
		rts = Boolean.parseBoolean(ecrConfig.getProperty("rts", "false"));
		
		shortTake = Boolean.parseBoolean(ecrConfig.getProperty("shortTake", "false"));
		
		String flowControlStr = ecrConfig.getProperty("flowControl");
		if (Validator.isInteger(flowControlStr)) {
			flowControl = Integer.parseInt(flowControlStr);
		}
		
		// The SerialLibraryType constant named by the SERIAL_TYPE key supplies both the DTR
		// forcing and the serial library. An unknown name makes valueOf throw.
		SerialLibraryType serialType = SerialLibraryType.valueOf(ecrConfig.getProperty(ConfigKey.SERIAL_TYPE.toString(), SerialLibraryType.PureJava.toString()));
		forceDtr = serialType.isForceDtr();
		serialLibraryType = serialType.getLibrary();
		processCrcErrors = Boolean.parseBoolean(ecrConfig.getProperty("processCrcErrors", "false"));
		
		// Sets the model field inherited from the base class.
		ecrType = EcrModel.Datecs_MP55_L_LD;
	}

	@Override
	public final boolean startPrinting() {
		// Starts the connection built by the last onEnabled call; it throws if onEnabled has never
		// run.
		serialReader.start();
		return true;
	}
	
	@Override
	public final synchronized void onEnabled(boolean firstRun) {
		AppLogger.warning(this, "STARTING ECR DRIVER NewMP55");
	
		// The previous connection is stopped; the new one keeps its serial number handler.
		DeviceDetectionHandler handler = null;
		// The old connection is shut down before the new one opens the same port, and its
		// serialNumberInterface is carried over so a handler set through onResult is not lost.
		if (serialReader != null) {
			serialReader.shutdown();
			handler = serialReader.serialNumberInterface;
		}
		ecrProtocol = new NewMP55Adapter(this);
		SerialPortSettings settings = new SerialPortSettings(ecrPort, ecrSpeed);
		settings.setLibrary(serialLibraryType);
		settings.setRts(rts);
		settings.setFlowControl(flowControl);
		settings.setForceDtr(forceDtr);
		settings.setShortTake(shortTake);
		// Digit counts and nrLogic come from the base class, so loadConfig must have run before
		// this.
		serialReader = new SerialPortConnection(ecrProtocol, settings, priceDigits, paymentDigits, incarcaDigits, nrLogic, processCrcErrors);
		serialReader.serialNumberInterface = handler;
		// The connection is always recreated, but it is started here only on the first run.
		// Otherwise startPrinting() must be called.
		if (firstRun) {
			serialReader.start();
		}
	}

	@Override
	public final void onEvent(ReceiptLogger2 ecrDriver) {
		// The listener is only stored here; it is not passed to the serial connection.
		bonListeners.add(ecrDriver);
	}
	
	@Override
	public final void printReceipt(Vector items,
							 double sumaPlatita,
							 Vector payments,
							 Vector elErrPrintA,
							 String receiptId) {
		
		
		// forceTotal and forceTotalAt2Decimals are always false here, so the closing T line
		// appears only when payments are missing or fall short of sumaPlatita.
		String receiptContents = Generic.buildReceiptContent(items, sumaPlatita, payments, elErrPrintA,
	   		discountGlobal, discountLaProdus, false, false, discountText, adaosText);
	   		
		// ecrType, serial and callback are null, so receipts from printReceipt skip validation
		// entirely.
		printReceipt(receiptContents, receiptId, null, null, null, null, new Hashtable(), null);
		
		AppLogger.debug(this, "Content bon fiscal : " + receiptContents);
	}
	
	@Override
	public final void printReceipt(String items, String bonId, EcrModel ecrType, String ecrSerialNo, ReceiptCallback driver,
			Map<Integer, Integer> tvaRateToCode, Map<String, String> taxMaping, Map<Integer, Boolean> paymentTypes) {

		// The clock is checked once, on the first receipt after lastDate is still null; receipts
		// refused by checkDailyLimit are dropped without notice.
		if (FiscalPrinterDriver2.getInstance().lastDate==null) {
		   FiscalPrinterDriver2.getInstance().checkClock(new Date());
		}

		if (!FiscalPrinterDriver2.getInstance().checkDailyLimit()) {
			return;
		}

		// The receipt id is split into a base name, used for the callback and logging, and its
		// extension; requestSell still receives the full bonId.
		String[] components = FileUtil.splitExtension(bonId);

		String shortBonId = components[0];

		String bonExtension = components[1];

		// Passed to the parser as its automatic-weighing flag.
		boolean autoCantare = FiscalPrinterDriver2.getInstance().active;


		boolean error = false;

		boolean ignoreFile = false;

		// the receipt is validated only when the device model, its serial and a callback are known
		if (ecrType != null && ecrSerialNo != null && driver != null) {

		   ReceiptLineParser parser = new ReceiptLineParser();
		   
		   boolean correctBon = LicenseManager.getInstance().hasFeature(FeatureFlag.correctBonEnabled);
		    
		   Vector resultErrors = new Vector();
		   
		   // Returns a map from each receipt line to a Vector of maps keyed by ErrorSeverity;
		   // problems not tied to a line are added to resultErrors.
		   Map errors = parser.parseLines(items, ecrType, correctBon, resultErrors,
					this.priceDigits,
					this.paymentDigits, this.nrLogic, tvaRateToCode,
					autoCantare, FiscalPrinterDriver2.getInstance().tvaRateToCode, taxMaping, compatibilityOld, paymentTypes);
		    System.out.println(errors);
		    Set receiptLines = errors.keySet();
			// The labelled break leaves all nested loops at the first IGNORE_FILE, whether it is
			// found on a line or among the general errors.
			loop: for (Object linePair: receiptLines) {
				Vector lineErrors = (Vector) errors.get(linePair);
				for (Object severityErrors: lineErrors) {
		    		Map actualErrors = (Map) severityErrors;
		    		Set severities = actualErrors.keySet();
		    		for (Object severityO: severities) {
		    			ErrorSeverity severity = (ErrorSeverity) severityO;
		    			switch (severity) {
						case IGNORE_FILE:
							ignoreFile = true; break loop;
						}
		    		}
		    	}
			}
			Iterator errorIterator = resultErrors.iterator();
			loop: while (errorIterator.hasNext()) {
				Map actualErrors = (Map) errorIterator.next();
				Set severities = actualErrors.keySet();
				for (Object severityO: severities) {
	    			ErrorSeverity severity = (ErrorSeverity) severityO;
	    			switch (severity) {
					case IGNORE_FILE:
						ignoreFile = true; break loop;
					}
	    		}
			}
			
			// An IGNORE_FILE finding suppresses both the callback and the send below.
			if (!ignoreFile) driver.handleReceipt(errors, items, ecrSerialNo, shortBonId, resultErrors, bonExtension);

		    // The same two-part scan, now for ERROR, runs only after the callback has been given
		    // the full error map.
		    loop: for (Object linePair: receiptLines) {
				Vector lineErrors = (Vector) errors.get(linePair);
				for (Object severityErrors: lineErrors) {
		    		Map actualErrors = (Map) severityErrors;
		    		Set severities = actualErrors.keySet();
		    		for (Object severityO: severities) {
		    			ErrorSeverity severity = (ErrorSeverity) severityO;
		    			switch (severity) {
						case ERROR:
							error = true; break loop;
						}
		    		}
		    	}
			}
		    errorIterator = resultErrors.iterator();
			loop: while (errorIterator.hasNext()) {
				Map actualErrors = (Map) errorIterator.next();
				Set severities = actualErrors.keySet();
				for (Object severityO: severities) {
	    			ErrorSeverity severity = (ErrorSeverity) severityO;
	    			switch (severity) {
					case ERROR:
						error = true; break loop;
					}
	    		}
			}
		}

		if (ignoreFile) return;

		// An ERROR blocks the send only when isPrevalidareRequired is true; otherwise the receipt
		// is still printed.
		if (error && isPrevalidareRequired()) return;

		System.out.println("Received bonId \"" + shortBonId + "\" items \"" + items + "\" ecrType : " + ecrType + " serieFiscala : " + ecrSerialNo);

		if (serialReader != null) {
			String lines = "";
			// Each line is replaced by its normalized form only when the two differ other than in
			// letter case. Lines are joined with CRLF, including after the last one.
			for (String line: CashRegisterHelper.splitLines(items)) {
				String cleanLine = ReceiptLineParser.normalizeLine(line);
				if (!cleanLine.equalsIgnoreCase(line)) {
					line = cleanLine;
				}
				lines += line + "\r\n";
			}
			
			// Passes -1 as the second argument, like Generic's driver call, together with the VAT
			// rate map.
			serialReader.requestSell(lines, -1, bonId, tvaRateToCode);
		}
	}
	
	@Override
	public final void onFlag(boolean firstRun) {
		super.onFlag(firstRun);
		onEnabled(firstRun);

	}

	@Override
	public final void onResult(DeviceDetectionHandler serialNumberInterface) {
		System.out.println("SET ECR Serial Number Read Interface : " + serialNumberInterface);
		// Applies to the current connection; onEnabled copies it into each new one.
		serialReader.serialNumberInterface = serialNumberInterface;
	}
	
	@Override
	public final void onReady() {
		
		EcrModel ecrModel = FiscalPrinterDriver2.getInstance().deviceInfo;
		// Sends an X line only when the device model reported by FiscalPrinterDriver2 supports it.
		// The null callback means no validation is run.
		if (ecrModel != null && ecrModel.isSupportsX()) {
			printReceipt("X,1,______,_,__;;;;;;;\n", "", ecrModel, "", null, null, new Hashtable(), null);
		}
	}
	
	
	@Override
	public final void onReset() {
		EcrModel ecrModel = FiscalPrinterDriver2.getInstance().deviceInfo;
		// Same as onReady, but for a Z report when the model supports it.
		if (ecrModel != null && ecrModel.isSupportsZ()) {
			printReceipt("Z,1,______,_,__;;;;;;;\n", "", ecrModel, "", null, null, new Hashtable(), null);
		}
	}
	
	@Override
	public final void onAmount(double amount) {
		String mod;
		
		if (amount > 0) mod = "0";
		else if (amount < 0) mod = "1";
		else return;
		
		// Same mode rule as Generic: positive gives 0, negative gives 1, zero sends nothing, and
		// the amount is sent as an absolute value.
		String amountStr = NumberFormatUtils.formatInteger(Math.abs(amount));
		
		String content = "I,1,______,_,__;" + mod + ";" + amountStr + ";;;;\n";
		
		String receiptId = NumberFormatUtils.getLastValue() + "_L_numerar";

		// Goes through the daily-limit check and line normalization but not validation, since the
		// callback is null.
		printReceipt(content, receiptId, FiscalPrinterDriver2.getInstance().deviceInfo, "", null, null, new Hashtable(), null);
		
		AppLogger.debug(this, "Content bon fiscal : " + content);
		
		return;
		
	}
	
	/**
	 * Static accessor for the errorNotifications flag read by loadConfig.
	 */
	public static boolean isErrorNotificationsEnabled(NewMP55 ecr) {
		return ecr.errorNotifications;
	}
}
