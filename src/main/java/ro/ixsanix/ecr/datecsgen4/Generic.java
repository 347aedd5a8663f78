/*
 * Drives a fiscal printer through an EcrConnection2 (serial) or TcpEcrConnection (for ports
 * starting with "tcp"), turning receipts into command vectors that the connection queues and
 * prints. loadConfig reads the settings and creates the ReceiptWriter; onEnabled (also reached
 * through onFlag) then builds the connection with that writer and starts it. Every other method
 * that sends work uses the driver field, so it needs onEnabled to have run first. A receipt
 * arrives either as SaleLine and PaymentSummary objects, or as text of tagged lines. The text is
 * checked by ReceiptLineParser, then parseReceipt splits it into sale and payment commands plus
 * separate report jobs.
 */
package ro.ixsanix.ecr.datecsgen4;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import unnamed.AppLogger;
import unnamed.ConfigKey;
import unnamed.DateFormats2;
import unnamed.DeviceDetectionHandler;
import unnamed.DiscountCommand;
import unnamed.DiscountType;
import unnamed.DisplayLine;
import unnamed.EcrConfig;
import unnamed.EcrConnection2;
import unnamed.EcrModel;
import unnamed.EcrPrinterBase;
import unnamed.ErrorSeverity;
import unnamed.FeatureFlag;
import unnamed.FileUtil;
import unnamed.FiscalPrinterDriver2;
import unnamed.LicenseManager;
import unnamed.LicenseRequestData;
import unnamed.NumberFormatUtils;
import unnamed.MathUtil;
import unnamed.PaymentCommand3;
import unnamed.PaymentSummary;
import unnamed.PrintMode;
import unnamed.PrinterCommand;
import unnamed.BonGroup;
import unnamed.ReceiptBarcodeLine;
import unnamed.ReceiptCallback;
import unnamed.ReceiptLineParser;
import unnamed.ReceiptLogger2;
import unnamed.PrintHeaderCommand;
import unnamed.ReceiptQrCodeLine;
import unnamed.ReceiptTextLine;
import unnamed.ReceiptWriter;
import unnamed.ReportType2;
import unnamed.SaleItem;
import unnamed.SaleLine;
import unnamed.SerialLibraryType;
import unnamed.SerialPortSettings;
import unnamed.StringHelper;
import unnamed.Validator;
import unnamed.SwitchMaps2;
import unnamed.TcpEcrConnection;

public class Generic extends EcrPrinterBase {

	/**
	 * Replaced by a new connection on each onEnabled call; the old one is stopped first.
	 */
	protected EcrConnection2 driver;
	private boolean discountGlobal;
	public boolean errorNotifications;
	/**
	 * When true it forces discountGlobal off in loadConfig, so at most one discount mode is
	 * active.
	 */
	private boolean discountPerProduct;
	/**
	 * Gathered by loadConfig from every property named "datecs.ecr.code.*", then from
	 * ecrLicenceCode if it is not blank, then from the built-in entry; repeated loadConfig calls
	 * keep appending.
	 */
	private Vector<String> fiscalCodes = new Vector<String>();
	protected int ecrId = 0;
	/**
	 * Comma-separated port name prefixes with any "/dev/" removed, so the default gives ttyS.,
	 * ttyUSB. and COM.
	 */
	private Vector<String> portFilters = new Vector<String>();
	protected String ecrPort = "";
	/**
	 * Baud rate for serial connections only; TCP connections are built with -1 instead.
	 */
	protected int ecrSpeed = 115200;
	/**
	 * Created in loadConfig and handed to each connection that onEnabled builds.
	 */
	protected ReceiptWriter ecrListener;
	public Vector<ReceiptLogger2> listeners = new Vector<ReceiptLogger2>();
	protected EcrConfig library = EcrConfig.PURE_JAVA;
	protected String xmlReportFolder;
	protected String periodicReportFolder;

	@Override
	public final void loadConfig(Properties ecrConfig) {
		// The base class runs first, so the fields it loads are set before this class reads its
		// own keys.
		super.loadConfig(ecrConfig);
		// Stored with no default; onEnabled calls startsWith on it, so the ecrPort property must
		// be present.
		this.ecrPort = ecrConfig.getProperty("ecrPort");
		String fiscalCode;
		Enumeration props = ecrConfig.propertyNames();
		while (props.hasMoreElements()) {
			String name;
			if ((name = (String)props.nextElement()).startsWith("datecs.ecr.code.")) {
				String value = ecrConfig.getProperty(name);
				this.fiscalCodes.add(value);
			}
		}
		if (Validator.isNotBlank((fiscalCode = ecrConfig.getProperty("ecrLicenceCode")))) {
			this.fiscalCodes.add(fiscalCode);
		}
		// built-in licence code, always accepted
		this.fiscalCodes.add("ECR_LICENCE_CODE_PLACEHOLDER");
		this.discountGlobal = Boolean.parseBoolean(ecrConfig.getProperty("discountGlobal", "false"));
		this.discountPerProduct = Boolean.parseBoolean(ecrConfig.getProperty("discountLaProdus", "false"));
		this.errorNotifications = Boolean.parseBoolean(ecrConfig.getProperty("errorNotifications", "true"));
		// Integer.parseInt throws NumberFormatException for a non-numeric ecrId or ecrSpeed, and
		// loading stops at that point.
		this.ecrId = Integer.parseInt(ecrConfig.getProperty("ecrId", "0"));
		this.ecrSpeed = Integer.parseInt(ecrConfig.getProperty("ecrSpeed", "115200"));
		this.portFilters = StringHelper.split(ecrConfig.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM.")
				.replace("/dev/", ""), ',');
		// Per-product discounts win over a global discount when both are configured.
		if (this.discountPerProduct) {
			this.discountGlobal = false;
		}
		System.out.println(new StringBuilder().append("Filters: ").append(this.portFilters).append(" ecrId : ").append(this.ecrId).toString());
		// The model is fixed here, whatever the properties contain.
		this.ecrType = EcrModel.Datecs_NOI_2018_WP_50;
		// The SERIAL_TYPE value must match a SerialLibraryType constant name, or valueOf throws
		// IllegalArgumentException; it defaults to PureJava.
		this.library = SerialLibraryType.valueOf(ecrConfig.getProperty(ConfigKey.SERIAL_TYPE.toString(), SerialLibraryType.PureJava.toString())).getLibrary();
		this.xmlReportFolder = ecrConfig.getProperty(ConfigKey.reportXmlExternalFolderRoot.toString());
		this.periodicReportFolder = ecrConfig.getProperty(ConfigKey.reportPeriodicExternalFolderRoot.toString());
		// A fresh writer is built on every load and pushed into a running connection, so output
		// reaches it without a restart; a connection built later gets it in onEnabled.
		ReceiptWriter newListener = new ReceiptWriter(this);
		this.ecrListener = newListener;
		if (this.driver != null) {
			this.driver.setReceiptWriter(newListener);
		}
	}

	@Override
	public final void onResult(DeviceDetectionHandler listener) {
		AppLogger.warning(this, new StringBuilder().append("Set EcrSerialNumberReadInterface to ").append(listener).toString());

		// Needs a connection to exist, so onEnabled must have run first.
		this.driver.listener = listener;
	}

	@Override
	public final synchronized void onShutdown() {
		AppLogger.warning(this, "STOPING ECR DRIVER");
		this.driver.stop();
	}

	@Override
	public synchronized void onEnabled(boolean power) {
		AppLogger.warning(this, "STARTING ECR DRIVER");
		// The previous connection is stopped before the new one takes its place, so two
		// connections do not work the same port.
		if (this.driver != null) {
			this.driver.stop();
		}
		if (this.ecrPort.startsWith("tcp")) {
			// A TCP address has no baud rate, so -1 is passed, and the serial library setting is
			// not applied.
			SerialPortSettings settings = new SerialPortSettings(this.ecrPort, -1);
			settings.setReportPeriodicalExternalFolderRoot(this.periodicReportFolder);
			settings.setReportXmlExternalFolderRoot(this.xmlReportFolder);
			this.driver = new TcpEcrConnection(settings, this.ecrListener, this.ecrId);
		} else {
			SerialPortSettings settings = new SerialPortSettings(this.ecrPort, this.ecrSpeed);
			settings.setLibrary(this.library);
			settings.setReportPeriodicalExternalFolderRoot(this.periodicReportFolder);
			settings.setReportXmlExternalFolderRoot(this.xmlReportFolder);
			this.driver = new EcrConnection2(settings, this.ecrListener, this.ecrId);
		}
		// With power false the connection is built but not started; startPrinting can start it
		// later.
		if (power) {
			this.driver.start();
		}
	}

	@Override
	public final void printReceipt(Vector articole, double totalBonRotunjit, Vector incasare, Vector randuriExtra,
			String bonNum) {
		Vector groupedItems = new Vector();
		Vector groupedPayments = new Vector();
		Vector formattedExtra = new Vector();
		double actualTotal = 0.0D;
		for (Object actionObject : articole) {
			SaleLine line;
			// Product names are upper-cased and padded to 30 characters before they go to the
			// printer.
			String name = StringHelper.pad(30, (line = (SaleLine)actionObject).getProduct().toUpperCase(), null, false);
			double quantity = line.getQuantity();
			// When either discount mode is on, the original unit price is sent, and the discount
			// is applied separately or globally; otherwise the already-discounted price is sent
			// and no discount is shown.
			double pret = this.discountGlobal || this.discountPerProduct ? line.getPpuOriginal() : line.getPpuDupaDiscount();
			double discount = this.discountPerProduct ? line.getDiscountUnitar() : 0.0D;
			Character taxCode = Character.valueOf(line.getCodTva().toUpperCase().charAt(0));
			// Stored as a negative value: a unit discount of 1.50 with quantity 3 gives -4.50; it
			// is zero unless per-product discounts are on.
			double valoareReducere = MathUtil.roundDecimalSafe(-discount * quantity, 2);
			// A negative quantity becomes a line with a negative price and a positive quantity,
			// with no discount; quantity -2 at 5.00 is sent as price -5.00, quantity 2.
			if (quantity >= 0.0D) {
				groupedItems.add(new SaleItem(name, taxCode.charValue(), pret, Double.valueOf(quantity), Double.valueOf(valoareReducere), null, line.getUnitateMasura(), line.getDepartament()));
			} else {
				groupedItems.add(new SaleItem(name, taxCode.charValue(), -pret, Double.valueOf(-quantity), Double.valueOf(0.0D), null, line.getUnitateMasura(), line.getDepartament()));
			}
			line.getPpuOriginal();
			line.getQuantity();
			line.getPpuOriginal();
			line.getPpuDupaDiscount();
			line.getQuantity();
			// Sums each line's rounded value plus its discount: price 10.00, quantity 3, discount
			// -4.50 adds 25.50. Returns add a negative amount because pret and quantity keep their
			// original signs here.
			actualTotal = actualTotal + MathUtil.roundDecimalSafe(pret * quantity, 2) + valoareReducere;
		}
		// Extra text is framed by a blank line above and below, and only when there is any.
		if (randuriExtra.size() > 0) {
			formattedExtra.add(new ReceiptTextLine(" "));
		}
		for (int i = 0; i < randuriExtra.size(); i++) {
			String line;
			if (!Validator.isNotBlank((line = (String) randuriExtra.elementAt(i)))) {
				line = " ";
			}
			String upperLine = line.toUpperCase();
			// Each extra line is upper-cased and cut into pieces of at most 22 characters; a blank
			// entry prints as a single space.
			for (String splitted : NumberFormatUtils.splitByLength(upperLine, 22)) {
				formattedExtra.add(new ReceiptTextLine(splitted));
			}
		}
		if (randuriExtra.size() > 0) {
			formattedExtra.add(new ReceiptTextLine(" "));
		}
		double totalIncasari = 0.0D;
		if (incasare.size() != 0) {
			for (Object o : incasare) {
				PaymentSummary payment;
				double total = (payment = (PaymentSummary)o).total;
				// Only the first character of the payment type, upper-cased, identifies the
				// payment to the printer.
				groupedPayments.add(new PaymentCommand3(payment.paymentType.toUpperCase().charAt(0), Double.valueOf(total)));
				totalIncasari += total;
			}
		}
		Vector commands;
		(commands = new Vector()).addAll(groupedItems);
		commands.addAll(groupedPayments);
		commands.addAll(formattedExtra);
		// If the items total exceeds what was paid, a payment of type '0' covers the rest: items
		// 25.50 and payments 20.00 add a '0' payment of 5.50. Overpayment adds nothing.
		if (StringHelper.isPositive(actualTotal - totalIncasari)) {
			double totalVarianta = actualTotal - totalIncasari;
			AppLogger.error(this, new StringBuilder().append("FORCING TOTAL : TotalValoare = ").append(actualTotal).append(" totalPlatit = ").append(totalIncasari).toString());

			commands.add(new PaymentCommand3('0', Double.valueOf(totalVarianta)));
		}
		// This path always sends an empty fiscal code.
		this.driver.enqueueReceipt(commands, bonNum, "");
	}

	@Override
	public final void onReady() {
		// Sends an X report job straight to the connection, outside the receipt queue.
		this.driver.printReceipt(EcrConnection2.createXReport());
	}

	/**
	 * Gives folder names made of year, month, day, hour, minute, second and milliseconds joined by
	 * underscores.
	 */
	private SimpleDateFormat reportDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");

	/**
	 * Returns metaInfo as the folder name only if resolving it against root and normalizing still
	 * gives a path under root. Otherwise, or when metaInfo is empty or not a valid path, it
	 * returns a timestamp for now.
	 */
	private String reportFolderName(String metaInfo, String root, Date now) {
		if (StringHelper.isNotEmpty(metaInfo)) {
			try {
				// A null root resolves against the current working directory.
				Path base = Paths.get(root == null ? "" : root).toAbsolutePath().normalize();
				if (base.resolve(metaInfo).normalize().startsWith(base)) {
					return metaInfo;
				}
			} catch (InvalidPathException e) {
				AppLogger.logException(this, e);
			}
		}
		return this.reportDateFormat.format(now);
	}

	@Override
	public final void onTable(Map params) {
		// The params map carries either a Z number range, a date range or a month, plus an
		// optional results folder, as built in parseReceipt.
		BonGroup receipt = EcrConnection2.createXmlReceipt(params);

		this.driver.printReceipt(receipt);
	}

	@Override
	public final void onTableUpdate(Map params) {
		// Used for periodic reports; params holds a Z or date range and tip_raport with the
		// summary or detailed print mode.
		BonGroup receipt = EcrConnection2.createReport(params);

		this.driver.printReceipt(receipt);
	}

	@Override
	public final void onDate(Date date) {
		// A null date is ignored, and nothing is sent.
		if (date == null) {
			return;
		}
		BonGroup receipt = EcrConnection2.createDateTimeReceipt(date);

		this.driver.printReceipt(receipt);
	}

	@Override
	public final void onReset() {
		// Sends a Z report job straight to the connection.
		this.driver.printReceipt(EcrConnection2.createZReport());
	}

	@Override
	public final void onAmount(double value) {
		this.driver.printReceipt(EcrConnection2.createCreditDebitReceipt(value));
	}

	@Override
	public final void onFlag(boolean power) {
		// The base class handles the flag first, then the connection is rebuilt and started only
		// when power is true.
		super.onFlag(power);
		onEnabled(power);
	}

	/**
	 * Walks the tagged text line by line, adding printable commands to commands and report jobs to
	 * reportCommands, and sending R report jobs to the connection at once. It tracks the running
	 * receipt total so discounts and payments without an amount can be computed. Note the call
	 * order of the arguments: the caller passes its VAT-code map as conversions, the printer's
	 * tvaRateToCode as discountToCode, and its discountToCode as discountReplacements.
	 */
	private void parseReceipt(String productId, Vector<PrinterCommand> commands, Vector<BonGroup> reportCommands, Map<Integer, Integer> conversions, boolean isActiveMarkup, Map<Double, Integer> discountToCode, StringBuffer fiscalCodes, Map<String, String> discountReplacements) {
		// Every CR, LF or CRLF ends up as a single "\n" after the two replacements, so the split
		// below sees one entry per line.
		String normalized = productId.replaceAll("\\r\\n|\\r|\\n", "&&&");
		String cmd = normalized.replaceAll("&&&", "\n");
		SaleItem lastSaleItem = null;
		// Becomes true after an L line, or a T line with payment mode 4 in compatibilityOld mode;
		// after that, C lines give a subtotal discount instead of changing the last item.
		boolean afterEnd = false;
		boolean isLastSale = false;
		boolean isFiscalCodeAdded = false;
		double totalPlatit = 0.0D;
		// Expected receipt total after item values and discounts, rounded to 2 decimals; T lines
		// without an amount pay the part of it still unpaid.
		double targetTotalValue = 0.0D;
		double currentValue = 0.0D;
		for (String value : (Vector<String>) StringHelper.split(cmd, '\n')) {
			String tag = ReceiptLineParser.normalizeLine(value);
			// Start of the fields after the first ';'; with no ';', indexOf gives -1, so index is
			// 0 and the whole tag is used as fields.
			int index = tag.indexOf(";") + 1;
			if (tag.startsWith("P")) {
				Vector pTextLines = StringHelper.split(tag.substring(index), ';');
				Iterator iterator;
				for (iterator = pTextLines.iterator(); iterator.hasNext(); ) {
					String pText = (String)iterator.next();
					boolean isCodFiscal = false;
					// Free text from P lines is printed only when the printCodFiscalEnabled
					// licence feature is present.
					if (LicenseManager.getInstance().hasFeature(FeatureFlag.printCodFiscalEnabled)) {
						isCodFiscal = true;
					} else if (isLastSale) {
						for (String textPart : (Vector<String>) StringHelper.split(pText, ' ')) {
							if (textPart.replaceAll("[^\\d.]", "").length() > 5) {
								break;
							}
						}
					}
					if (isCodFiscal) {
						// print the text in rows of at most 40 characters
						int numbersPerRow = pText.length() / 40;
						if (pText.length() - numbersPerRow * 40 > 0) {
							numbersPerRow++;
						}
						for (int i = 0; i < numbersPerRow; i++) {
							int start = i * 40;
							int end = Math.min(pText.length(), start + 40);
							String chunk = pText.substring(start, end);
							commands.add(new ReceiptTextLine(chunk));
						}
					}
				}
				isLastSale = false;
				continue;
			}
			if (tag.startsWith("S")) {
				isLastSale = true;
				// Sale fields: 0 name, 1 price, 2 quantity, 3 department, 5 tax, and an optional 8
				// unit of measure, which defaults to "buc".
				Vector split = StringHelper.split(tag.substring(index), ';');
				String priceString = (String) split.get(1);
				// A positive priceDigits means the price has an implied decimal point that is
				// inserted at that many places.
				if (this.priceDigits > 0) {
					priceString = StringHelper.insertDecimalPoint(priceString, this.priceDigits);
				}
				Double price = MathUtil.roundDecimal(Double.valueOf(StringHelper.parseDouble(priceString)), 2);
				Double quantity = MathUtil.roundDecimal(Double.valueOf(StringHelper.parseDouble((String) split.get(2))), 3);
				String productName = (String) split.get(0);
				String department = (String) split.get(3);
				String tax = (String) split.get(5);
				Integer taxCode = Integer.valueOf(-1);
				String check;
				// A matching entry in discountReplacements replaces the tax field before it is
				// read.
				if (Validator.isNotBlank(check = discountReplacements.get(tax))) {
					tax = check;
				}
				// A tax written as a percentage, such as "19%", is rounded to 2 decimals and
				// looked up as a code. A null map clears every command built so far and stops
				// parsing, though report jobs already collected or sent stay.
				if (tax.endsWith("%")) {
					Double tmpVal = MathUtil.roundDecimal(Double.valueOf(Double.parseDouble(tax.replace("%", "").trim())), 2);
					if (discountToCode == null) {
						commands.clear();
						return;
					}
					taxCode = discountToCode.get(tmpVal);
				} else {
					taxCode = Integer.valueOf(Integer.parseInt(tax));
				}
				String unitOfMeasure = "buc";
				String unitCell;
				if (split.size() >= 9 &&
						Validator.isNotBlank(unitCell = ((String) split.get(8)).trim())) {
					unitOfMeasure = unitCell;
				}
				// Names are cut to at most 72 characters.
				Integer charLimit = Integer.valueOf(Math.min(productName.length(), 72));
				String desc = productName.substring(0, charLimit.intValue());
				lastSaleItem = new SaleItem(desc, String.valueOf(taxCode).charAt(0), price, quantity, null, null, unitOfMeasure, department);
				commands.add(lastSaleItem);
				// currentValue holds this item's rounded value for a C line that may follow; the
				// target total grows by the same amount.
				currentValue = MathUtil.roundDecimalSafe(price * quantity, 2);
				targetTotalValue = MathUtil.roundDecimalSafe(targetTotalValue + currentValue, 2);
				continue;
			}
			if (tag.startsWith("C")) {
				isLastSale = false;
				Vector split = StringHelper.split(tag.substring(index), ';');
				// Field 1 is the discount value; field 0 picks the kind: "1" percentage discount,
				// "0" percentage markup, "2" markup by value, "3" discount by value.
				Double valoareReducere = MathUtil.roundDecimal(StringHelper.parseDouble((String) split.get(1)), 2);
				String tipReducere = (String) split.get(0);
				int pluginDiscountType = DiscountType.NO_DISCOUNT;
				if (tipReducere.equals("1")) {
					pluginDiscountType = DiscountType.DISCOUNT_PROCENTUAL;
				} else if (tipReducere.equals("0")) {
					pluginDiscountType = DiscountType.MAJORARE_PROCENTUAL;
				} else if (tipReducere.equals("2")) {
					pluginDiscountType = DiscountType.MAJORARE_VALORIC;
				} else if (tipReducere.equals("3")) {
					pluginDiscountType = DiscountType.DISCOUNT_VALORIC;
				}
				// Before the end of the sale, the discount is set on the last item only, with
				// switch cases 1 and 3 stored negated. A C line before any S line changes no item
				// but still moves the target total.
				if (!afterEnd) {
					if (lastSaleItem != null) {
						switch (SwitchMaps2.discountTypeSwitchMap[pluginDiscountType - 1]) {
							case 1:
								lastSaleItem.setReducerePercent(-valoareReducere.doubleValue());
								break;
							case 2:
								lastSaleItem.setReducerePercent(valoareReducere.doubleValue());
								break;
							case 3:
								lastSaleItem.setReducereAbs(-valoareReducere.doubleValue());
								break;
							case 4:
								lastSaleItem.setReducereAbs(valoareReducere.doubleValue());
								break;
						}
					}
				} else {
					// After the end, a DiscountCommand with the value negated for cases 1 and 3
					// goes on the receipt as its own line.
					double discVal = valoareReducere.doubleValue();
					switch (SwitchMaps2.discountTypeSwitchMap[pluginDiscountType - 1]) {
						default:
							break;
						case 1:
							discVal = -valoareReducere.doubleValue();
							break;
						case 3:
							discVal = -valoareReducere.doubleValue();
							break;
					}
					commands.add(new DiscountCommand(true, true, Double.valueOf(discVal), pluginDiscountType));
				}
				// The base is the whole receipt after the end, and otherwise the last item's
				// value.
				double totalValoare = afterEnd ? targetTotalValue : currentValue;
				double cTotalDupaReducere = totalValoare;
				switch (SwitchMaps2.discountTypeSwitchMap[pluginDiscountType - 1]) {
					default:
						break;
					case 1:
						// With markup active, the rounded percentage amount is added with its sign
						// flipped; otherwise the base is scaled, so 25.50 at 10 gives 22.95 either
						// way.
						if (isActiveMarkup) {
							cTotalDupaReducere = MathUtil.roundDecimalSafe(totalValoare + MathUtil.roundDecimalSafe(totalValoare * -valoareReducere.doubleValue() / 100.0D, 2), 2);
						} else {
							cTotalDupaReducere = MathUtil.roundDecimalSafe(totalValoare * (100.0D - valoareReducere.doubleValue()) / 100.0D, 2);
						}
						break;
					case 2:
						cTotalDupaReducere = MathUtil.roundDecimalSafe(totalValoare * (100.0D + valoareReducere.doubleValue()) / 100.0D, 2);
						break;
					case 3:
						cTotalDupaReducere -= Double.valueOf(MathUtil.roundDecimalSafe(valoareReducere.doubleValue(), 2)).doubleValue();
						cTotalDupaReducere = MathUtil.roundDecimalSafe(cTotalDupaReducere, 2);
						break;
					case 4:
						cTotalDupaReducere += Double.valueOf(MathUtil.roundDecimalSafe(valoareReducere.doubleValue(), 2)).doubleValue();
						cTotalDupaReducere = MathUtil.roundDecimalSafe(cTotalDupaReducere, 2);
						break;
				}
				// Both branches give target += after - before; the 25.50 to 22.95 case lowers the
				// target by 2.55.
				if (cTotalDupaReducere > totalValoare) {
					targetTotalValue += cTotalDupaReducere - totalValoare;
				} else {
					targetTotalValue -= totalValoare - cTotalDupaReducere;
				}
				targetTotalValue = MathUtil.roundDecimalSafe(targetTotalValue, 2);
				continue;
			}
			if (tag.startsWith("T")) {
				isLastSale = false;
				String value1;
				// Only the first T line uses the device serial as fiscal code, and only when no K
				// line has set one already; the serial is then cleared on the shared driver
				// instance, so later receipts do not reuse it.
				if (!isFiscalCodeAdded && Validator.isNotBlank(value1 = FiscalPrinterDriver2.getInstance().deviceSerial)) {
					if (fiscalCodes.length() == 0) {
						fiscalCodes.append(value1);
					} else {
						AppLogger.error(this, new StringBuilder().append("COD FISCAL EXISTENT IN FISIER (").append((Object) fiscalCodes).append(" ) . IGNOR CODUL FISCAL DE LA UTILIZATOR ( ").append(value1).append(" )").toString());
					}
					FiscalPrinterDriver2.getInstance().deviceSerial = null;
				}
				Vector paymentTypeLine;
				// Fields come from splitWithReplacement with '_' as the replacement character; an
				// amount field containing '_' is treated as missing.
				if ((paymentTypeLine = StringHelper.splitWithReplacement(tag.substring(index), ';', '_')).size() > 0) {
					int paymentMode = 0;
					try {
						// A payment mode that is not a number is logged and treated as 0.
						paymentMode = Integer.parseInt((String) paymentTypeLine.get(0));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (conversions != null && conversions.get(Integer.valueOf(paymentMode)) != null) {
						paymentMode = ((Integer)conversions.get(Integer.valueOf(paymentMode))).intValue();
					}
					boolean skip = false;
					// The printer payment type is the digit character of the mode, so mode 1
					// becomes '1'; a remapped mode of 10 or more would give a non-digit character.
					char paymentType = (char)(48 + paymentMode);
					// In compatibilityOld mode, payment mode 4 sends no payment and only marks the
					// end of the sale.
					if (paymentMode == 4 && this.compatibilityOld) {
						skip = true;
						afterEnd = true;
					}
					if (!skip) {
						Double amount = null;
						String value2;
						if (paymentTypeLine.size() > 1 &&
								!(value2 = (String) paymentTypeLine.get(1)).contains("_")) {
							if (Validator.isDecimal(value2)) {
								// A positive paymentDigits means the amount has an implied decimal
								// point inserted at that many places.
								if (this.paymentDigits > 0) {
									value2 = StringHelper.insertDecimalPoint(value2, this.paymentDigits);
								}
								amount = Double.valueOf(MathUtil.roundDecimalSafe(StringHelper.parseDouble(value2), 2));
							}
						}
						if (amount == null) {
							// With no usable amount, the payment covers what is left: target 22.95
							// with 10.00 already paid gives 12.95.
							amount = Double.valueOf(targetTotalValue - totalPlatit);
						}
						commands.add(new PaymentCommand3(paymentType, amount.doubleValue()));
						if (amount != null) {
							totalPlatit += amount.doubleValue();
						}
					}
				} else if (targetTotalValue > totalPlatit || !isFiscalCodeAdded) {
					commands.add(new PaymentCommand3('0', null));
					totalPlatit = targetTotalValue;
				}
				// Set after any T line, so only the first one can take the device serial or force
				// the bare '0' payment.
				isFiscalCodeAdded = true;
				continue;
			}
			if (tag.startsWith("I")) {
				isLastSale = false;
				Vector inputGetDataLine;
				// Cash-in/out needs a whole-number direction and a decimal amount; otherwise the
				// line is skipped. Direction 1 makes the amount negative, and incarcaDigits sets
				// an implied decimal point.
				if ((inputGetDataLine = StringHelper.splitWithReplacement(tag.substring(index), ';', '_')).size() >= 2) {
					String direction = (String) inputGetDataLine.get(0);
					String value3 = (String) inputGetDataLine.get(1);
					if (Validator.isInteger(direction) &&
							Validator.isDecimal(value3)) {
						if (this.incarcaDigits > 0) {
							value3 = StringHelper.insertDecimalPoint(value3, this.incarcaDigits);
						}
						Double amount = Double.valueOf(StringHelper.parseDouble(value3));
						if (Integer.valueOf(Integer.parseInt(direction)).intValue() == 1) {
							amount = Double.valueOf(-amount.doubleValue());
						}
						reportCommands.add(EcrConnection2.createCreditDebitReceipt(amount.doubleValue()));
					}
				}
				continue;
			}
			if (tag.startsWith("X")) {
				isLastSale = false;
				reportCommands.add(EcrConnection2.createXReport());
				continue;
			}
			if (tag.startsWith("Z")) {
				// Any '0' anywhere in a Z line turns it into an X report instead.
				if (tag.contains("0")) {
					isLastSale = false;
					reportCommands.add(EcrConnection2.createXReport());
					continue;
				}
				isLastSale = false;
				reportCommands.add(EcrConnection2.createZReport());
				continue;
			}
			if (tag.startsWith("A")) {
				// An A line containing Z gives a Z report, which is checked before X; an A line
				// with neither adds nothing.
				if (tag.contains("Z")) {
					isLastSale = false;
					reportCommands.add(EcrConnection2.createZReport());
					continue;
				}
				if (tag.contains("X")) {
					isLastSale = false;
					reportCommands.add(EcrConnection2.createXReport());
					continue;
				}
				continue;
			}
			if (tag.startsWith("D")) {
				isLastSale = false;
				continue;
			}
			if (tag.startsWith("K")) {
				// A K line replaces any fiscal code already collected; with no fields it leaves
				// the code empty.
				fiscalCodes.setLength(0);
				Vector cells;
				if ((cells = StringHelper.split(tag.substring(index), ';')).size() > 0) {
					fiscalCodes.append((String) cells.get(0));
				}
				continue;
			}
			if (tag.startsWith("L")) {
				afterEnd = true;
				continue;
			}
			// Display lines need the afisajClientEnabled licence feature; without it they fall
			// through and are ignored. Only three display kinds produce a command, and CLEAR reads
			// no text field.
			if (tag.startsWith("V") && LicenseManager.getInstance().hasFeature(FeatureFlag.afisajClientEnabled)) {
				isLastSale = false;
				Vector cells = StringHelper.split(tag.substring(index), ';');
				DisplayLine display = DisplayLine.getByCod((String) cells.get(0));
				String text = "";
				if (display != DisplayLine.CLEAR) {
					text = (String) cells.get(1);
				}
				PrinterCommand command = null;
				switch (SwitchMaps2.displayLineSwitchMap[display.ordinal()]) {
					case 1:
						command = new PrintHeaderCommand();
						break;
					case 2:
						command = new ReceiptQrCodeLine(text);
						break;
					case 3:
						command = new ReceiptBarcodeLine(text);
						break;
				}
				if (command != null) {
					commands.add(command);
					continue;
				}
				continue;
			}
			if (tag.startsWith("R")) {
				Vector reportTypeLine;
				// Report fields: 0 type, 2 start, 3 stop, optional 4 folder name; field 1 is not
				// read. A Z number that is not a number throws NumberFormatException out of this
				// method.
				String type = (String) (reportTypeLine = StringHelper.split(tag.substring(index), ';')).get(0);
				String start = (String) reportTypeLine.get(2);
				String stop = (String) reportTypeLine.get(3);
				String metaInfo = "";
				if (reportTypeLine.size() >= 5) {
					metaInfo = (String) reportTypeLine.get(4);
				}
				Date now = new Date();
				ReportType2 reportType = ReportType2.getByCod(type);
				Map params;
				// Each report job is sent to the connection at once, before the caller queues this
				// receipt's commands. Date-range periodic reports carry no results folder, and the
				// month report reads only the start field; date parse errors are only logged.
				switch (SwitchMaps2.reportTypeSwitchMap[reportType.ordinal()]) {
					default:
						break;
					case 1:
						if (LicenseManager.getInstance().hasFeature(FeatureFlag.periodicReportsEnabled)) {
							Integer zStart = Integer.valueOf(Integer.parseInt(start));
							Integer zStop = Integer.valueOf(Integer.parseInt(stop));
							(params = new Hashtable()).put("z_start", zStart);
							params.put("z_stop", zStop);
							params.put("tip_raport", PrintMode.SUMAR_PRINT);
							String reportResultsFolder = reportFolderName(metaInfo, this.periodicReportFolder, now);
							params.put("report_results_folder", reportResultsFolder);
							onTableUpdate(params);
						}
						break;
					case 2:
						if (LicenseManager.getInstance().hasFeature(FeatureFlag.periodicReportsEnabled)) {
							Integer zStart = Integer.valueOf(Integer.parseInt(start));
							Integer zStop = Integer.valueOf(Integer.parseInt(stop));
							(params = new Hashtable()).put("z_start", zStart);
							params.put("z_stop", zStop);
							params.put("tip_raport", PrintMode.DETALIAT_PRINT);
							String reportResultsFolder = reportFolderName(metaInfo, this.periodicReportFolder, now);
							params.put("report_results_folder", reportResultsFolder);
							onTableUpdate(params);
						}
						break;
					case 3:
						if (LicenseManager.getInstance().hasFeature(FeatureFlag.xmlReportsEnabled)) {
							Integer zStart = Integer.valueOf(Integer.parseInt(start));
							Integer zStop = Integer.valueOf(Integer.parseInt(stop));
							(params = new Hashtable()).put("z_start", zStart);
							params.put("z_stop", zStop);
							String reportResultsFolder = reportFolderName(metaInfo, this.xmlReportFolder, now);
							params.put("report_results_folder", reportResultsFolder);
							onTable(params);
						}
						break;
					case 4:
						if (LicenseManager.getInstance().hasFeature(FeatureFlag.periodicReportsEnabled)) {
							try {
								Date dataStart = DateFormats2.shortDateFormat.parse(start);
								Date dataStop = DateFormats2.shortDateFormat.parse(stop);
								(params = new Hashtable()).put("date_start", dataStart);
								params.put("date_stop", dataStop);
								params.put("tip_raport", PrintMode.SUMAR_PRINT);
								onTableUpdate(params);
							} catch (ParseException e) {
								AppLogger.logException(this, e);
							}
						}
						break;
					case 5:
						if (LicenseManager.getInstance().hasFeature(FeatureFlag.periodicReportsEnabled)) {
							try {
								Date dataStart = DateFormats2.shortDateFormat.parse(start);
								Date dataStop = DateFormats2.shortDateFormat.parse(stop);
								(params = new Hashtable()).put("date_start", dataStart);
								params.put("date_stop", dataStop);
								params.put("tip_raport", PrintMode.DETALIAT_PRINT);
								onTableUpdate(params);
							} catch (ParseException e) {
								AppLogger.logException(this, e);
							}
						}
						break;
					case 6:
						if (LicenseManager.getInstance().hasFeature(FeatureFlag.xmlReportsEnabled)) {
							try {
								Date dataStart = DateFormats2.shortDateFormat.parse(start);
								Date dataStop = DateFormats2.shortDateFormat.parse(stop);
								(params = new Hashtable()).put("date_start", dataStart);
								params.put("date_stop", dataStop);
								String reportResultsFolder = reportFolderName(metaInfo, this.xmlReportFolder, now);
								params.put("report_results_folder", reportResultsFolder);
								onTable(params);
							} catch (ParseException e) {
								AppLogger.logException(this, e);
							}
						}
						break;
					case 7:
						if (LicenseManager.getInstance().hasFeature(FeatureFlag.xmlReportsEnabled)) {
							try {
								Date month = DateFormats2.shortDateFormat.parse(start);
								(params = new Hashtable()).put("month", month);
								String reportResultsFolder = reportFolderName(metaInfo, this.xmlReportFolder, now);
								params.put("report_results_folder", reportResultsFolder);
								onTable(params);
							} catch (ParseException e) {
								AppLogger.logException(this, e);
							}
						}
						break;
				}
			}
		}
	}

	@Override
	public final void printReceipt(String productId, String bonId, EcrModel ecrType, String deviceSerial,
			ReceiptCallback ecrId, Map<Integer, Integer> tvaRateToCode, Map<String, String> discountToCode,
			Map<Integer, Boolean> hasDiscountReplacement) {
		// Nothing is checked or printed once the daily limit check fails.
		if (!FiscalPrinterDriver2.getInstance().checkDailyLimit()) {
			return;
		}
		// The base name and the extension of bonId go to the callback; the full bonId is used when
		// queuing.
		String[] bonIdPieces = FileUtil.splitExtension(bonId);
		String bonIdBase = bonIdPieces[0];
		String postLog = bonIdPieces[1];
		System.out.println(new StringBuilder().append("Received bonId \"").append(bonId).append("\" items \"").append(productId)
				.append("\" ecrType : ").append(ecrType).append(" serieFiscala : ").append(deviceSerial).toString());

		boolean isActiveMarkup = FiscalPrinterDriver2.getInstance().active;
		boolean isCriticalError = false;
		boolean isWarningError = false;
		// Validation runs only when model, serial and callback are all given; otherwise the text
		// goes straight to printing.
		if ((ecrType != null) && (deviceSerial != null) && (ecrId != null)) {
			new ReceiptLineParser();
			boolean correctBon = LicenseManager.getInstance().hasFeature(FeatureFlag.correctBonEnabled);
			Vector parsedErrors;
			// Returns, for each id, a Vector of maps keyed by ErrorSeverity, and puts general
			// errors into parsedErrors.
			Map parsed = ReceiptLineParser.parseLines(productId, ecrType, correctBon, parsedErrors = new Vector(), this.priceDigits, this.paymentDigits, this.nrLogic, tvaRateToCode, isActiveMarkup, FiscalPrinterDriver2.getInstance().tvaRateToCode, discountToCode, this.compatibilityOld, FiscalPrinterDriver2.getInstance().booleanSettings);

			System.out.println(parsed);
			for (Object id : parsed.keySet()) {
				// The check stops only between ids; all entries of the current id are still
				// scanned.
				if (isCriticalError) {
					break;
				}
				Iterator errorIterator = ((Vector)parsed.get(id)).iterator();
				while (errorIterator.hasNext()) {
					Map map = (Map)errorIterator.next();
					for (Object key : map.keySet()) {
						switch (SwitchMaps2.errorSeveritySwitchMap[((ErrorSeverity)key).ordinal()]) {
							case 1:
								isCriticalError = true;
								break;
						}
					}
				}
			}
			for (Object obj : parsedErrors) {
				Map map = (Map)obj;
				for (Object key : map.keySet()) {
					switch (SwitchMaps2.errorSeveritySwitchMap[((ErrorSeverity)key).ordinal()]) {
						case 1:
							isCriticalError = true;
							break;
					}
				}
			}

			if (!isCriticalError) {
				// The callback gets the parse result only when no error is critical; warnings
				// still reach it.
				ecrId.handleReceipt(parsed, productId, deviceSerial, bonIdBase, parsedErrors, postLog);
			}

			for (Object id : parsed.keySet()) {
				if (isWarningError) {
					break;
				}
				Iterator errorIterator = ((Vector)parsed.get(id)).iterator();
				while (errorIterator.hasNext()) {
					Map map = (Map)errorIterator.next();
					for (Object key : map.keySet()) {
						switch (SwitchMaps2.errorSeveritySwitchMap[((ErrorSeverity)key).ordinal()]) {
							case 2:
								isWarningError = true;
								break;
						}
					}
				}
			}
			for (Object obj : parsedErrors) {
				Map map = (Map)obj;
				for (Object key : map.keySet()) {
					switch (SwitchMaps2.errorSeveritySwitchMap[((ErrorSeverity)key).ordinal()]) {
						case 2:
							isWarningError = true;
							break;
					}
				}
			}
		}

		if (isCriticalError) {
			return;
		}
		// Warnings stop printing only when prevalidation is required.
		if ((isWarningError) && (isPrevalidareRequired())) {
			return;
		}
		// Without a connection the receipt is dropped with no error.
		if (this.driver != null) {
			Vector commands = new Vector();
			Vector parsed = new Vector();

			StringBuffer fiscalCodes = new StringBuffer();
			parseReceipt(productId, commands, parsed, tvaRateToCode, isActiveMarkup, FiscalPrinterDriver2.getInstance().tvaRateToCode, fiscalCodes, discountToCode);

			// A receipt is queued only if parsing produced commands; a run of only report lines
			// queues nothing.
			if (commands.size() > 0) {
				this.driver.enqueueReceipt(commands, bonId, fiscalCodes.toString());
			}
			// Report jobs from I, X, Z and A lines are sent after the receipt is queued, in the
			// order they appeared.
			for (Iterator receiptIterator = parsed.iterator(); receiptIterator.hasNext(); ) {
				BonGroup receipt = (BonGroup)receiptIterator.next();
				this.driver.printReceipt(receipt);
			}
		}
	}

	@Override
	public final void onEvent(ReceiptLogger2 obj) {
		// Listeners are only appended; the same listener added twice is kept twice.
		this.listeners.add(obj);
	}

	@Override
	public final boolean startPrinting() {
		// Always reports success once start returns; the connection must exist.
		this.driver.start();
		return true;
	}

	@Override
	public final void onFinish() {}

	@Override
	public final void onError() {
		// Only sets the connection's reconnect flag; the connection acts on it.
		this.driver.reconnect = true;
	}
}
