/*
 * Reads printer settings from a Properties object into fields and a payment-type table, then
 * drives receipt printing through a background ReceiptFilePrinter thread. loadConfig must run
 * before startPrinting, because startPrinting builds the thread from the loaded fields.
 * startPrinting must run before printReceipt, which queues text on that thread and fails with a
 * NullPointerException while printingThread is still null. isPrevalidareRequired reads the stored
 * props, so it also needs loadConfig first. The group bounds are static, so every instance shares
 * the values from the most recent loadConfig. The callback methods other than printReceipt have
 * empty bodies.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.mortbay.jetty.Server;

public abstract class EcrPrinterBase implements EcrCallback2 {

	public EcrModel ecrType = null;

	public String exeFile;
	public String itemsFile;
	private String errFile;
	private String logFile;
	public String directory;
	public String systemPrefix;
	public int decimalPlaces;
	/**
	 * Static, so loading a second configuration changes group mapping for every instance and for
	 * the static helpers below.
	 */
	private static int minGroup;
	private static int maxGroup;
	private String expectedReply;
	private String fileNameTemplate;
	private String nonfiscalLocation;
	private boolean bonNumbering;
	/**
	 * Keys are upper-cased payment names and values are the matching paymentType_<name>
	 * properties, or "" when that property is absent.
	 */
	public Hashtable<String, String> paymentTypes;

	public int priceDigits, paymentDigits, incarcaDigits;

	public int nrLogic;

	public boolean compatibilityOld;

	public Server ecrStatus;

	public ReceiptFilePrinter printingThread;

	private Properties props;

	public EcrPrinterBase() {
		super();
	}

	/**
	 * Returns false when the license lacks the prevalidation feature. Otherwise it returns true
	 * unless the configured mode is FARA_PREVALIDARE, so a blank or missing setting means
	 * prevalidation is required. A name that is not a PrevalidationMode constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	public final boolean isPrevalidareRequired(){
		if(!LicenseManager.getInstance().hasFeature(FeatureFlag.prevalidareBonEnabled)){
			return false;
		}
	
		// props is only set by loadConfig, so calling this earlier throws a NullPointerException.
		String confPrevalidareString = props.getProperty(ConfigKey.PREVALIDARE_TYPE.toString());

		if (Validator.isNotBlank(confPrevalidareString)){
			PrevalidationMode confPrevalidareType = PrevalidationMode.valueOf(confPrevalidareString);
			if(confPrevalidareType != null){
				if(confPrevalidareType == PrevalidationMode.FARA_PREVALIDARE){
					return false;
				}
			}
		}
		return true;
	}
	
	public void loadConfig(Properties props) {
		this.props = props;
		Boolean.parseBoolean(props.getProperty("overridePaymentCodes",
				"false"));
		exeFile = props.getProperty("ecrExeFile");
		itemsFile = props.getProperty("ecrItemsFile");
		errFile = props.getProperty("ecrErrFile");
		logFile = props.getProperty("ecrLogFile");
		directory = props.getProperty("ecrDirectory");
		systemPrefix = props.getProperty("ecrSystemPrefix");
		// A non-numeric value throws NumberFormatException, which aborts loadConfig and leaves
		// every later field at its previous value.
		decimalPlaces =  Integer.parseInt(props.getProperty("ecrDecimalPlaces", "2"));
		minGroup =  Integer.parseInt(props.getProperty("ecrMinGrp", "1"));
		maxGroup = Integer.parseInt(props.getProperty("ecrMaxGrp", "1"));
		bonNumbering = Boolean.parseBoolean(props.getProperty("bonNumbering", "false"));
		expectedReply = props.getProperty("expectedReply");
		Integer.parseInt(props.getProperty("webServerPort",
				"8080"));
		fileNameTemplate = props.getProperty("fileNameTemplate");
		nonfiscalLocation = props.getProperty("nonfiscalReceiptLocation");

		paymentTypes = new Hashtable<String, String>();
		// Example: paymentTypes=Cash,Card with only paymentType_Card=2 set gives {CASH="",
		// CARD="2"}, provided the split yields Cash and Card.
		Vector payableText = StringHelper.split(props.getProperty("paymentTypes",
				"Cash"), ',');
		for (int i = 0; i < payableText.size(); i++) {
			String payable = (String) payableText.elementAt(i);
			String ecrVal = props.getProperty("paymentType_" + payable, "");
			String key = payable.toUpperCase();
			// Names that differ only in case collapse to one key, and the later entry's value
			// wins.
			paymentTypes.put(key, ecrVal);
		}

		this.priceDigits = Integer.parseInt(props.getProperty(
				"priceForcedDigits", "0"));
		this.paymentDigits = Integer.parseInt(props.getProperty(
				"paymentForcedDigits", "0"));

		this.incarcaDigits = Integer.parseInt(props.getProperty(
				"incarcaForcedDigits", "0"));

		this.nrLogic = Integer.parseInt(props.getProperty("nrLogic", "1"));

		String ecrTypeValue = props.getProperty(ConfigKey.ECR_TYPE.toString());
		// An unknown type name is logged and ecrType keeps whatever value it already had, which is
		// null on first load.
		if (ecrTypeValue != null) {
			try {
				ecrType = EcrModel.valueOf(ecrTypeValue);
			} catch (IllegalArgumentException iae) {
				AppLogger.logException(this, iae);
			}
		}

		AppLogger.info(this, "table = " + paymentTypes);

		// Unlike ECR_TYPE, an unknown syntaxType is not caught: valueOf throws and
		// aborts the rest of loadConfig. A missing one leaves compatibilityOld false.
		String syntaxTypeValue = props.getProperty(ConfigKey.syntaxType.name());
		EcrCompatibilityMode mode = syntaxTypeValue == null ? null : EcrCompatibilityMode
				.valueOf(syntaxTypeValue);
		if (mode == EcrCompatibilityMode.COMPABILITY_OLD_ECR) {
			compatibilityOld = true;
		} else {
			compatibilityOld = false;
		}
	}

	public boolean startPrinting() {
		String debugStr = "";
		// The command string is the prefix, a space and the executable. With no executable it
		// stays empty.
		if (Validator.isNotBlank(exeFile)) {
			debugStr = systemPrefix + " " + exeFile;
		}
		printingThread = new ReceiptFilePrinter(directory, debugStr, itemsFile,
				logFile, errFile, bonNumbering, expectedReply, fileNameTemplate);
		printingThread.setName("EcrPrintingThread");
		printingThread.start();
		// The watcher is created only when a nonfiscal location is configured, gets this object as
		// its callback, and is not kept in a field.
		if (nonfiscalLocation != null) {
			new ReceiptFileWatcher(nonfiscalLocation, this);
		}
		return true;
	}
	
	@Override
	public void onMessage(String message) {
	}


	public static String formatItemGroup(SaleLine s) {
		return groupNumber(s.getGrupa(), minGroup, maxGroup) + "";
	}

	/**
	 * Maps a group into the configured ecrMinGrp..ecrMaxGrp range, as formatItemGroup does.
	 */
	public static int groupNumber(int usedGroup) {
		return groupNumber(usedGroup, minGroup, maxGroup);
	}

	/**
	 * Maps any group onto 1..max, then raises it to at least min. Example: min 1, max 5: group 7
	 * gives 7 % 5 + 1 = 3, and group 5 gives 1. A max of 0 throws ArithmeticException. A negative
	 * group gives a remainder of zero or less, so the result is lifted to min.
	 */
	public static int groupNumber(int usedGroup, int min, int max) {
		int result = (usedGroup % max) + 1;
		if (result < min)
			result = min;
		return result;
	}

	@Override
	public void onAmount(double amount) {
	}

	@Override
	public void onDate(Date date) {
	}

	@Override
	public void onEnabled(boolean enabled) {
	}

	@Override
	public void onError() {
	}

	@Override
	public void onEvent(ReceiptLogger2 receiptLogger) {
	}

	@Override
	public void onFlag(boolean flag) {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onResult(DeviceDetectionHandler handler) {
	}

	@Override
	public void onShutdown() {
	}

	@Override
	public void onTable(Map table) {
	}

	@Override
	public void onTableUpdate(Map table) {
	}

	@Override
	public void printReceipt(String text, String id, EcrModel ecrModel,
			String info, ReceiptCallback callback, Map<Integer, Integer> integerMap,
			Map<String, String> stringMap, Map<Integer, Boolean> booleanMap) {
		// Only the receipt text is used. The id, model, info, callback and maps are ignored.
		printingThread.enqueue(text);
		
	}
}
