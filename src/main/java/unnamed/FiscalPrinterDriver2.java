/*
 * A singleton driver that holds the printer device, its setting maps and the fiscal code, and
 * turns input into fiscal receipts. moveReceiptFile reads a receipt text file and has a device
 * print it. It then moves the file into an output directory, or deletes it unless it is the file
 * the receipt settings answer into. printSale builds a sale line, an optional commission line and
 * one card payment from a settings map. checkClock compares device and PC time, may reset the
 * device clock or exit, and sets the daily counter that checkDailyLimit spends. createInstance
 * must run first: getInstance, which checkClock itself calls, returns null until then.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import ro.ixsanix.ecr.EcrMainGui;

public class FiscalPrinterDriver2 {
	private static FiscalPrinterDriver2 instance;
	String fiscalCode;
	/**
	 * Reassigned by checkClock on its first call and on each new day; decremented by
	 * checkDailyLimit.
	 */
	private int receiptsLeftToday = 300;
	public boolean active;
	public Date lastDate;
	public GuiLogger uiListener;
	public Map<Integer,Integer> intSettings;
	public Map<String,String> stringSettings;
	public Map<Integer,Boolean> booleanSettings;
	public EcrModel deviceInfo;

	public ReceiptCallback receiptSettings;

	public EcrPrinterBase device;
	public Map<Double,Integer> tvaRateToCode;
	public Map<Integer,Double> tvaCodeToRate;
	public String deviceSerial;
	public static int counter = 0;
	/**
	 * Prints through the device passed in, not the device field. It returns true once printing
	 * returns, even when a later move or delete fails, because those failures only raise messages.
	 * It returns false only on IOException; other exceptions reach the caller.
	 */
	public final synchronized boolean moveReceiptFile(EcrPrinterBase d , File f , String charset, File outputDir,boolean closeReceipt) {
		try {
			String file = f.getAbsolutePath();
			String name = f.getName();
			// An empty charset is passed as null, leaving the encoding choice to FileUtil.
			String fileText = StringHelper.isNotEmpty(charset) ?FileUtil.readFileWithCharset(file, charset) : FileUtil.readFileWithCharset(file ,null);
			f.getName();
			// Printing comes before any move or delete, so a thrown IOException leaves the input
			// file where it was.
			d.printReceipt(fileText, name, this.deviceInfo, this.fiscalCode, this.receiptSettings, this.intSettings, this.stringSettings, this.booleanSettings);
			if(outputDir != null) {
				if(!outputDir.exists()) {
					// The mkdirs result is not checked; the exists test below decides what
					// happens.
					outputDir.mkdirs();
				}
				if(outputDir.exists()) {
					String nUmeFisier = outputDir.getAbsolutePath() + File.separator + name;
					File dest = new File(nUmeFisier);
					if(dest.exists()) {
						// A same-named file is removed first because File.renameTo can fail onto
						// an existing target. If it cannot be removed, the user is told and the
						// rename is still tried.
						if(! dest.delete()) {
							
							String msg = new StringBuilder()
									.append("NU POT MUTA fisierul ")
									.append(name)
									.append(" in directorul ")
									.append(outputDir.getAbsolutePath())
									.append(" !! Exista deja un fisier cu acelasi nume care nu poate fi sters !! Trebuie sters manual, APOI APASATI OK").toString();
							if(uiListener != null) {
								uiListener.error(msg);
							}
							EcrHelper.showMessageFrame(AppWindow.mainFrame, msg, UiMessages.attention);
						}
					}
					File newFile = new File(nUmeFisier);
					// renameTo signals failure by returning false rather than by throwing.
					if(!f.renameTo(newFile)) {
						String msg = new StringBuilder()
								.append("NU POT MUTA fisierul ")
								.append(file)
								.append(" in directorul ")
								.append(outputDir.getAbsolutePath())
								.append(" !! Inchideti alte programe care pot folosi fisierul, APOI APASATI OK").toString();
						if(uiListener != null) {
							uiListener.error(msg);
						}
						EcrHelper.showMessageFrame(AppWindow.mainFrame, msg, UiMessages.attention);
								
					
					}
					
				} else {
					String msg = new StringBuilder()
							.append("NU POT CREA DIRECTORUL ")
							.append(outputDir.getAbsolutePath())
							.append(" !! Trebuie creat manual si cu drepturi de scriere . Programul se va inchide, trebuie repornit manual !! ").toString();
					if(uiListener != null) {
						uiListener.error(msg);
					}
					EcrHelper.showMessageFrame(AppWindow.mainFrame, msg, UiMessages.attention);
					// The program exits when the output directory is still missing after mkdirs.
					StringHelper.exit();
				}
			} else {
				// With no output directory, the path the receipt settings write their answer to is
				// worked out. The input file must not be deleted if it is that same file.
				String[] nu = FileUtil.splitExtension(f.getName()) ;
				String fileName = nu[0];
				String fileExt = nu[1];
				ReceiptCallback cb = this.receiptSettings;
				String outputFile = null;
				String dir = null;
				if(cb.saveToFile) {
				
					// When answering in the same file, the path is cb.outputDir plus the original
					// name, so it can equal the input path.
					if(Boolean.parseBoolean(cb.properties.getProperty(ConfigKey.answerInTheSameFile.toString()))) {
						dir = cb.outputDir;
						outputFile = dir + File.separator + fileName + "." + fileExt;
					} else {
						dir = cb.outputDirFile.getAbsolutePath() + File.separator;
						String fName = cb.fileNamePattern;
						Date current = new Date();
						String fDate = cb.dateFormat.format(current);
						String fTime = cb.timeFormat.format(current);
						// For example, the pattern "%%file%%_%%date%%.%%ext%%" with input
						// "bon.txt" gives "bon_" plus the formatted date plus ".txt".
						fName = fName.replace("%%file%%", fileName).replace("%%date%%", fDate).replace("%%time%%", fTime).replace("%%ext%%", fileExt);
						outputFile = dir + File.separator + fName;
					}
					
				} else {
					if(cb.saveCopy) {
						// Without saveToFile, copyPath counts as the output file only when
						// saveCopy is set.
						outputFile = cb.copyPath;
					}
				}
				// A plain string comparison with the absolute input path; another spelling of the
				// same path counts as different.
				boolean sameFile = outputFile != null &&  file.equals(outputFile);
				// closeReceipt false always keeps the input file; the reader thread passes true.
				if(closeReceipt &&  !sameFile) {
					boolean deleted = f.delete();
					
					if(!deleted) {
						String msg = new StringBuilder()
								.append("NU POT STERGE FISIERUL ")
								.append( f.getAbsolutePath())
								.append(" !! Trebuie sters manual altfel se pot dubla bonurile !! . APOI APASATI OK ").toString();
						if(uiListener != null) {
							uiListener.error(msg);
						}
						EcrHelper.showMessageFrame(AppWindow.mainFrame, msg, UiMessages.attention);
					}
				}
			}
			return true;
		} catch (IOException e) {
			AppLogger.logException(this, e);
		}
		return false;
	}
	/**
	 * A failure to read tva_mapping.bin is only printed, and tvaCodeToRate stays null. deviceInfo
	 * is set only when the factory returns a device.
	 */
	private FiscalPrinterDriver2(String ecrType) {
		super();
		intSettings = new Hashtable<Integer, Integer>();
		stringSettings = new Hashtable<String, String>();
		this.active = false;
		lastDate = null;
		
		try {
			
			tvaCodeToRate = (Map<Integer, Double>) FileUtil.readObjectFile("tva_mapping.bin");
			
		} catch (Exception me) {
			me.printStackTrace();
		} 
		device = EcrFactory.createEcr(ecrType, null,false);
		if(device != null)
			this.deviceInfo = device.ecrType;
		
	}
	
	/**
	 * Reads the -ecrType value from args and replaces any earlier instance.
	 */
	public static synchronized FiscalPrinterDriver2 createInstance(String[] args) {
		String ecrType = NumberFormatUtils.lookupValue("-ecrType",args) ;
		instance = new FiscalPrinterDriver2(ecrType);
		return instance;
		
	}
	public static synchronized FiscalPrinterDriver2 getInstance() {
	      return instance;
	}
	

	public final boolean printSale(double amount, boolean closeReceipt, Map settings) {

		try {
			Vector payments = new Vector();
			Vector idLines = new Vector();
			Vector sales = new Vector();

			double amounts[] =  computeAmounts(amount, settings);
			double value = amounts[0];
			double comisionAmount = amounts[1];
			double total = amounts[2];

			String percentOfCash = (String) settings.get(ConfigKey.ELIBERARE_TVA_COD.toString());
			double tvaRate = Double.valueOf((String) settings.get(ConfigKey.ELIBERARE_TVA_COTA.toString()));
			int elibPc = Integer.valueOf((String) settings.get(ConfigKey.ELIBERARE_PRODUS_COD.toString()));
			String elibPcd = (String) settings.get(ConfigKey.ELIBERARE_PRODUS_CODDEPARTAMENT.toString())  ;
			String elibPcn = (String) settings.get(ConfigKey.ELIBERARE_PRODUS_NUME.toString());

			// The value from ELIBERARE_TVA_COD travels in the SaleLine beside the parsed rate.
			SaleLine sl = new SaleLine(elibPcn, 1d, value,value, 0,  elibPc, elibPcd,1,percentOfCash,tvaRate,"","RON");
			sales.add(sl);
			// The commission line is added only when StringHelper.isPositive accepts the computed
			// commission.
			if(StringHelper.isPositive(comisionAmount)) {
				String percentOfCashCommission = (String) settings.get(ConfigKey.COMISION_TVA_COD.toString());
				double tvaRateCommission = Double.valueOf((String) settings.get(ConfigKey.COMISION_TVA_COTA.toString()));
				int comisionPc = Integer.valueOf((String) settings.get(ConfigKey.COMISION_PRODUS_COD.toString()));
				String comisionPcd = (String) settings.get(ConfigKey.COMISION_PRODUS_CODDEPARTAMENT.toString());
				String comisionPcn = (String) settings.get(ConfigKey.COMISION_PRODUS_NUME.toString());
		
				
				SaleLine commissionSl = new SaleLine(comisionPcn, 1d, comisionAmount,comisionAmount,
						0,  comisionPc, comisionPcd, 1,
						percentOfCashCommission,tvaRateCommission,"","RON");
				sales.add(commissionSl);
		
			}
			String pt = (String) settings.get(ConfigKey.CARD_CODCASA.toString()) ;
			String pn = (String) settings.get(ConfigKey.CARD_NUME.toString());
			// Built only so that its label can serve as the payment note.
			CashDefault default_ = new CashDefault(-1, pn, pt, false, -1, -1, false, false, true);

			PaymentSummary s = new PaymentSummary();
			s.paymentType = pt;
			s.total = MathUtil.roundDecimalSafe(total, 2);
			s.note = default_.getLabel();
			payments.add(s);
			
			 String orderId = (String) settings.get(ConfigKey.ORDER_IDENTIFIER.toString());
				// A missing order id becomes an empty string before printing.
				if(orderId == null) {
					orderId = "";
				}
			device.printReceipt(sales, total, payments,idLines,   orderId);
			if(closeReceipt) {
				device.onFinish();
				
			}
			// Only the base value is passed, negated; the commission is left out. With the example
			// above this is -100.
			device.onAmount(-value);
			
			return true;
			
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	

	
	}
	
	/**
	 * Returns value, commission, total and rate in that order. Input 99.999 rounds to 100.0; a
	 * rate of "1.5" gives commission 1.5 and total 101.5.
	 */
	public static double[] computeAmounts(double value,Map settings) {
		double amounts[] = new double[4];
		value = MathUtil.roundDecimalSafe(value, 2);
		double comisionRate = Double.valueOf((String) settings.get(ConfigKey.COMISION_PROCENT.toString()));
		double comisionAmount = MathUtil.roundDecimalSafe((comisionRate * value) / 100, 2);
		// The total is not rounded again; printSale rounds it when it builds the payment.
		double total = value + comisionAmount;
		amounts[0] = value;
		amounts[1] = comisionAmount;
		amounts[2] = total;
		amounts[3] = comisionRate;
		
		return amounts;
	}


		/**
		 * With the feature flag the counter is never touched. Otherwise the method returns true
		 * while receipts remain, decrementing first. At zero it returns false and the counter
		 * stays at zero.
		 */
		public final boolean checkDailyLimit() {
			if(LicenseManager.getInstance().hasFeature(FeatureFlag.bonLimit300Disabled)) {
				return true;
			}
			if(receiptsLeftToday > 0) {
				receiptsLeftToday--;
				if(this.uiListener != null)
					uiListener.info("Mai puteti tipari " + receiptsLeftToday + " bonuri fiscale in ziua calendaristica curenta.");
				return true;
			} else {
				if(this.uiListener != null)
					uiListener.info("In ziua calendaristica curenta nu mai puteti tipari bonuri fiscale. Achizitionati cel putin fiscalWireBasic.");
				return false;
			}
		}
		public final void checkClock(Date deviceTime) {
			Date serverTime = new Date();
			// Absolute difference in milliseconds, whichever clock is ahead.
			long skew = serverTime.getTime()  - deviceTime.getTime() ;
			skew = Math.abs(skew);
			if(this.uiListener != null)
				this.uiListener.warning("Data si ora echipamentului fiscal : " + DateFormats2.formatDate(deviceTime, DateFormats.fullDateFormat));
			// Goes through getInstance(), so deviceInfo of the singleton must be non-null.
			if(getInstance().deviceInfo.isCanSetDateFromPc()) {
				if(this.uiListener != null) {
					 // 1000 * 60 * 5 is 300,000 ms. The clock prompt appears only when a
					 // uiListener is set.
					 if(skew > 1000 * 60 * 5) {
						 String text ="Diferenta de ceas intre casa si computer mai mare de 5 minute !\n "
						 		+ "Voi regla automat ora in casa de marcat la ora PC-ului\n"
						 		+ "( acum ora PC-ului este " + DateFormats2.formatDate(new Date(), DateFormats.fullDateFormat) + ")\n "
						 		+ "ESTE NECESAR SA EFECTUEZ INCHIDEREA DE ZI ( RAPORT Z ) !!\n APASA YES pt confirmare !!" ;
						 System.out.println(text);
						 this.uiListener.warning(text);
						 AppLogger.severe(this, text);
						boolean yes = EcrHelper.confirmDialog(AppWindow.mainFrame, text, UiMessages.confirmation);
						if(yes) {
							GuiLogger listener = this.uiListener;
							String password = EcrHelper.askPassword(AppWindow.mainFrame, "Introduceti parola de configurare");
							// The clock is reset only after confirmation and a correct settings
							// password. A cancelled or wrong password leaves it unchanged and the
							// program keeps running.
							if(password != null && EcrMainGui.checkSettingsPassword(listener.gui, password)) {
								device.onReset();
								device.onDate(new Date());
							}
						} else {
							EcrHelper.showMessageFrame(AppWindow.mainFrame, "Eroarea de ceas este prea mare, programul se va inchide !", UiMessages.error);
							StringHelper.exit();
						}
						
					}
				}
			}
			// The first call records the device time; later calls only look for a day change.
			if(this.lastDate == null) { 
				lastDate = deviceTime;

				if(!LicenseManager.getInstance().hasFeature(FeatureFlag.bonLimit300Disabled)) {
					
					// 1000 * 60 * 60 * 3 is 10,800,000 ms. A null fiscal code or "000000" skips
					// this exit.
					if(fiscalCode != null && !fiscalCode.equals("000000") && skew > 1000 * 60 * 60 * 3) {
						String msg ="diferenta intre casa si computer mai mare de 3 h, refuz sa pornesc driverul : " +  DateUtils.formatDuration(deviceTime.getTime(), serverTime.getTime()) + ". VERIFICATI ORA SI DATA SISTEMULUI SI A CASEI !!";
						
						System.out.println(msg);
						if(this.uiListener != null) {
							this.uiListener.error(msg);
						}
						AppLogger.severe(this, msg);
						EcrHelper.showMessageFrame(AppWindow.mainFrame, msg, UiMessages.error);

						StringHelper.exit();
					}
					
					// Midnight at the start of the day after the device date.
					Date endDate = DateUtils.getStartOfDay(DateUtils.addDays(deviceTime, 1));
					
					// With two hours left, diff is 7,200,000 ms; the product is 37.5 and the int
					// cast truncates it to 37.
					long diff = endDate.getTime()  - deviceTime.getTime();
					// scales the daily receipt limit to the time left until the next day
					this.receiptsLeftToday = (int) (5.208333333333333e-06 * diff);
				}
				
			} else {
					Date lastDay = lastDate;
					
					// Same-day calls change nothing. On a new day the counter goes back to 300
					// even with the feature flag; only the message depends on the flag.
					if(!DateUtils.isSameDay(deviceTime, lastDay)) {
						this.lastDate = deviceTime;
						receiptsLeftToday = 300;

						if(!LicenseManager.getInstance().hasFeature(FeatureFlag.bonLimit300Disabled)) {
							System.out.println("Schimbare de data: " + deviceTime + " available bons " + receiptsLeftToday);
							if(uiListener != null)
								this.uiListener.info("Noua zi calendaristica . Resetez numarul de bonuri la : " + this.receiptsLeftToday);
						}
					}
			}
		}

		/**
		 * Stores the value in the static PrinterUtils.text and leaves the fiscalCode field
		 * unchanged.
		 */
		public final void setCif(String value) {
			PrinterUtils.text = value;
			if(uiListener != null)
				uiListener.info("CIF: " + PrinterUtils.text);
			
		}
	}
