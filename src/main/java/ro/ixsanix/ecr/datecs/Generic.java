/*
 * Turns a list of sale lines, footer text and payments into a semicolon-separated text receipt and
 * hands it to a SalesProcessor-backed driver. loadConfig must run first: it fills the discount,
 * total and serial options that onEnabled and printReceipt read. onEnabled (also reached through
 * onFlag) replaces the driver and carries over its listeners. printReceipt and onAmount build text
 * and send it under the same lock, so two receipts are never handed to the driver at once.
 * buildReceiptContent is static so NewMP55 can reuse the same format.
 */
package ro.ixsanix.ecr.datecs;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import unnamed.EcrConfig;
import unnamed.EcrPrinterBase;
import unnamed.NumberFormatUtils;
import unnamed.PaymentSummary;
import unnamed.ReceiptLogger2;
import unnamed.ReceiptXmlHandler;
import unnamed.SaleLine;
import unnamed.SalesHandler;
import unnamed.SalesProcessor;
import unnamed.MathUtil;
import unnamed.AppLogger;
import unnamed.StringHelper;
import unnamed.Validator;

public class Generic extends EcrPrinterBase {
	/**
	 * Label printed on the P line that follows a discount C line; adaosText is used instead when
	 * the discount turns out to be a surcharge.
	 */
	private String discountText;
	private String adaosText;

	private ReceiptXmlHandler ecrState;
	private SalesHandler serialDriver;

	/**
	 * forceTotal and forceTotalAt2Decimals control when buildReceiptContent adds a bare closing T
	 * line after the payments.
	 */
	private boolean forceTotal;
	private boolean forceTotalAt2Decimals;
	private boolean discountGlobal;
	private boolean errorNotifications;
	
	private boolean discountLaProdus;
	
	/**
	 * Codes gathered by loadConfig and handed to each new SalesProcessor in onEnabled.
	 */
	private Vector ecrCodes = new Vector();

	private int ecrId = 0;
	/**
	 * Held around every sendReceipt call so that printReceipt and onAmount cannot interleave their
	 * hand-offs to the driver.
	 */
	private Object sendLock = new Object();
	
	private Vector<String> portFilters = new Vector<String>();

	private boolean rts = false;
	
	private EcrConfig serialLibraryType = EcrConfig.PURE_JAVA;
	
	@Override
	public final void loadConfig(Properties ecrConfig) {
		super.loadConfig(ecrConfig);
		
		discountText = ecrConfig.getProperty("discountText", "Discount");
		adaosText = ecrConfig.getProperty("adaosText", "Adaos");
		
		forceTotal = Boolean.parseBoolean(ecrConfig.getProperty("forceTotal", "false"));
		forceTotalAt2Decimals = Boolean.parseBoolean(ecrConfig.getProperty("forceTotalAt2Decimals", "false"));

		// Every property whose name starts with datecs.ecr.code. adds its value, in whatever order
		// Properties enumerates them.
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

		// Added after the configured codes and the licence code, so the list passed to
		// SalesProcessor always has at least this entry.
		ecrCodes.add("917b203efec1c523103f234b21b83e53bc3bed1");
		
		discountGlobal = Boolean.parseBoolean(ecrConfig.getProperty("discountGlobal", "false"));
		discountLaProdus = Boolean.parseBoolean(ecrConfig.getProperty("discountLaProdus", "false"));
		
		errorNotifications = Boolean.parseBoolean(ecrConfig.getProperty("errorNotifications", "true"));
		
		// Integer.parseInt throws NumberFormatException if ecrId is set to a non-integer value.
		ecrId = Integer.parseInt(ecrConfig.getProperty("ecrId", "0"));

		// The default gives three prefixes (/dev/ttyS., /dev/ttyUSB., COM.), later passed to the
		// driver through setItems.
		portFilters = StringHelper.split(ecrConfig.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM."), ',');
		
		// a per-product discount excludes the global one
		if (discountLaProdus) {
			discountGlobal = false;
		}

		boolean useDefaultXmlHandler = Boolean.parseBoolean(ecrConfig.getProperty("useDefaultXmlHandler", "true"));
		
		rts = Boolean.parseBoolean(ecrConfig.getProperty("rts", "false"));
		
		// Enum valueOf throws IllegalArgumentException when serialLibraryType names no EcrConfig
		// constant.
		serialLibraryType = EcrConfig.valueOf(ecrConfig.getProperty("serialLibraryType", "PURE_JAVA"));
		
		System.out.println("Filters: " + portFilters + " ecrId : " + ecrId);
	}

	public Generic() {
		ecrState = new ReceiptXmlHandler();
	}

	/**
	 * Passes the text to the driver with -1 as the second argument; before onEnabled has created a
	 * driver, the receipt is only logged and goes nowhere.
	 */
	private void sendReceipt(String receiptContents, String receiptId) {
		
		System.out.println("Received bonId \"" + receiptId + "\" items \"" + receiptContents + "\"");

		if (serialDriver != null) {
			serialDriver.addPayment(receiptContents, -1, receiptId);
		}
	}

	@Override
	public final synchronized void onShutdown() {
		AppLogger.warning(this, "STOPING ECR DRIVER");
		serialDriver.stop();
	}

	@Override
	public final synchronized void onEnabled(boolean isStart) {
		// Called from onFlag. Any previous driver is stopped before its replacement is built, and
		// its listeners are reused so that listeners added through onEvent survive a restart.
		AppLogger.warning(this, "STARTING ECR DRIVER");

		Vector xmls = new Vector();

		if (serialDriver != null) {
			serialDriver.stop();
			xmls = serialDriver.getListeners();
		}

		serialDriver = new SalesProcessor(ecrCodes, ecrId, xmls, rts, serialLibraryType);
		// Settings are applied to each new driver, so changes made by loadConfig take effect only
		// after the next onEnabled.
		serialDriver.setConfirmTotal(forceTotal);
		serialDriver.setItems(portFilters);
		serialDriver.setEnabled(errorNotifications);

		if (isStart)
			serialDriver.reset();

	}

	/**
	 * Each sale line gives one S line, optionally followed by a C/P discount pair. Then come one P
	 * line holding all footer lines, an optional global-discount block, and T lines for the
	 * payments. All numbers are formatted with NumberFormatUtils.formatInteger or formatLong.
	 */
	public static String buildReceiptContent(Vector items,
			double sumaPlatita,
			Vector payments,
			Vector receiptFooterLines,
			boolean discountGlobal,
			boolean discountLaProdus,
			boolean forceTotal,
			boolean forceTotalAt2Decimals,
			String discountText,
			String adaosText) {
		// Fiecare item porneste cu un [sale] = S

		String receiptContents = "";

		Iterator productsIter = items.iterator();

		double totalOriginal = 0.0;
		
		double totalDiscount = 0.0;
		
		boolean hasFractional = false;
		
		while (productsIter.hasNext()) {
			// Each line starts from the same fixed prefix, and the product name padded by
			// StringHelper.pad to 22 is appended after it.
			String saleLineBase = "S,1,______,_,__;";
			
			SaleLine sl = (SaleLine) productsIter.next();
			
			String cleanedProduct = sl.getProduct().toUpperCase();
			
			saleLineBase += StringHelper.pad(22, cleanedProduct, null, false) + ";"; 

			double qty = sl.getQuantity();

			// When either discount mode is on, the line is printed at the original price and the
			// reduction is sent separately as a percentage; otherwise the already discounted price
			// is printed with no C line.
			double unitPrice = (discountGlobal || discountLaProdus) ? sl.getPpuOriginal() : sl.getPpuDupaDiscount();
			
			double disCount = discountLaProdus? sl.getDiscountUnitar(): 0.d;

			//Ppu
			saleLineBase +=  NumberFormatUtils.formatInteger(unitPrice) + ";";

			//Qty
			saleLineBase += NumberFormatUtils.formatLong(qty) + ";";
			
			//Departament
			String department = sl.getDepartament();
			saleLineBase += department + ";";
			
			// The VAT code field is added only when present, so lines without it have one field
			// fewer before the trailing 0;0;.
			saleLineBase += formatItemGroup(sl) + ";";

			if (Validator.isNotBlank(sl.getCodTva())) {
				saleLineBase += sl.getCodTva() + ";";
			}

			saleLineBase += "0;" + 0 + ";";
			
			receiptContents += saleLineBase + "\n";
			
			double lineTotal = ((double) unitPrice) * sl.getQuantity();		

			double lineOriginalTotal = ((double) sl.getPpuOriginal()) * sl.getQuantity();		
			totalOriginal += lineOriginalTotal;
			
			// Accumulated for every line whatever the mode. Example: original 10.00 and discounted
			// 9.00 at quantity 2 adds 2.00. A price raised to 11.00 adds -2.00.
			double lineDiscountTotal = ((double) (sl.getPpuOriginal() - sl.getPpuDupaDiscount())) * sl.getQuantity();		
			totalDiscount += lineDiscountTotal;
			
			// Any difference between lineTotal and MathUtil.roundDecimalSafe(lineTotal, 1) sets
			// hasFractional, which can force the closing T line when forceTotalAt2Decimals is on.
			if (lineTotal != MathUtil.roundDecimalSafe(lineTotal, 1)) {
				AppLogger.error(Generic.class.getName(), "2 Zecimale !! " + saleLineBase);
				hasFractional = true;
			}
			
			// DISCOUNT
			if (disCount != 0d) {
				
				char discountSign = '1';
				
				String discountText1 = discountText;
				
				// A negative line discount is a surcharge, sent with sign 0 and a positive percent.
				if (lineDiscountTotal < 0) {
					discountSign = '0';
					lineDiscountTotal = -lineDiscountTotal;
					discountText1 = adaosText;
				}

				// The per-unit discount value only decides whether this block is written; the
				// percent itself comes from the price difference. Example: 2.00 off 20.00 gives
				// 10, and a surcharge of 2.00 on 20.00 gives sign 0 with 10.
				double discountPercent = (lineDiscountTotal * 100) / lineOriginalTotal;
				
				// a full discount is sent just below 100%
				if (discountPercent == 100.d) discountPercent = 99.99d;
				
				receiptContents += "C,1,______,_,__;" + discountSign + ";" + NumberFormatUtils.formatInteger(discountPercent)  + ";;;;" + "\n";
				receiptContents += "P,1,______,_,__;" + discountText1 + ";;;;;\n";
			}
			
		}
		
		// All footer lines share a single P line: each is split into 16-character pieces, each
		// piece is followed by ;, and the line is closed with ;;;.
		if (receiptFooterLines.size() > 0) {
			receiptContents += "P,1,______,_,__;";
		}
		
		for (int i = 0; i < receiptFooterLines.size(); i++) {
			
			String commentLine = (String) receiptFooterLines.elementAt(i);
			
			// A blank footer line becomes a single space, so it still produces a field.
			if (!Validator.isNotBlank(commentLine))
				commentLine = " ";

			commentLine = commentLine.toUpperCase();
			
			for (String l: NumberFormatUtils.splitByLength(commentLine, 16))
				receiptContents += l + ";";

		}
		
		if (receiptFooterLines.size() > 0) {
			receiptContents += ";;;\n";
		}

		// Printed after the footer: a T line with 4 as its first field, then one C percentage over
		// the whole receipt and its P label. Example: 5.00 off 50.00 original gives 10 with sign
		// 1.
		if (discountGlobal && totalDiscount != 0) {
			
			receiptContents += "T,1,______,_,__;4;;;;;\n";

			char discountSign = '1';
			
			String discountText1 = discountText;
			if (totalDiscount < 0) {
				discountSign = '0';
				totalDiscount = -totalDiscount;
				discountText1 = adaosText;
			}
			
			double discountPercent = (totalDiscount * 100) / totalOriginal;

			if (discountPercent == 100.d) discountPercent = 99.99d;

			receiptContents += "C,1,______,_,__;" + discountSign + ";" + NumberFormatUtils.formatInteger(discountPercent)  + ";;;;" + "\n";

			receiptContents += "P,1,______,_,__;" + discountText1 + ";;;;;\n";

		}
		
		// With no payments, a bare T line ends the receipt and the forceTotal rules below are not
		// applied.
		if (payments == null || payments.size() == 0) {
			receiptContents += "T,1,______,_,__;\n";
			return receiptContents;
		}
		
		double sumaPlati = 0;

		for (Object paymentOb: payments) {

			PaymentSummary ps = (PaymentSummary) paymentOb;

			// One T line per payment, carrying its type and amount; the amounts are summed to
			// compare with sumaPlatita.
			double suma = ps.total;
			
			receiptContents += "T,1,______,_,__;" + ps.paymentType + ";" + NumberFormatUtils.formatInteger(suma) + ";;;;\n";
			
			sumaPlati += suma;
		}

		// closing total line when the payments do not settle the receipt by themselves
		if (forceTotal || sumaPlati < sumaPlatita || hasFractional && forceTotalAt2Decimals) {
			// Example: payments summing to 50.00 against sumaPlatita 60.00 add this line. Because
			// && binds before ||, hasFractional only counts when forceTotalAt2Decimals is also
			// true.
			receiptContents += "T,1,______,_,__;\n";
		}

		return receiptContents;
	}

	@Override
	public final void printReceipt(Vector items,
							   double sumaPlatita,
							   Vector payments,
							   Vector elErrPrintA,
							   String receiptId) {

		// Uses the flags and labels read by loadConfig. The footer lines come from elErrPrintA.
		String receiptContents = buildReceiptContent(items, sumaPlatita, payments, elErrPrintA,
				discountGlobal, discountLaProdus, forceTotal, forceTotalAt2Decimals, discountText, adaosText);

		synchronized (sendLock) {
			sendReceipt(receiptContents, receiptId);
		}

		AppLogger.debug(this, "Content bon fiscal : " + receiptContents);
	}

	@Override
	public final void onReady() {

	}

	@Override
	public final void onReset() {
	}

	@Override
	public final void onAmount(double amount) {
		String mod;

		if (amount > 0)
			mod = "0";
		else if (amount < 0)
			mod = "1";
		else
			return;

		String amountStr = NumberFormatUtils.formatInteger(Math.abs(amount));

		String receiptContents = "I,1,______,_,__;" + mod + ";" + amountStr + ";;;;\n";

		synchronized (sendLock) {
			// The id is the value from NumberFormatUtils.getLastValue with _L_numerar appended.
			String receiptId = NumberFormatUtils.getLastValue() + "_L_numerar";
			sendReceipt(receiptContents, receiptId);
		}
		
		AppLogger.debug(this, "Content bon fiscal : " + receiptContents);
		
		return;
	}
	
	@Override
	public final void onFlag(boolean isStart) {
		super.onFlag(isStart);
		// The payment types held by the base class are copied into ecrState before the driver is
		// rebuilt.
		ecrState.paymentCodes = paymentTypes;
		onEnabled(isStart);

	}

	@Override
	public final boolean startPrinting() {
		// Requires onEnabled or onFlag to have run first, since serialDriver is only assigned
		// there.
		serialDriver.reset();
		return true;
	}

	@Override
	public final void onEvent(ReceiptLogger2 ecrDriver) {
		// The listener is attached to the current driver only; onEnabled carries it over to the
		// next one.
		serialDriver.addListener(ecrDriver);
	}
}
