/*
 * Main window and start-up entry point of a desktop driver that feeds command files to a fiscal
 * cash register. main reads conf/ecr.properties and fills in defaults. It also configures the
 * FiscalPrinterDriver2 singleton and its payment and VAT remapping. It then picks resident mode (a
 * directory reader thread) or single-file mode (one command file, then exit). The constructor
 * checks the reseller key, builds the tray icon and the Operations and Settings tabs, and starts
 * the license watcher threads. The GUI is built after the driver instance exists, because the
 * actions panel asks the driver which features the model supports. The many static accessors let
 * listener classes reach this window's private widgets and helpers.
 */
package ro.ixsanix.ecr;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import unnamed.ConfigKey;
import unnamed.ProductInfo;
import unnamed.ConfigValueResolver;
import unnamed.FiscalLogFileFilter;
import unnamed.MainGuiActionListener;
import unnamed.PatternFileFilter;
import unnamed.SerialTypeChangeListener;
import unnamed.ChooseDirectoryListener;
import unnamed.AnswerInSameFileListener;
import unnamed.ChooseCommandMoveDirListener;
import unnamed.ChooseAnswerDirListener;
import unnamed.ChooseDefaultCommandFileListener;
import unnamed.ChooseDefaultAnswerFileListener;
import unnamed.CashRegisterCuiListener;
import unnamed.ClearFieldsTask;
import unnamed.ShowWindowListener;
import unnamed.CashInOutListener;
import unnamed.RunCallableListener;
import unnamed.XzReportListener;
import unnamed.ZReportListener;
import unnamed.SummaryReportListener;
import unnamed.DetailReportListener;
import unnamed.DeviceDetectionHandler;
import unnamed.EcrCompatibilityMode;
import unnamed.EcrModel;
import unnamed.GuiLogger;
import unnamed.SerialLibraryType;
import unnamed.XmlReportAction;
import unnamed.PeriodicReportAction;
import unnamed.RefreshAction;
import unnamed.OpenManualAction;
import unnamed.MinimizeAction;
import unnamed.CloseDayAction;
import unnamed.SessionRefreshAction;
import unnamed.ClearFieldsTask2;
import unnamed.AmountKeyListener;
import unnamed.CashbackAction;
import unnamed.CallableAction;
import unnamed.TrayIconMouseListener;
import unnamed.SaveConfigAction;
import unnamed.ChangePasswordAction;
import unnamed.ScheduleLicenseAction;
import unnamed.PrevalidationMode;
import unnamed.PriceDisplayMode;
import unnamed.ReceiptLineParser;
import unnamed.ChoiceDialog;
import unnamed.UiMessages;
import unnamed.EcrPidManager;
import unnamed.PidLock;
import unnamed.DateUtils;
import unnamed.AppWindow;
import unnamed.LicenseManager;
import unnamed.FeatureFlag;
import unnamed.EcrPrinterBase;
import unnamed.GuiLogger2;
import unnamed.LicenseExpiryChecker;
import unnamed.PaidLicenseWatcher;
import unnamed.TrialLicenseWatcher;
import unnamed.FileUtil;
import unnamed.DateFormats2;
import unnamed.AppLogger;
import unnamed.StringHelper;
import unnamed.LicenseManager2;
import unnamed.LicenseType;
import unnamed.License;
import unnamed.LicenseFile;
import unnamed.LicenseRequest;
import unnamed.CustomerContact;
import unnamed.RequestListener;
import unnamed.LicenseCallback;
import unnamed.LicenseInput;
import unnamed.ReceiptCallback;
import unnamed.EcrHelper;
import unnamed.EcrFactory;
import unnamed.ReceiptLogger2;
import unnamed.FiscalPrinterDriver2;
import unnamed.DirectoryReaderThread;
import unnamed.Validator;

/**
 * Swing frame holding every operator and settings widget. One Properties object is shared with
 * EcrFactory's cache, so its values are the live configuration.
 */
public class EcrMainGui extends JFrame {

	/**
	 * Sets the mode flags and config before building any panel, because the panel builders read
	 * them. Loads and checks the reseller key, creates the tray icon when the platform has one,
	 * and lays out the tabs. It then shows the window or starts it iconified, starts the license
	 * watchers and, as the last step, publishes the frame as AppWindow.mainFrame.
	 */
	public EcrMainGui(Properties config, String version, boolean singleMode, boolean residentMode) {
		// The frame itself is the parent component for dialogs raised from the report and close
		// methods.
		panel = this;
		resident = residentMode;
		singleFile = singleMode;
		this.version = version;
		configs = config;
		// The date pattern used to read reseller_key.json comes from config, with "MMM d, yyyy
		// hh:mm:ss aaa" as the default.
		resellerKey = EcrHelper.readJsonFile("reseller_key.json", config.getProperty(ConfigKey.resellerKeyDateFormat.name(), "MMM d, yyyy hh:mm:ss aaa"));
		licenseInterface = new RequestListener(this);

		// A missing key file or a failed checksum each shows an error and then calls
		// StringHelper.exit before any UI is built.
		if (resellerKey == null) {
			EcrHelper.showErrorMessage(panel, "Lipsa fisier reseller_key.json", "Programul se va inchide");
			StringHelper.exit();
		}
		if (!resellerKey.verifyChecksum()) {
			EcrHelper.showErrorMessage(panel, "Fisier reseller_key.json corupt !!", "Programul se va inchide");
			StringHelper.exit();
		}

		// With a tray, closing the window only hides it so the driver keeps running and can be
		// restored from the tray menu. Without one, JFrame.EXIT_ON_CLOSE ends the JVM when the
		// window is closed.
		if (SystemTray.isSupported()) {
			System.out.println("system tray supported");
			tray = SystemTray.getSystemTray();

			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

			BufferedImage image = null;

			try {
				// The icon is loaded through the system class loader from the classpath. On an
				// IOException the stack trace is printed and image stays null.
				image = ImageIO.read(ClassLoader.getSystemResource("images/dever_logo_mic.png"));
				setIconImage(image);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The popup has three items: close driver, show and hide. Each listener receives this
			// frame so it can act on it.
			PopupMenu trayMenu = new PopupMenu();
			MenuItem closeItem = new MenuItem("Inchide driver");
			closeItem.addActionListener(new MainGuiActionListener(this));
			trayMenu.add(closeItem);
			MenuItem showItem = new MenuItem("Afiseaza");
			showItem.addActionListener(new ShowWindowListener(this));
			trayMenu.add(showItem);
			MenuItem minimizeItem = new MenuItem("Ascunde");
			minimizeItem.addActionListener(new MinimizeAction(this));
			trayMenu.add(minimizeItem);

			trayIcon = new TrayIcon(image, "FiscalWire by Contoso [.ro]", trayMenu);
			trayIcon.setImageAutoSize(true);

			try {
				// SystemTray.add throws AWTException when the desktop tray is not available at
				// that moment. The error is only printed and construction continues.
				tray.add(trayIcon);
			} catch (AWTException e) {
				e.printStackTrace();
			}
			setIconImage(image);
			trayIcon.addMouseListener(new TrayIconMouseListener(this));
		} else {
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}

		getContentPane().setLayout(new MigLayout());

		JTabbedPane tabs = new JTabbedPane();

		// ECR_TYPE must be the exact name of an EcrModel constant, because Enum.valueOf throws on
		// any other string. main makes sure the key is set before this constructor runs.
		EcrModel ecrType = EcrModel.valueOf(configs.getProperty(ConfigKey.ECR_TYPE.toString()));

		// Three columns with the first one growing, and four rows with the last one growing, so
		// the log panel takes any extra height.
		JPanel operatiuniPanel = new JPanel(new MigLayout("", "[grow][][]", "[][][][grow]"));
		// Grid: about (two columns) next to actions, then cash in/out (two columns) next to
		// cash-back, then the fiscal code row and the log row, each spanning all three columns.
		operatiuniPanel.add(buildAboutPanel(), "grow, span 2");
		operatiuniPanel.add(buildActiuniPanel(), "grow, wrap");
		operatiuniPanel.add(buildDepuneScoatePanel(), "grow, span 2");
		operatiuniPanel.add(buildCashBackPanel(), "grow, wrap");
		operatiuniPanel.add(buildCodFiscalPanel(), "growx, span 3, wrap");

		operatiuniPanel.add(buildLogPanel(), "grow, span 3");
		tabs.addTab("Operatiuni", operatiuniPanel);

		// The model is passed down because the cash-back settings take their default card payment
		// code from it.
		tabs.addTab("Setari", buildSettingsPanel(ecrType));

		getContentPane().add(tabs);
		// pack runs before the window is shown so the frame gets the preferred size of its
		// content.
		pack();

		// startMinimized is written by main as "false" when it is missing, so the parse gets a
		// real value in the normal flow.
		boolean minimize = Boolean.parseBoolean(configs.getProperty(ConfigKey.startMinimized.toString()));

		if (minimize) {
			// In minimized mode the frame is never made visible here, only marked iconified. It is
			// meant to be opened from the tray's show item.
			setVisible(false);
			setExtendedState(JFrame.ICONIFIED);
		} else {
			setVisible(true);
		}

		// All three watcher threads log through one GuiLogger2 on this frame. The trial and paid
		// watchers read the same request file names that cerereLicentaImpl writes, and the expiry
		// checker reads the paid one.
		GuiLogger2 log = new GuiLogger2(this);
		TrialLicenseWatcher trial = new TrialLicenseWatcher(log, "licenserequest_fiscalwire_trial.txt", resellerKey);
		trial.start();
		PaidLicenseWatcher paid = new PaidLicenseWatcher(log, "licenserequest_fiscalwire_paid.txt", resellerKey);
		paid.start();

		LicenseExpiryChecker l = new LicenseExpiryChecker(log, "licenserequest_fiscalwire_paid.txt");
		l.start();

		// This is the last step, so AppWindow.mainFrame refers to this frame only once it is fully
		// built. Dialogs shown earlier in main get whatever value it held before.
		AppWindow.mainFrame = this;

	}

	/**
	 * Builds the Settings tab: three sub-tabs plus Save, Change Password and Request License
	 * buttons. The tip argument is only used by the cash-back sub-tab.
	 */
	private JPanel buildSettingsPanel(EcrModel tip) {
		JPanel ret = new JPanel(new MigLayout("", "grow"));
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Standard", buildStrandardSettingsPanel());
		tabs.addTab("Altele", buildOtherSettingsPanel());
		tabs.addTab("Cash-back", buildCashbackSettingsPanel(tip));
		ret.add(tabs, "span 3, wrap, growx");
		JButton salveaza = new JButton("Salveaza si Restart");
		salveaza.addActionListener(new SaveConfigAction(this));
		ret.add(salveaza);
		JButton changePass = new JButton("Schimba parola si Restart");
		changePass.addActionListener(new ChangePasswordAction(this));
		ret.add(changePass);

		// Kept in a field, unlike the other two buttons, so the license button can be reached
		// after the panel is built.
		cereLicenta1 = new JButton("Cere licenta");
		cereLicenta1.addActionListener(new ScheduleLicenseAction(this));
		ret.add(cereLicenta1);
		return ret;
	}

	/**
	 * This method will call the LicenseManager.
	 */
	public final boolean cerereLicentaImpl(LicenseType requestedType, String appName, String appVersion) {

		String outputFile = "";
		String titlu = "";
		// The day counts are collected as text and handed to LicenseInput. They stay empty for
		// types that no case below fills in.
		StringBuffer licenseValidityDays = new StringBuffer();
		StringBuffer validUntilDays = new StringBuffer();
		StringBuffer graceDays = new StringBuffer();

		// Trial types give 30/30 days with 0 grace days and the trial request file. For
		// newLicense, grace becomes "1", the check in the next case then sees length 1 and skips,
		// and control falls into the paid block for 1825/1825 days. extend, migrate and modify
		// reach the paid block with grace left empty. Any other type leaves every value empty and
		// outputFile as "".
		switch (requestedType) {
		case trial:
		case trialBG:
			titlu = "TRIAL";
			outputFile = "licenserequest_fiscalwire_trial.txt";

			licenseValidityDays.append("30");
			validUntilDays.append("30");
			graceDays.append("0");
			break;
		case newLicense:

			// graceDays is still empty on a direct entry, so this always appends. The length check
			// matters for the fall-through into the next case, where it stops a second "1" from
			// being added.
			if (graceDays.length() == 0) {
				graceDays.append("1");
			}
		case newLicenseAfterTrialBackgroud:
			if (graceDays.length() == 0) {
				graceDays.append("1");
			}
		case extend:
		case extendBackground:
		case migrate:
		case modify:
			titlu = "PLATITA";
			outputFile = "licenserequest_fiscalwire_paid.txt";
			// Paid requests use 1825 days for both validity and valid-until. These values are
			// fixed here, not read from config.
			licenseValidityDays.append("1825");
			validUntilDays.append("1825");
			break;
		default:
			break;
		}

		LicenseInput input = new LicenseInput(this, graceDays, validUntilDays, licenseValidityDays, appName);

		LicenseFile licenseData = null;
		// When a license is already loaded, its file is re-read and parsed, so the request carries
		// the current license data.
		License license = LicenseManager.getInstance().license;

		String fisierLicenta = null;

		if (license != null) {
			
			fisierLicenta = license.filePath;
			
			String licenseText;
			// The text is assigned inside the condition. A null path or blank file text leaves
			// licenseData null, and it is passed on as null.
			if (fisierLicenta != null && Validator.isNotBlank(licenseText = LicenseManager2.readFileText(new File(fisierLicenta)))) {
				licenseData = LicenseManager2.parseLicenseJson(licenseText);
			}
		} else {
			// license is not loaded, build the license data from the product info.
			ProductInfo productInfo = new ProductInfo(appVersion, appName, input);
			// With no license loaded, the license data is built from product info whose values
			// come from the same LicenseInput.
			licenseData = LicenseManager2.buildLicense(productInfo, new ConfigValueResolver(input));
		}


		File requestFile = null;
		// For the default case outputFile is "", and new File("").exists() returns false, so that
		// type skips the pending-request check.
		if ((requestFile = new File(outputFile)).exists()) {
			try {
				// The existing request is read only to show its id in the warning.
				LicenseRequest requestInfo = LicenseManager2.readLicenseRequest(requestFile);

				Vector<String> msg = new Vector<String>();
				msg.add("Exista deja o cerere de licenta de tip " + titlu + " cu id-ul " + requestInfo.requestId + " . !!");
				msg.add("Se recomanda sa asteptati descarcarea automata a licentei !!");
				// titlu is "TRIAL" for trial types, so the case-insensitive match selects the
				// trial retry text. Every paid type gets the paid text.
				if (titlu.equalsIgnoreCase("trial")) {
					msg.add("FiscalWire va reincerca la fiecare 10 secunde pt Licenta TRIAL, si o va reincarca automat !");
					msg.add("Daca licenta TRIAL nu este incarcata in 10 minute, si Internetul este functional, reporniti programul si apoi contactati distribuitorul/servisantul !");
				} else {
					msg.add("FiscalWire va reincerca la fiecare 6h pt Licenta Platita, si o va incarca automat cand este disponibila / aprobata !");
				}
				msg.add("Internetul trebuie sa fie functional !");
				msg.add("<font color=\"red\">Doar in cazul in care ati GRESIT cererea de licenta initiala, anulati cererea veche si faceti alta cerere !!</font>");

				EcrHelper.showInfoList(AppWindow.mainFrame, msg, UiMessages.attention);
				// Confirming deletes the old request file and goes on to create a new one.
				// Declining shows a wait notice and returns false without contacting the license
				// manager.
				if (EcrHelper.confirmDialog(AppWindow.mainFrame, " Anulam cererea curenta si facem alta ? ", UiMessages.confirmation)) {
					requestFile.delete();
				} else {
					msg = new Vector<String>();
					msg.add("Asteptati descarcarea automata a licentei : ");

					if (titlu.equalsIgnoreCase("trial")) {
						msg.add("FiscalWire va reincerca la fiecare 10 secunde pt Licenta TRIAL, si o va reincarca automat !");
						msg.add("Daca licenta TRIAL nu este incarcata in 10 minute, si Internetul este functional, reporniti programul si apoi contactati distribuitorul/servisantul !");
					} else {
						msg.add("FiscalWire va reincerca la fiecare 6h pt Licenta Platita, si o va incarca automat cand este disponibila !");
					}
					msg.add("Internetul trebuie sa fie functional !");

					EcrHelper.showInfoList(AppWindow.mainFrame, msg, UiMessages.attention);
					return false;
				}
			} catch (IOException ex) {
				AppLogger.logException(this, ex);
				requestFile.delete();
			}
		}

		LicenseCallback callback = new LicenseCallback();
		

		// The current license file is passed only when a loaded license supplied a path. After a
		// fallback build it is null.
		boolean cererePornita = LicenseManager2.applyLicenseAction(requestedType, licenseData, input, resellerKey, licenseInterface, fisierLicenta == null ? null : new File(fisierLicenta), callback);

		return cererePornita;
	}

	/**
	 * Stacks the communication, single-file and resident-directory panels in one growing column.
	 */
	private JPanel buildStrandardSettingsPanel() {
		JPanel ret = new JPanel(new MigLayout("", "grow"));
		ret.add(buildCommSettingsPanel(), "span 3, wrap, growx");
		ret.add(buildSingleFileSettingsPanel(), "span 3, wrap, growx");
		ret.add(buildDirectorySettingsPanel(), "span 3, wrap, growx");

		return ret;
	}

	/**
	 * Returns the SHA-1 digest of the password plus a fixed suffix, written as lower-case hex. Any
	 * exception, such as the algorithm being unavailable, is printed and gives null. Stored hashes
	 * depend on this exact format, so changing the suffix, digest or hex rendering makes existing
	 * stored hashes stop matching.
	 */
	private static String encodePassword(String password) {

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// String.getBytes() uses the platform default charset, so for non-ASCII passwords the
			// hash depends on that charset.
			md.update((password + "jkpg9mio3dlhwstt8sac1mba").getBytes());

			byte[] raw = md.digest();
			StringBuffer hash = new StringBuffer(raw.length);
			int b;
			for (int i = 0; i < raw.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255. Integer.toHexString adds no
				// leading zero, so byte 0x0A becomes "a" and byte 0xAB becomes "ab".
				b = 0xFF & raw[i];
				hash.append(Integer.toHexString(b));
			}

			return hash.toString();
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * @param password
	 * @return true is password is good
	 */
	private boolean verifySettingsPassword(String password) {
		// A null hash from encodePassword never equals the stored string, so a failed digest is
		// treated as a wrong password. main fills hashedPassword when it is missing, so the stored
		// value is present in the normal flow.
		String p = encodePassword(password);
		return configs.getProperty(ConfigKey.hashedPassword.toString()).equals(p);
	}

	/**
	 * Moves every file in the user directory accepted by FiscalLogFileFilter into a new
	 * timestamp-named subfolder of logDirectory. It returns false if that folder is missing or not
	 * a directory after mkdirs, or if any single move fails. After a failed move it still tries
	 * the remaining files.
	 */
	private static boolean backupLogs(String logDirectory) {
		File logDir = FileUtil.getUserDirFile();
		File[] logFiles = logDir.listFiles(new FiscalLogFileFilter());

		// The suffix goes down to milliseconds, so restarts within the same second still get
		// separate folders.
		SimpleDateFormat logSufix = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		String logNewFolder = logDirectory + File.separator + logSufix.format(new Date());
		File folder = new File(logNewFolder);
		// The mkdirs result is ignored. The existence and type checks below decide whether any
		// file is moved.
		folder.mkdirs();

		boolean logState = true;

		if (!folder.exists()) {
			System.err.println("Directory " + logNewFolder + " could not be created !!!!! ");
			logState = false;
		} else if (!folder.isDirectory()) {
			System.err.println("Directory " + logNewFolder + " is not a directory !!!!! ");
			logState = false;
		} else {
			// folder is the new log directory
			for (File log : logFiles) {
				boolean moved = false;
				String destFileName = logNewFolder + File.separator + log.getName();
				try {
					// File.renameTo reports failure by returning false, not by throwing. The catch
					// covers runtime errors such as a SecurityException.
					moved = log.renameTo(new File(destFileName));
					System.out.println("Log file " + log.getAbsolutePath() + " MOVED to " + destFileName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// A failed move only clears the return flag. The file stays where it was.
				if (!moved) {
					logState = false;
					System.err.println("Log file " + log.getAbsolutePath() + " could not be moved to " + destFileName);
				}
			}
		}

		return logState;
	}

	/**
	 * Start-up order: clean lib, create the tmp dir, back up old logs, then open the new log. Next
	 * it loads config and resolves the ECR model (on first run it asks for one and exits). It
	 * fills in defaults, prepares the driver, decides the mode and takes the single-instance lock.
	 * Only then does it build the GUI and start resident reading or single-file processing.
	 */
	public static final void main(String[] args) {

		// A specific jar in lib is removed before anything else runs.
		FileUtil.deleteFile("lib/privovia_export.jar");

		// Shared monitor: single-file mode waits on it below, and the same object is given to
		// ReceiptLogger2.
		final Object key = new Object();
		FileUtil.createTmpDir();
		// after creating the tmp dir, backup the logs.
		backupLogs("logs");

		// redirectOutput is set before the logger is first obtained.
		AppLogger.redirectOutput = true;
		AppLogger.getLogger("fiscalwire.log");

		Properties p = new Properties();
		try {
			// The path is relative to the working directory. An IOException such as a missing file
			// is ignored, leaving the Properties empty so every key below takes its default.
			p.load(new FileInputStream(configFile));
		} catch (IOException ex) {
		}

		boolean singleMode = false;
		boolean residentMode = false;
		String cmdFile = null;
		String ansFile = null;

		// Arguments switch on single-file mode. For example, "cmd.txt ans.txt" gives command file
		// cmd.txt and answer file ans.txt, while a single argument leaves ansFile null until it is
		// defaulted below.
		if (args.length > 0) {
			singleMode = true;
			cmdFile = args[0];

			if (args.length > 1) {
				ansFile = args[1];
			}
		}

		String ecrType;
		// First run with no model configured: the user picks one, it is saved and the program
		// exits in every case, so it must be started again.
		if ((ecrType = p.getProperty(ConfigKey.ECR_TYPE.toString())) == null) {

			Vector allItems = new Vector();

			for (EcrModel i : EcrModel.values()) {
				allItems.add(i);
			}

			ChoiceDialog dlg = new ChoiceDialog(5, allItems, false);
			EcrModel m;
			// Choosing "all" or nothing gives null, which shows the error branch without saving.
			if ((m = (EcrModel) (dlg.isAll() ? null : dlg.getSelected())) != null) {
				p.setProperty(ConfigKey.ECR_TYPE.toString(), m.toString());

				String msg;
				// Some models have extra set-up instructions, shown before the restart notice.
				if ((msg = EcrModel.instructionsPerEcrType.get(m)) != null) {
					EcrHelper.showMessage(AppWindow.mainFrame, msg, UiMessages.attention);
				}
				EcrHelper.showMessage(AppWindow.mainFrame, "Programul se va inchide, trebuie repornit manual", UiMessages.attention);
				try {
					// This is the only place main writes the config file. At this point it holds
					// the loaded values plus ECR_TYPE, not the defaults filled in further down.
					p.store(new FileWriter(configFile), "");
				} catch (IOException ex) {
					AppLogger.logException("EcrMainGui", ex);
				}
			} else {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "NU Ati ales modelul de casa de marcat. Programul se va inchide, trebuie repornit manual", UiMessages.attention);
			}
			StringHelper.exit();

		}

		// From here on ecrType is non-null, but it must still name an EcrModel constant or valueOf
		// throws.
		EcrModel ecrModel = EcrModel.valueOf(ecrType);

		String ecrPort = null;
		// The default speed is the model's preferred speed, stored as text.
		String ecrSpeed = p.getProperty(ConfigKey.ecrSpeed.toString(), ecrModel.getPreferredSpeed() + "");
		String osName = System.getProperty("os.name").toLowerCase();
		System.out.println("osname : " + osName);

		String serialType;
		// When no serial library is configured, Windows uses the model's preferred Windows library
		// and other systems use PureJava.
		if ((serialType = p.getProperty(ConfigKey.SERIAL_TYPE.toString())) == null) {
			if (osName.contains("windows")) {
				serialType = ecrModel.getPreferedSerialLibraryTypeWindows().toString();
			} else {
				serialType = SerialLibraryType.PureJava.toString();
			}
		}

		// The default port depends on the OS name: COM1 on Windows and /dev/ttyS0 on Linux. Only
		// these and mac are handled.
		if (osName.contains("windows")) {
			ecrPort = p.getProperty(ConfigKey.ecrPort.toString(), "COM1");

		} else if (osName.contains("linux")) {
			ecrPort = p.getProperty(ConfigKey.ecrPort.toString(), "/dev/ttyS0");
		} else if (osName.contains("mac")) {
			ecrPort = p.getProperty(ConfigKey.ecrPort.toString(), "/dev/tt\u200c\u200by.usbserial-xxxx");
		}

		// Directory defaults sit under the user directory: bonuri for command files, raspuns for
		// answers and executate for processed command files.
		String nativeDir = p.getProperty(ConfigKey.NATIVE_DIR.toString(), FileUtil.getUserDirFile().getAbsolutePath() + File.separator + "bonuri");
		String nativeCharset = p.getProperty(ConfigKey.NATIVE_CHARSET.toString(), "");
		String nativeExtensions = p.getProperty(ConfigKey.NATIVE_EXTENSIONS.toString(), ".inp,.bon");

		String hashedPass;

		// When no password hash is stored, a default password's hash is put in memory only. It is
		// not written to disk here.
		if ((hashedPass = p.getProperty(ConfigKey.hashedPassword.toString())) == null) {
			hashedPass = encodePassword("contoso");
			p.put(ConfigKey.hashedPassword.toString(), hashedPass);
		}

		// Resolved values are written back into p, so the GUI and the driver, which both read this
		// same Properties object, see the same values.
		p.put(ConfigKey.ECR_TYPE.toString(), ecrType);
		p.put(ConfigKey.ecrPort.toString(), ecrPort);
		p.put(ConfigKey.ecrSpeed.toString(), ecrSpeed);
		p.put(ConfigKey.SERIAL_TYPE.toString(), serialType);
		p.put(ConfigKey.NATIVE_DIR.toString(), nativeDir);
		p.put(ConfigKey.NATIVE_CHARSET.toString(), nativeCharset);
		p.put(ConfigKey.NATIVE_EXTENSIONS.toString(), nativeExtensions);
		// The department limit always comes from the model and replaces any configured value.
		p.put(ConfigKey.ECR_MAX_DPT.toString(), ecrModel.getMaxDepartments() + "");

		String priceType;
		// The price mode must be a PriceDisplayMode name. Its three forced-digit counts are copied
		// into plain keys so that other code can read them as properties.
		priceType = p.getProperty(ConfigKey.PRICE_TYPE.toString(), PriceDisplayMode.PRICE_DENOMINATED.name());
		PriceDisplayMode pdm = PriceDisplayMode.valueOf(priceType);
		p.put("priceForcedDigits", pdm.getPriceForcedDigits() + "");
		p.put("paymentForcedDigits", pdm.getPaymentForcedDigits() + "");
		p.put("incarcaForcedDigits", pdm.getIncarcaForcedDigits() + "");
		p.put(ConfigKey.PRICE_TYPE.toString(), pdm.name());

		String singleFileCmd = p.getProperty(ConfigKey.SINGLEMODE_CMDFILE.toString(), "");
		p.put(ConfigKey.SINGLEMODE_CMDFILE.toString(), singleFileCmd);

		String singleFileAnswer = p.getProperty(ConfigKey.SINGLEMODE_ANSWERFILE.toString(), "");
		p.put(ConfigKey.SINGLEMODE_ANSWERFILE.toString(), singleFileAnswer);

		String answerDirName = p.getProperty(ConfigKey.RESIDENTMODE_ANSWERDIR.toString(), FileUtil.getUserDirFile().getAbsolutePath() + File.separator + "raspuns");
		p.put(ConfigKey.RESIDENTMODE_ANSWERDIR.toString(), answerDirName);
		// The answer file name template uses the %%file%%, %%date%% and %%time%% markers, with the
		// date and time formats below as defaults.
		String answerTemplate = p.getProperty(ConfigKey.RESIDENTMODE_ANSWERFILE.toString(), "%%file%%__%%date%%__%%time%%.txt");
		p.put(ConfigKey.RESIDENTMODE_ANSWERFILE.toString(), answerTemplate);
		String afterDir = p.getProperty(ConfigKey.NATIVE_DIR_MOVE.toString(), FileUtil.getUserDirFile().getAbsolutePath() + File.separator + "executate");
		p.put(ConfigKey.NATIVE_DIR_MOVE.toString(), afterDir);
		String timeF = p.getProperty(ConfigKey.ANSWERFILE_TIMEFORMAT.toString(), "HH-mm-ss");
		p.put(ConfigKey.ANSWERFILE_TIMEFORMAT.toString(), timeF);
		String dateF = p.getProperty(ConfigKey.ANSWERFILE_DATEFORMAT.toString(), "yyyy-MM-dd");
		p.put(ConfigKey.ANSWERFILE_DATEFORMAT.toString(), dateF);
		String nrLogic = p.getProperty(ConfigKey.nrLogic.toString(), "1");
		p.put(ConfigKey.nrLogic.toString(), nrLogic);

		String paymentMapping = p.getProperty(ConfigKey.paymentRemapping.toString(), "").trim();
		p.put(ConfigKey.paymentRemapping.toString(), paymentMapping);

		// fileAgeMillis defaults to 200 and is parsed as a long. A non-numeric value throws
		// NumberFormatException during start-up. The value goes to the directory reader thread.
		long fileAge = Long.parseLong(p.getProperty(ConfigKey.fileAgeMillis.toString(), "200").trim());
		p.put(ConfigKey.fileAgeMillis.toString(), String.valueOf(fileAge));

		String minimizeAtStartup = p.getProperty(ConfigKey.startMinimized.toString(), "false").trim();
		p.put(ConfigKey.startMinimized.toString(), minimizeAtStartup);

		// reducereNewStyle defaults to true. It later sets driver.active.
		String newStyle = p.getProperty(ConfigKey.reducereNewStyle.toString(), "true").trim();
		p.put(ConfigKey.reducereNewStyle.toString(), newStyle);

		String maxPaidLicenseDaysValue = p.getProperty(ConfigKey.licensePeriodPaidDays.toString(), "1825");
		p.put(ConfigKey.licensePeriodPaidDays.toString(), maxPaidLicenseDaysValue);

		String xmlReportsRoot = p.getProperty(ConfigKey.reportXmlExternalFolderRoot.toString(), "").trim();
		p.put(ConfigKey.reportXmlExternalFolderRoot.toString(), xmlReportsRoot);

		String periodicReportsRoot = p.getProperty(ConfigKey.reportPeriodicExternalFolderRoot.toString(), "").trim();
		p.put(ConfigKey.reportPeriodicExternalFolderRoot.toString(), periodicReportsRoot);

		// When answers go into the command file itself, resident mode does not create the move
		// directory.
		String ansSame = p.getProperty(ConfigKey.answerInTheSameFile.toString(), "false").trim();
		boolean ansInTheSameFile = Boolean.parseBoolean(ansSame);

		p.put(ConfigKey.answerInTheSameFile.toString(), ansSame);

		// VAT remapping model 1=A,2=B
		String vatRemapping = p.getProperty(ConfigKey.tvaRemapping.toString(), "");
		vatRemapping = vatRemapping.trim();

		p.put(ConfigKey.tvaRemapping.toString(), vatRemapping);

		// The syntax mode defaults to COMPABILITY_OLD_ECR. The settings panel later requires this
		// value to be an EcrCompatibilityMode name.
		String syntaxType = p.getProperty(ConfigKey.syntaxType.toString(), EcrCompatibilityMode.COMPABILITY_OLD_ECR.name());
		syntaxType = syntaxType.trim();

		p.put(ConfigKey.syntaxType.toString(), syntaxType);

		// Put the config into the cache, by driver class.
		String tipStr = ecrModel.getDriverClass();
		// The Properties are cached under the driver class name before the driver is created with
		// that same name as "-ecrType", so the cache entry is already there at creation.
		EcrFactory.propertiesCache.put(tipStr, p);
		String[] newArgs = new String[] { "-ecrType", tipStr };

		FiscalPrinterDriver2 driver = FiscalPrinterDriver2.createInstance(newArgs);

		// managing the new style of the reduce resets.
		driver.active = Boolean.parseBoolean(newStyle);

		// payment type remapping, int keys and values
		Map<Integer, Integer> intSett = new Hashtable<Integer, Integer>();
		if (Validator.isNotBlank(paymentMapping)) {
			Vector<String> split = StringHelper.split(paymentMapping, ',');
			for (String s : split) {
				Vector<String> pair = StringHelper.split(s.trim(), '=');
				// Only the first two parts of an entry are used. An entry that splits into fewer
				// than two parts is skipped.
				if (pair.size() > 1) {
					String keyStr = pair.get(0).trim();
					String value = pair.get(1).trim();
					if (Validator.isInteger(keyStr) && Validator.isInteger(value)) {
						int k = Integer.parseInt(keyStr);
						int v = Integer.parseInt(value);
						intSett.put(k, v);
					}
				}
			}
		}
		// A new map is built on every start, so removing text from the setting clears the mapping.
		driver.intSettings = intSett;

		// keys = string, values = string
		Map<String, String> stringSett = new Hashtable<String, String>();
		// VAT remapping, for example "1=A,2=B", gives {"1"→"A", "2"→"B"}. Entries with a blank
		// side are skipped.
		if (Validator.isNotBlank(vatRemapping)) {
			Vector<String> split = StringHelper.split(vatRemapping, ',');
			for (String s : split) {
				Vector<String> pair = StringHelper.split(s.trim(), '=');
				if (pair.size() > 1) {
					String keyStr = pair.get(0).trim();
					String value = pair.get(1).trim();
					if (Validator.isNotBlank(keyStr) && Validator.isNotBlank(value)) {
						stringSett.put(keyStr, value);
					}
				}
			}
		}
		driver.stringSettings = stringSett;

		File nativeDirFile = null;
		// Without command-line arguments, a non-blank command directory selects resident mode. The
		// directory is created first, and if it still isn't a directory the program shows an error
		// and exits.
		if (!singleMode) {
			if (Validator.isNotBlank(nativeDir)) {
				nativeDirFile = new File(nativeDir);
				nativeDirFile.mkdirs();

				if (!nativeDirFile.exists() || !nativeDirFile.isDirectory()) {
					EcrHelper.showErrorMessage(AppWindow.mainFrame, "Directorul " + nativeDirFile + " Nu exista sau este fisier. Programul se va inchide . Corectati si reporniti !!", UiMessages.cannotContinue);
					StringHelper.exit();
				}
				residentMode = true;
			} else {
				residentMode = false;
			}
		}

		File afterDirFile = null;
		File answerDirFile = null;
		// In resident mode the move directory is prepared only when answers are written to
		// separate files. The answer directory is prepared whenever it is configured.
		if (residentMode) {

			if (Validator.isNotBlank(afterDir) && !ansInTheSameFile) {
				afterDirFile = new File(afterDir);
				afterDirFile.mkdirs();

				if (!afterDirFile.exists() || !afterDirFile.isDirectory()) {
					EcrHelper.showErrorMessage(AppWindow.mainFrame, "Directorul " + afterDir + " Nu exista sau este fisier. Programul se va inchide . Corectati si reporniti !!", UiMessages.cannotContinue);
					StringHelper.exit();
				}
			}

			if (Validator.isNotBlank(answerDirName)) {
				answerDirFile = new File(answerDirName);
				answerDirFile.mkdirs();

				if (!answerDirFile.exists() || !answerDirFile.isDirectory()) {
					EcrHelper.showErrorMessage(AppWindow.mainFrame, "Directorul " + answerDirName + " Nu exista sau este fisier. Programul se va inchide . Corectati si reporniti !!", UiMessages.cannotContinue);
					StringHelper.exit();
				}
			}

		}

		// A configured default command file switches on single-file mode even when resident mode
		// was chosen above. When neither is configured, a message is shown but start-up continues.
		if (!singleMode) {
			if (Validator.isNotBlank(singleFileCmd)) {
				singleMode = true;
				cmdFile = singleFileCmd;
			} else if (!residentMode) {
				EcrHelper.showErrorMessage(AppWindow.mainFrame, "Configurare eronata : Fisier de comanda implicit SAU Mod rezident neconfigurat !! . Corectati ! ", UiMessages.attention);
			}
		}

		// The answer file falls back to the configured default, then to the command file itself.
		// For example, with only "cmd.txt" given and no default set, answers go to cmd.txt.
		if (singleMode && !Validator.isNotBlank(ansFile)) {
			if (Validator.isNotBlank(singleFileAnswer)) {
				ansFile = singleFileAnswer;
			} else {
				ansFile = cmdFile;
			}

		}

		// Single-file mode always wins, so the two modes are never active together past this
		// point.
		if (singleMode) {
			// single mode = no resident mode
			residentMode = false;
		}

		// The single-instance lock gets the mode and paths. A lock IOException is printed, logged
		// and followed by an exit call.
		EcrPidManager pidManager = new EcrPidManager(residentMode, singleMode, cmdFile, nativeDir);
		try {
			PidLock.ensureSingleInstance("fiscalwire", pidManager);
		} catch (IOException ex) {
			ex.printStackTrace();
			AppLogger.logException((Object) EcrMainGui.class.getName(), (Throwable) ex);
			StringHelper.exit();
		}

		String buildId;
		// The build id comes from a classpath resource. If the resource is missing, a message is
		// shown and exit is called. A missing build.number key gives "0".
		Properties buildNumber = StringHelper.loadProperties("/build_ecr.number", EcrMainGui.class);

		if (buildNumber == null) {
			EcrHelper.showMessageFrame(AppWindow.mainFrame, "Fisierul build_ecr.number inexistent !", UiMessages.cannotContinue);
			StringHelper.exit();
		}

		buildId = buildNumber.getProperty("build.number", "0");

		AppLogger.verbose(EcrMainGui.class, "App version : " + buildId);

		// The GUI is built only after the driver instance exists, because the actions panel reads
		// FiscalPrinterDriver2.getInstance().
		final EcrMainGui gui = new EcrMainGui(p, buildId, singleMode, residentMode);
		// The initial title says that no license is loaded.
		gui.setTitle("FiscalWire by Contoso - " + "nici o licenta incarcata");

		// Driver messages are routed to a GuiLogger built on this window.
		GuiLogger guiLogger = new GuiLogger(gui);
		driver.uiListener = guiLogger;

		driver.deviceInfo = ecrModel;

		final File answerDir = answerDirFile;
		// A pattern SimpleDateFormat cannot accept throws IllegalArgumentException here, so a bad
		// format in config stops start-up.
		SimpleDateFormat sdfTime = new SimpleDateFormat(timeF);
		SimpleDateFormat sdfDate = new SimpleDateFormat(dateF);
		// Receipt handling gets all the answer-file settings: mode flags, directories, template,
		// formats and the single-file answer path.
		driver.receiptSettings = new ReceiptCallback(residentMode, p, nativeDir, answerDir, answerTemplate, sdfDate, sdfTime, singleMode, ansFile, gui);

		// set the log for the printer
		EcrPrinterBase printer = driver.device;
		// Device detection results go to a handler with the GUI and config. Receipt events go to
		// ReceiptLogger2, which holds the shared key monitor.
		printer.onResult(new DeviceDetectionHandler(gui, p));
		printer.onEvent(new ReceiptLogger2(sdfDate, sdfTime, residentMode, answerDir, singleMode, answerTemplate, ansFile, key));

		FiscalPrinterDriver2 final_driver = driver;
		// Printing starts only when the driver has a device.
		if (driver.device != null) {
			final_driver.device.startPrinting();
		}

		// Resident mode starts one named thread that reads command files with the configured
		// extensions, charset and minimum age, and moves them to the move directory afterwards.
		if (residentMode) {
			DirectoryReaderThread readThread = new DirectoryReaderThread(driver, nativeExtensions, nativeDirFile, nativeCharset, fileAge, printer, afterDirFile);
			readThread.setName("Native reader thread");
			readThread.start();
		}
		
		// Check for single file option.
		if (singleMode) {
			// Single-file mode: the command name may contain '*'. For example, "C:\pos\bon*.txt"
			// becomes the case-insensitive regex "bon.*\.txt", matched in C:\pos. Only '.' and '*'
			// are translated, so any other regex characters in the name keep their regex meaning.
			Vector<String> matching = new Vector<String>();

			File cmd = new File(cmdFile);

			File dir = cmd.getParentFile();
			if (dir == null) {
				// A bare file name with no directory is looked up in the user directory.
				dir = FileUtil.getUserDirFile();
			}

			String regexString = cmd.getName().replace(".", "\\.").replace("*", ".*");

			Pattern p1 = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
			// listFiles is used only for its filter, which collects matching names into the
			// vector.
			dir.listFiles(new PatternFileFilter(p1, matching));

			// The first match is used, and File.listFiles gives no ordering. With no match the
			// path ends in a separator, so the isFile check fails and the error branch runs.
			String ex = dir.getAbsolutePath() + File.separator + (matching.size() > 0 ? matching.get(0) : "");

			File fileToProcess = new File(ex);

			if (fileToProcess.exists() && fileToProcess.isFile()) {

				boolean useAnswerName;

				// wait the device to be started, and only then print.
				long now = System.currentTimeMillis();

				// Waits at most 20 seconds, polling every 100 ms, until the license manager has a
				// plan. For example, if the plan arrives after 3 seconds the loop ends after about
				// 3 seconds.
				long th = now + 20000;

				while (true) {
					if (!(LicenseManager.getInstance().plan == null)) {
						break;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException ex1) {
					}

					if (System.currentTimeMillis() > th) {
						break;
					}
				}

				if (!(LicenseManager.getInstance().plan == null)) {
					// The file is handed to the driver in both cases. If ReceiptLineParser accepts
					// it, an error is logged and the program exits at once. Otherwise main blocks
					// on key until it is notified, then exits.
					useAnswerName = ReceiptLineParser.isValidReceipt(fileToProcess.getAbsolutePath());
					driver.moveReceiptFile(printer, fileToProcess, nativeCharset, null, false);

					if (!useAnswerName) {
						synchronized (key) {

							try {
								key.wait();
							} catch (InterruptedException ex2) {
							}
						}
					} else {
						AppLogger.error(gui, "Am primit un fisier raspuns ca parametru de intrare. Exiting !");
					}
					StringHelper.exit();
				} else {
					// With no plan after 20 seconds, the file is not processed. The two messages
					// tell the user to fix the connection and not to reprint from the sales
					// program.
					EcrHelper.showMessageFrame(AppWindow.mainFrame, "Conexiunea la casa nu s-a putut efectua. Remediaza cauza si apoi restart FiscalWire ! ", UiMessages.attention);
					EcrHelper.showMessageFrame(AppWindow.mainFrame, "NU DATI RETIPARIRE din programul de vanzare !! Bonul a fost salvat in FiscalWire si va fi tiparit automat la remediere ! ", UiMessages.attention);

					StringHelper.exit();
				}
			} else {
				// When no command file matches, only a message is shown. main then returns and the
				// GUI stays open.
				EcrHelper.showMessageFrame(AppWindow.mainFrame, "Configurare eronata : Fisier de comanda implicit lipsa !! . Remediaza si apoi restart driver ! ", UiMessages.attention);
			}

		}
	}

	private static void writeErrorsToFile(File af, String nativeCharset, String receipt, String answer, SimpleDateFormat sdfDate, SimpleDateFormat sdfTime) {
	}

	/**
	 * Fills the communication widgets from config and remembers the configured model in
	 * previousEcrType for the model-change listener. The listener is added after setSelectedItem,
	 * so setting the initial selection does not fire it.
	 */
	private JPanel buildCommSettingsPanel() {
		JPanel ret = new JPanel(new MigLayout());
		ret.add(new JLabel("Model casa marcat"));
		ret.add(tipuriEcr, "");

		ret.add(new JLabel("Librarie seriala"));
		ret.add(tipLibrarieSeriala, "wrap");

		ret.add(new JLabel("Port"));
		ret.add(portField, "");
		ret.add(new JLabel("Viteza"));
		ret.add(speedField, "wrap");

		portField.setText(configs.getProperty(ConfigKey.ecrPort.toString()));
		speedField.setText(configs.getProperty(ConfigKey.ecrSpeed.toString()));
		previousEcrType = EcrModel.valueOf(configs.getProperty(ConfigKey.ECR_TYPE.toString()));
		tipuriEcr.setSelectedItem(previousEcrType);
		tipuriEcr.addActionListener(new SerialTypeChangeListener(this));

		// SERIAL_TYPE must name a SerialLibraryType constant. main writes a valid default when it
		// is missing.
		SerialLibraryType libType = SerialLibraryType.valueOf(configs.getProperty(ConfigKey.SERIAL_TYPE.toString()));
		tipLibrarieSeriala.setSelectedItem(libType);
		ret.setBorder(new TitledBorder("Comunicatie"));
		return ret;

	}

	/**
	 * Builds the resident-mode directory fields from config. The two browse buttons are stored in
	 * fields, and both are created before enableDisableAfterClickOnAnswerInSameFile runs, because
	 * that method uses them.
	 */
	private JPanel buildDirectorySettingsPanel() {
		JPanel ret = new JPanel(new MigLayout());

		ret.add(new JLabel("Director fisiere comanda"));
		ret.add(nativeDir, "growx, span 3");
		nativeDir.setText(configs.getProperty(ConfigKey.NATIVE_DIR.toString()));
		JButton chooseDir1 = new JButton("Alege");
		chooseDir1.addActionListener(new ChooseDirectoryListener(this, ret));
		ret.add(chooseDir1, "wrap");

		ret.add(new JLabel("Extensii fisiere"));
		ret.add(nativeExtension, "");
		nativeExtension.setText(configs.getProperty(ConfigKey.NATIVE_EXTENSIONS.toString()));

		ret.add(answerInSameFile, "wrap, span 2");
		// Reads the saved answer-in-same-file flag and uses it both for the checkbox and for the
		// initial enabled state of the answer-related fields.
		boolean selected = Boolean.parseBoolean(configs.getProperty(ConfigKey.answerInTheSameFile.toString()));
		answerInSameFile.setSelected(selected);
		answerInSameFile.addActionListener(new AnswerInSameFileListener(this));

		ret.add(new JLabel("Muta fisiere comanda"));
		ret.add(nativeDirMove, "growx, span 3");
		nativeDirMove.setText(configs.getProperty(ConfigKey.NATIVE_DIR_MOVE.toString()));
		browseAfter = new JButton("Alege");
		browseAfter.addActionListener(new ChooseCommandMoveDirListener(this, ret));
		ret.add(browseAfter, "wrap");

		ret.add(new JLabel("Director fisiere raspuns"));
		ret.add(dirRaspuns, "growx, span 3");
		dirRaspuns.setText(configs.getProperty(ConfigKey.RESIDENTMODE_ANSWERDIR.toString()));

		browseRaspuns = new JButton("Alege");
		browseRaspuns.addActionListener(new ChooseAnswerDirListener(this, ret));
		ret.add(browseRaspuns, "wrap");

		ret.add(new JLabel("Nume fisier raspuns"));
		ret.add(filenameRaspuns, "growx, span 3, wrap");
		filenameRaspuns.setText(configs.getProperty(ConfigKey.RESIDENTMODE_ANSWERFILE.toString()));

		ret.add(new JLabel("Format data"));
		ret.add(dateFormatRaspuns, "growx");
		dateFormatRaspuns.setText(configs.getProperty(ConfigKey.ANSWERFILE_DATEFORMAT.toString()));

		ret.add(new JLabel("Format ora"));
		ret.add(timeFormatRaspuns, "growx");
		timeFormatRaspuns.setText(configs.getProperty(ConfigKey.ANSWERFILE_TIMEFORMAT.toString()));

		enableDisableAfterClickOnAnswerInSameFile(selected);

		TitledBorder b = new TitledBorder("Mod rezident");
		// The title is red when the program runs in resident mode and grey otherwise. The
		// single-file panel uses the same scheme.
		if (resident) {
			b.setTitleColor(Color.RED);
		} else {
			b.setTitleColor(Color.LIGHT_GRAY);
		}
		ret.setBorder(b);
		return ret;
	}

	/**
	 * 
	 * On click event
	 * 
	 * @param selected
	 */
	private void enableDisableAfterClickOnAnswerInSameFile(boolean selected) {
		nativeDirMove.setEnabled(!selected);
		browseAfter.setEnabled(!selected);
		dirRaspuns.setEnabled(!selected);
		browseRaspuns.setEnabled(!selected);
		filenameRaspuns.setEnabled(!selected);
	}

	/**
	 * Default command and answer file fields with their choosers. The title colour marks whether
	 * single-file mode is active.
	 */
	private JPanel buildSingleFileSettingsPanel() {
		JPanel ret = new JPanel(new MigLayout());

		ret.add(new JLabel("Fisier de comanda implicit"));
		ret.add(singleFileCmdField, "growx, span 3");
		singleFileCmdField.setText(configs.getProperty(ConfigKey.SINGLEMODE_CMDFILE.toString()));
		JButton chooseCommand = new JButton("Alege");
		chooseCommand.addActionListener(new ChooseDefaultCommandFileListener(this, ret));
		ret.add(chooseCommand, "wrap");

		ret.add(new JLabel("Fisier de raspuns implicit"));
		ret.add(singleFileAnswerField, "growx, span 3");
		singleFileAnswerField.setText(configs.getProperty(ConfigKey.SINGLEMODE_ANSWERFILE.toString()));
		JButton chooseAnswer = new JButton("Alege");
		chooseAnswer.addActionListener(new ChooseDefaultAnswerFileListener(this, ret));
		ret.add(chooseAnswer, "wrap");

		TitledBorder b = new TitledBorder("Mod nerezident");
		if (singleFile) {
			b.setTitleColor(Color.RED);
		} else {
			b.setTitleColor(Color.LIGHT_GRAY);
		}

		ret.setBorder(b);
		return ret;
	}

	/**
	 * The other settings fields are filled from config. The price type and syntax values must be
	 * valid constant names, or valueOf throws. The model combo is set again here to the configured
	 * model.
	 */
	private JPanel buildOtherSettingsPanel() {
		JPanel ret = new JPanel(new MigLayout());
		ret.setBorder(new TitledBorder("Altele"));
		ret.add(new JLabel("Prevalidare bonuri"));
		ret.add(tipuriPrevalidare, "span 3, wrap, growx");

		ret.add(new JLabel("Tip Pret"));
		ret.add(tipPret, "span 3, growx, wrap");
		PriceDisplayMode m = PriceDisplayMode.valueOf(configs.getProperty(ConfigKey.PRICE_TYPE.toString()));
		tipPret.setSelectedItem(m);

		ret.add(new JLabel("Sintaxa Fisiere"));
		ret.add(tipuriSintaxa, "span 3, growx, wrap");
		EcrCompatibilityMode syntaxType = EcrCompatibilityMode.valueOf(configs.getProperty(ConfigKey.syntaxType.toString()));
		tipuriSintaxa.setSelectedItem(syntaxType);

		EcrModel model = EcrModel.valueOf(configs.getProperty(ConfigKey.ECR_TYPE.toString()));
		tipuriEcr.setSelectedItem(model);
		ret.add(new JLabel("Numar logic"));
		ret.add(nrLogicText, "wrap");
		nrLogicText.setText(configs.getProperty(ConfigKey.nrLogic.toString()));

		nativeCharset.setText(configs.getProperty(ConfigKey.NATIVE_CHARSET.toString()));

		ret.add(new JLabel("Mapare tip plata"));
		ret.add(mapareTipPlata, "span 3, growx, wrap");
		mapareTipPlata.setText(configs.getProperty(ConfigKey.paymentRemapping.toString()));

		ret.add(new JLabel("Mapare TVA"));
		ret.add(mapareTVA, "span 3, growx, wrap");
		mapareTVA.setText(configs.getProperty(ConfigKey.tvaRemapping.toString()));

		ret.add(new JLabel("Reports Xml External Root Folder"));
		ret.add(reportXmlRootFolder, "span 3, growx, wrap");
		reportXmlRootFolder.setText(configs.getProperty(ConfigKey.reportXmlExternalFolderRoot.toString()));

		ret.add(new JLabel("Reports Periodical External Root Folder"));
		ret.add(reportPeriodicRootFolder, "span 3, growx, wrap");
		reportPeriodicRootFolder.setText(configs.getProperty(ConfigKey.reportPeriodicExternalFolderRoot.toString()));

		return ret;
	}

	/**
	 * Cash-back settings, with defaults when a key is missing: name "Eliberare numerar" or
	 * "Comision", code "-1", department "1", VAT code "A" and rate "0.00". The card cash code
	 * defaults to the model's card payment code. General and commission sit side by side, with the
	 * cash release panel spanning the row below.
	 */
	private JPanel buildCashbackSettingsPanel(EcrModel tip) {
		JPanel ret = new JPanel(new MigLayout());

		JPanel eliberareSettings = new JPanel(new MigLayout());

		eliberareSettings.add(new JLabel("Nume produs eliberare numerar (*)"));
		eliberareSettings.add(cashbackProductName, "wrap");
		eliberareSettings.add(new JLabel("Cod produs eliberare numerar"));
		eliberareSettings.add(cashbackProductCode, "wrap");

		eliberareSettings.add(new JLabel("Cod departament produs eliberare numerar"));
		eliberareSettings.add(produsEliberareCodDepartament, "wrap");
		eliberareSettings.add(new JLabel("Cod TVA produs eliberare numerar"));
		eliberareSettings.add(cashbackVatCode, "wrap");

		eliberareSettings.add(new JLabel("Cota TVA produs eliberare numerar"));
		eliberareSettings.add(produsEliberareTvaCota, "wrap");
		eliberareSettings.setBorder(new TitledBorder("Definire produs eliberare numerar"));

		cashbackProductName.setText(configs.getProperty(ConfigKey.ELIBERARE_PRODUS_NUME.toString(), "Eliberare numerar"));
		cashbackProductCode.setText(configs.getProperty(ConfigKey.ELIBERARE_PRODUS_COD.toString(), "-1"));
		produsEliberareCodDepartament.setText(configs.getProperty(ConfigKey.ELIBERARE_PRODUS_CODDEPARTAMENT.toString(), "1"));
		cashbackVatCode.setText(configs.getProperty(ConfigKey.ELIBERARE_TVA_COD.toString(), "A"));
		produsEliberareTvaCota.setText(configs.getProperty(ConfigKey.ELIBERARE_TVA_COTA.toString(), "0.00"));

		JPanel comisionSettings = new JPanel(new MigLayout());

		comisionSettings.add(new JLabel("Nume produs comision (*)"));
		comisionSettings.add(commissionProductName, "wrap");

		comisionSettings.add(new JLabel("Cod produs comision"));
		comisionSettings.add(commissionProductCode, "wrap");
		comisionSettings.add(new JLabel("Cod departament produs comision"));
		comisionSettings.add(commissionDepartmentCode, "wrap");
		comisionSettings.add(new JLabel("Cod TVA produs comision"));
		comisionSettings.add(commissionVatCode, "wrap");

		comisionSettings.add(new JLabel("Cota TVA produs comision"));
		comisionSettings.add(commissionVatRate, "wrap");
		comisionSettings.setBorder(new TitledBorder("Definire produs comision"));

		commissionProductName.setText(configs.getProperty(ConfigKey.COMISION_PRODUS_NUME.toString(), "Comision"));
		commissionProductCode.setText(configs.getProperty(ConfigKey.COMISION_PRODUS_COD.toString(), "-1"));
		commissionDepartmentCode.setText(configs.getProperty(ConfigKey.COMISION_PRODUS_CODDEPARTAMENT.toString(), "1"));
		commissionVatCode.setText(configs.getProperty(ConfigKey.COMISION_TVA_COD.toString(), "A"));
		commissionVatRate.setText(configs.getProperty(ConfigKey.COMISION_TVA_COTA.toString(), "0.00"));

		JPanel generalSettings = new JPanel(new MigLayout());

		generalSettings.add(new JLabel("Tip Plata Card COD casa"));
		generalSettings.add(cardCashCode, "wrap");
		generalSettings.add(new JLabel("Tip Plata Card NUME"));
		generalSettings.add(cardName, "wrap");
		generalSettings.add(new JLabel("Procent comision"));
		generalSettings.add(commissionPercent, "wrap");
		generalSettings.setBorder(new TitledBorder("General"));

		String casaCodString = configs.getProperty(ConfigKey.CARD_CODCASA.toString(), tip.getTipPlataCardEnum().getCode() + "");
		cardCashCode.setText(casaCodString);
		cardName.setText(configs.getProperty(ConfigKey.CARD_NUME.toString(), "Card"));
		commissionPercent.setText(configs.getProperty(ConfigKey.COMISION_PROCENT.toString(), "0"));

		ret.add(generalSettings);
		ret.add(comisionSettings, "wrap");
		ret.add(eliberareSettings, "span, wrap");
		ret.setBorder(new TitledBorder("Cash-back"));

		return ret;
	}

	/**
	 * Shows the version and the reseller's contact details from the loaded key. The two expiry
	 * labels are added empty, so their text must be set elsewhere.
	 */
	private JPanel buildAboutPanel() {
		JPanel about = new JPanel(new MigLayout());
		about.setBorder(new TitledBorder("Despre"));
		JLabel titlu = new JLabel("FiscalWire - driver case de marcat Datecs");

		titlu.setForeground(Color.RED);
		about.add(titlu, "wrap");

		JLabel desc = new JLabel("Dezvoltat de Contoso [.ro] - versiunea " + version);
		desc.setForeground(Color.RED);
		about.add(desc, "wrap");

		about.add(new JLabel("Distribuit de " + resellerKey.getNumePartener()), "wrap");
		about.add(new JLabel("Website: " + resellerKey.getWww()), "wrap");
		about.add(new JLabel("Tel: " + resellerKey.getTel()), "wrap");
		about.add(new JLabel("Email: " + resellerKey.getEmail()), "wrap");

		JTextArea altele = new JTextArea();
		altele.setText(resellerKey.getAltele());
		about.add(altele, "wrap");
		about.add(expiraLaLine1, "span 2, wrap");

		about.add(expiraLaLine2, "span 2, wrap");

		return about;
	}

	/**
	 * The Confirm listener gets the code field so it can read the entered fiscal code.
	 */
	private JPanel buildCodFiscalPanel() {
		JPanel ret = new JPanel(new MigLayout());
		ret.add(new JLabel("Cod Fiscal - cu RO pt platitor TVA"));
		JTextField codField = new JTextField(15);
		ret.add(codField, "wrap");

		JButton confirma = new JButton("Confirma");
		confirma.addActionListener(new CashRegisterCuiListener(this, codField));
		ret.add(confirma);
		JButton anuleaza = new JButton("Anuleaza");
		ret.add(anuleaza);

		ret.setBorder(new TitledBorder("Cod fiscal"));

		return ret;
	}

	/**
	 * The log pane renders HTML, is read-only and has a 200x150 minimum and preferred size. It
	 * sits inside a scroll pane that fills its panel.
	 */
	private JPanel buildLogPanel() {
		JPanel ret = new JPanel(new MigLayout("", "grow", "grow"));

		area.setEditable(false);
		area.setContentType("text/html");
		Dimension dim = new Dimension(200, 150);
		area.setMinimumSize(dim);
		area.setPreferredSize(dim);

		logScrollPane = new JScrollPane(area);

		ret.add(logScrollPane, "grow, wrap");
		return ret;
	}

	/**
	 * level is 1-based: level 1 maps to the first AppLogger.Level constant, and 0 or a value above
	 * the count throws ArrayIndexOutOfBoundsException. Error, Warning and Info are wrapped in red,
	 * orange and blue font tags, Debug is plain, and any other level adds nothing. msg is inserted
	 * as HTML without escaping, so any markup in it is rendered.
	 */
	public void appendLog(String msg, int level) {
		String prevText = areaText;
		String appendix = "";
		switch (AppLogger.Level.values()[level - 1]) {
		case Error:
			appendix = "<font color=\"red\">" + msg + "</font><br>";
			break;
		case Warning:
			appendix = "<font color=\"orange\">" + msg + "</font><br>";
			break;
		case Info:
			appendix = "<font color=\"blue\">" + msg + "</font><br>";
			break;
		case Debug:
			appendix = msg + "<br>";
			break;
		default:
			break;
		}

		// The raw HTML body is accumulated in areaText, and the whole document is reset from it on
		// every call, so each append costs more as the log grows.
		prevText += appendix;
		areaText = prevText;

		area.setText("<html>" + prevText + "</html>");
		// Note : will scroll to the end.
		area.selectAll();
		int end = area.getSelectionEnd();
		area.select(end, end);
	}

	/**
	 * Clearing areaText as well as the pane is needed, or the next append would bring back the old
	 * text.
	 */
	private void resetLog() {
		areaText = "";
		area.setText("<html>" + areaText + "</html>");
	}

	/**
	 * Deposit and withdrawal fields share one ClearFieldsTask, used by the Confirm listener and by
	 * Cancel.
	 */
	private JPanel buildDepuneScoatePanel() {
		JPanel ret = new JPanel(new MigLayout());
		JTextField depuneField = new JTextField(10);
		JTextField scoateField = new JTextField(10);
		ret.add(new JLabel("Depune bani in casa"));
		ret.add(depuneField, "wrap");
		ret.add(new JLabel("Scoate bani din casa"));
		ret.add(scoateField, "wrap");
		ClearFieldsTask clear = new ClearFieldsTask(scoateField, depuneField);

		JButton confirma = new JButton("Confirma");
		confirma.addActionListener(new CashInOutListener(this, depuneField, scoateField, clear));
		ret.add(confirma);
		JButton anuleaza = new JButton("Anuleaza");
		anuleaza.addActionListener(new RunCallableListener(clear));
		ret.add(anuleaza);
		ret.setBorder(new TitledBorder("Operatiuni numerar casa"));
		return ret;
	}

	/**
	 * The periodic, XML, set-date and receipt-copy buttons are built every time but added only
	 * when the current driver's model reports support for them. The X/Z, close and help buttons
	 * are always shown.
	 */
	private JPanel buildActiuniPanel() {

		JPanel ret = new JPanel(new MigLayout("", "[grow]", "[grow][]"));

		JButton xReport = new JButton("Raport X");
		// Some listeners get this frame twice, once as the GUI and once as the dialog parent.
		final EcrMainGui gui = this;
		xReport.addActionListener(new XzReportListener(this));
		ret.add(xReport, "grow");
		JButton zReport = new JButton("Raport Z");

		zReport.addActionListener(new ZReportListener(this));
		ret.add(zReport, "grow, wrap");
		JButton rPeriodic = new JButton("Periodic dupa nr Z");
		rPeriodic.addActionListener(new SummaryReportListener(this, gui));
		JButton rDate = new JButton("Periodic dupa Data");
		rDate.addActionListener(new DetailReportListener(this, gui));

		if (FiscalPrinterDriver2.getInstance().deviceInfo.isSupportsPeriodicReports()) {
			ret.add(rPeriodic, "grow");
			ret.add(rDate, "grow,wrap");
		}

		JButton xmlZ = new JButton("Xml dupa nr Z");
		xmlZ.addActionListener(new XmlReportAction(this, gui));
		JButton xmlDate = new JButton("Xml dupa perioada");
		xmlDate.addActionListener(new PeriodicReportAction(this, gui));
		if (FiscalPrinterDriver2.getInstance().deviceInfo.isSupportsXmlReports()) {
			ret.add(xmlZ, "grow");
			ret.add(xmlDate, "grow, wrap");
		}

		JButton inchide = new JButton("Inchide aplicatie");
		inchide.addActionListener(new RefreshAction(this));
		ret.add(inchide, "growx");
		JButton help = new JButton("Ajutor");
		help.addActionListener(new OpenManualAction());
		ret.add(help, "wrap, growx");

		JButton setDate = new JButton("Seteaza data si ora in echipamentul fiscal");
		setDate.addActionListener(new CloseDayAction(this, gui));
		if (FiscalPrinterDriver2.getInstance().deviceInfo.isCanSetDateFromPc()) {
			ret.add(setDate, "grow, span 2, wrap");
		}

		JButton backup = new JButton("Copie bon");
		backup.addActionListener(new SessionRefreshAction());
		if (FiscalPrinterDriver2.getInstance().deviceInfo.isSupportsCopieBon()) {
			ret.add(backup, "grow");
		}

		ret.setBorder(new TitledBorder("Actiuni"));
		return ret;

	}

	/**
	 * Asks for a Z number or range. "3" gives start=stop=3, "2-5" gives 2 and 5, and an empty or
	 * cancelled input keeps both at -1. A non-numeric part or more than one '-' shows an error and
	 * returns null. The order of start and stop is not checked.
	 */
	private static Map getParamsForZByNumber(Component panel) {

		int zStart = -1;
		int zStop = -1;

		String r = "";
		r = JOptionPane.showInputDialog(panel, "nr z (ex: 1 sau 1-5", r);

		if (r == null || r.trim().length() <= 0) {
			// no value, keep the defaults
		} else {
			r = r.trim();

			if (r.contains("-")) {
				Vector parts = StringHelper.split(r, '-');
				if (parts.size() == 2) {
					try {
						zStart = Integer.parseInt(((String) parts.get(0)).trim());
						zStop = Integer.parseInt(((String) parts.get(1)).trim());

					} catch (NumberFormatException ex) {
						EcrHelper.showErrorMessage(panel, "Valoare incorecta : \"" + r + "\"", UiMessages.cannotContinue);
						return null;
					}
				} else {
					EcrHelper.showErrorMessage(panel, "Valoare incorecta : \"" + r + "\"", UiMessages.cannotContinue);
					return null;
				}
			} else {
				try {
					zStop = zStart = Integer.parseInt((r));

				} catch (NumberFormatException ex) {
					EcrHelper.showErrorMessage(panel, "Valoare incorecta : \"" + r + "\"", UiMessages.cannotContinue);
					return null;
				}
			}

		}

		Map params = new Hashtable();
		params.put("z_start", zStart);
		params.put("z_stop", zStop);

		return params;
	}

	/**
	 * Offers the current time, formatted, as the default. Input that fails validation shows an
	 * error and returns null. A ParseException after validation also gives null.
	 */
	private static Date getDateFromUser(Component panel) {
		Date date = new Date();
		String dateFormat = DateFormats2.dateTimeFormat.format(date);
		String input = "";

		input = JOptionPane.showInputDialog(panel, "Introduceti data in format " + DateFormats2.dateTimeFormat.toPattern(), dateFormat);

		if (!Validator.isValidDate(input, DateFormats2.dateTimeFormat)) {
			EcrHelper.showErrorMessage(panel, "Format de data incorect", UiMessages.cannotContinue);
			return null;
		} else {
			try {
				date = DateFormats2.dateTimeFormat.parse(input);
				return date;

			} catch (ParseException ex) {
				return null;
			}
		}
	}

	/**
	 * Asks for a start date (default: start of the current month) and then a stop date. The stop
	 * date's default is derived with DateUtils from the start date's month and year, and the
	 * chosen stop date is moved to the end of its day. Invalid input at either prompt shows an
	 * error and returns null. Values come back under "date_start" and "date_stop".
	 */
	private static Map getParamsForReportsByDate(Component panel) {
		Date startDate = DateUtils.getStartOfMonth();
		String dateFormat = DateFormats2.isoDateFormat.format(startDate);
		String input = "";

		input = JOptionPane.showInputDialog(panel, "Introduceti data de start", dateFormat);

		if (!Validator.isValidDate(input, DateFormats2.isoDateFormat)) {
			EcrHelper.showErrorMessage(panel, "Format de data incorect", UiMessages.cannotContinue);
			return null;
		} else {
			try {
				startDate = DateFormats2.isoDateFormat.parse(input);
			} catch (ParseException ex) {
			}
		}

		Date stopDate = DateUtils.getEndOfDay((DateUtils.addDays(DateUtils.addMonth(DateUtils.getMonthStart(DateUtils.getMonth(startDate) - 1, DateUtils.getYear(startDate))), -1)));

		dateFormat = DateFormats2.isoDateFormat.format(stopDate);

		input = JOptionPane.showInputDialog(panel, "Introduceti data de stop", dateFormat);

		if (!Validator.isValidDate(input, DateFormats2.isoDateFormat)) {
			EcrHelper.showErrorMessage(panel, "Format de data incorect", UiMessages.cannotContinue);
			return null;
		} else {
			try {
				stopDate = DateUtils.getEndOfDay(DateFormats2.isoDateFormat.parse(input));
			} catch (ParseException ex) {
			}
		}

		Map params = new Hashtable();

		params.put("date_start", startDate);
		params.put("date_stop", stopDate);
		return params;

	}

	/**
	 * Runs only when the model supports XML reports and the license has the XML feature. It adds a
	 * millisecond timestamp as "report_results_folder" to the caller's map, which changes that
	 * map, and passes the map to the device.
	 */
	private void raportXmlReport(Map params) {
		if (FiscalPrinterDriver2.getInstance().deviceInfo.isSupportsXmlReports()) {
			if (LicenseManager.getInstance().hasFeature(FeatureFlag.xmlReportsEnabled)) {
				EcrHelper.showMessage(panel, "FiscalWire va anunta cand se termina raportul XML in fereastra de mesaje ! OK pentru continuare !", UiMessages.cannotContinue);

				String zc = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date());
				params.put("report_results_folder", zc);

				FiscalPrinterDriver2.getInstance().device.onTable(params);
			} else {
				EcrHelper.showErrorMessage(panel, "Nu aveti acces la aceasta functie. Achizitionati un pachet superior", UiMessages.cannotContinue);
			}
		} else {
			EcrHelper.showErrorMessage(panel, "Functie nesuportata de acest model de casa de marcat", UiMessages.cannotContinue);
		}
	}

	/**
	 * Same two checks as the XML report, but with no notice and no extra parameter added.
	 */
	private void raportPeriodic(Map params) {
		if (FiscalPrinterDriver2.getInstance().deviceInfo.isSupportsPeriodicReports()) {
			if (LicenseManager.getInstance().hasFeature(FeatureFlag.periodicReportsEnabled)) {
				FiscalPrinterDriver2.getInstance().device.onTableUpdate(params);
			} else {
				EcrHelper.showErrorMessage(panel, "Nu aveti acces la aceasta functie. Achizitionati un pachet superior", UiMessages.cannotContinue);
			}
		} else {
			EcrHelper.showErrorMessage(panel, "Functie nesuportata de acest model de casa de marcat", UiMessages.cannotContinue);
		}
	}

	/**
	 * The exit call happens only after the user confirms. Declining leaves the driver running.
	 */
	private void inchideApp() {
		boolean result = EcrHelper.confirmDialog(panel, "ATENTIE ! Driverul se va inchide . Nu va mai putea tipari bonuri la casa de marcat ! Sunteti sigur ", UiMessages.confirmation);

		if (result) {
			StringHelper.exit();
		}

		return;

	}

	/**
	 * Cash-back entry: the key listener recalculates the commission and total labels as the amount
	 * is typed. Confirm and Cancel share the same ClearFieldsTask2.
	 */
	private JPanel buildCashBackPanel() {
		JPanel ret = new JPanel(new MigLayout());

		JLabel procentCb = new JLabel("");
		JTextField sumaCashbackField = new JTextField(10);

		JLabel sumaComisionField = new JLabel("");
		JLabel totalClientField = new JLabel("");

		new JCheckBox();

		ClearFieldsTask2 clear = new ClearFieldsTask2(sumaCashbackField, procentCb, sumaComisionField, totalClientField);
		ret.add(new JLabel("SUMA"));
		ret.add(sumaCashbackField, "wrap");
		sumaCashbackField.addKeyListener(new AmountKeyListener(this, sumaCashbackField, procentCb, sumaComisionField, totalClientField, clear));

		ret.add(new JLabel("Comision %"));
		ret.add(procentCb, "wrap");
		ret.add(new JLabel("Comision calculat"));
		ret.add(sumaComisionField, "wrap");
		ret.add(new JLabel("Total de plata client"));
		ret.add(totalClientField, "wrap");

		JButton confirma = new JButton("Confirma");
		confirma.addActionListener(new CashbackAction(this, sumaCashbackField, clear));
		ret.add(confirma);
		JButton anuleaza = new JButton("Anuleaza");
		anuleaza.addActionListener(new CallableAction(clear));
		ret.add(anuleaza);
		ret.setBorder(new TitledBorder("Cash-Back"));

		return ret;
	}

	/**
	 * HTML log pane. Its content is always rebuilt from areaText.
	 */
	private JTextPane area = new JTextPane();
	private final JTextField portField = new JTextField(10);
	public final JTextField cashbackProductName = new JTextField(20);
	public final JTextField cashbackProductCode = new JTextField(5);

	private final JTextField speedField = new JTextField(10);
	/**
	 * The combo lists are taken from the enum constants, so the saved values must be constant
	 * names.
	 */
	private JComboBox<EcrModel> tipuriEcr = new JComboBox<>(EcrModel.values());
	private JComboBox<SerialLibraryType> tipLibrarieSeriala = new JComboBox<>(SerialLibraryType.values());

	private JComboBox<PrevalidationMode> tipuriPrevalidare = new JComboBox<>(PrevalidationMode.values());
	private JComboBox<EcrCompatibilityMode> tipuriSintaxa = new JComboBox<>(EcrCompatibilityMode.values());
	private JComboBox<PriceDisplayMode> tipPret = new JComboBox<>(PriceDisplayMode.values());

	private final JTextField mapareTipPlata = new JTextField(10);
	private final JTextField mapareTVA = new JTextField(10);

	private final JTextField nativeDir = new JTextField(30);
	public final JTextField produsEliberareCodDepartament = new JTextField(5);
	private final JTextField nativeDirMove = new JTextField(30);
	private final JTextField nativeCharset = new JTextField(10);
	private final JTextField nrLogicText = new JTextField(3);
	private final JTextField nativeExtension = new JTextField(10);
	private final JTextField dirRaspuns = new JTextField(30);
	private final JTextField filenameRaspuns = new JTextField(30);
	private final JTextField dateFormatRaspuns = new JTextField(10);
	private final JTextField timeFormatRaspuns = new JTextField(10);
	private final JTextField singleFileCmdField = new JTextField(30);
	private final JTextField singleFileAnswerField = new JTextField(30);
	private final JCheckBox answerInSameFile = new JCheckBox("Raspuns in fisierul de intrare", false);

	public final JTextField produsEliberareTvaCota = new JTextField(5);
	public final JTextField cashbackVatCode = new JTextField(3);
	public final JTextField commissionProductName = new JTextField(10);
	public final JTextField commissionProductCode = new JTextField(5);
	public final JTextField commissionDepartmentCode = new JTextField(5);
	public final JTextField commissionVatCode = new JTextField(3);
	public final JTextField commissionVatRate = new JTextField(5);
	private JButton browseAfter, browseRaspuns;
	private JScrollPane logScrollPane;
	public final JTextField cardCashCode = new JTextField(3);
	public final JTextField cardName = new JTextField(3);
	public final JTextField commissionPercent = new JTextField(3);
	public final JTextField reportXmlRootFolder = new JTextField(30);
	public final JTextField reportPeriodicRootFolder = new JTextField(30);

	private JLabel expiraLaLine1 = new JLabel();
	private JLabel expiraLaLine2 = new JLabel();
	/**
	 * The raw HTML body of the log, without the html wrapper.
	 */
	private String areaText = "";

	/**
	 * The same Properties object that main built and cached in EcrFactory, so changes here are
	 * visible through that cache.
	 */
	private Properties configs;
	private TrayIcon trayIcon;
	private SystemTray tray;

	/**
	 * Public so listeners can use the frame as their dialog parent.
	 */
	public Component panel;
	private JButton cereLicenta1;
	private CustomerContact resellerKey;
	private String version = "";

	/**
	 * Relative to the working directory, the same path that main loads and stores.
	 */
	private static final String configFile = "conf" + File.separator + "ecr.properties";
	/**
	 * Set from the start-up mode. They only choose the colour of the two settings panel titles.
	 */
	private boolean resident, singleFile;
	private RequestListener licenseInterface;

	/**
	 * The static methods below give listener classes access to this frame's private widgets,
	 * helpers and config.
	 */
	public static String hashPassword(String pass) {
		return encodePassword(pass);
	}

	public static String getConfigFile() {
		return configFile;

	}

	public static JComboBox getSyntaxCombo(EcrMainGui ecrMainGui) {
		return ecrMainGui.tipuriSintaxa;
	}

	public static JTextField getTvaMappingField(EcrMainGui ecrMainGui) {
		return ecrMainGui.mapareTVA;
	}

	public static JCheckBox getAnswerInSameFileBox(EcrMainGui ecrMainGui) {
		return ecrMainGui.answerInSameFile;
	}

	public static JTextField getPaymentMappingField(EcrMainGui ecrMainGui) {
		return ecrMainGui.mapareTipPlata;

	}

	public static JTextField getDateFormatField(EcrMainGui ecrMainGui) {
		return ecrMainGui.dateFormatRaspuns;
	}

	public static JTextField getTimeFormatField(EcrMainGui ecrMainGui) {
		return ecrMainGui.timeFormatRaspuns;

	}

	public static JTextField getNativeDirMoveField(EcrMainGui ecrMainGui) {
		return ecrMainGui.nativeDirMove;
	}

	public static JTextField getFilenameRaspunsField(EcrMainGui ecrMainGui) {
		return ecrMainGui.filenameRaspuns;
	}

	public static JTextField getDirRaspunsField(EcrMainGui ecrMainGui) {
		return ecrMainGui.dirRaspuns;

	}

	public static JTextField getSingleFileAnswerField(EcrMainGui ecrMainGui) {
		return ecrMainGui.singleFileAnswerField;
	}

	public static JTextField getSingleFileCmdField(EcrMainGui ecrMainGui) {
		return ecrMainGui.singleFileCmdField;

	}

	public static JComboBox getPriceTypeCombo(EcrMainGui gui) {
		return gui.tipPret;
	}

	public static JComboBox getPrevalidationCombo(EcrMainGui gui) {
		return gui.tipuriPrevalidare;
	}

	public static JTextField getNativeExtensionField(EcrMainGui gui) {
		return gui.nativeExtension;
	}

	public static JTextField getNrLogicField(EcrMainGui gui) {
		return gui.nrLogicText;
	}

	public static JTextField getNativeCharsetField(EcrMainGui gui) {
		return gui.nativeCharset;
	}

	public static JTextField getNativeDirField(EcrMainGui gui) {
		return gui.nativeDir;
	}

	public static JComboBox getSerialLibraryCombo(EcrMainGui gui) {
		return gui.tipLibrarieSeriala;
	}

	public static JComboBox getEcrTypeCombo(EcrMainGui gui) {
		return gui.tipuriEcr;
	}

	public static JTextField getSpeedField(EcrMainGui gui) {
		return gui.speedField;
	}

	public static Properties getConfigs(EcrMainGui gui) {
		return gui.configs;
	}

	public static JTextField getPortField(EcrMainGui gui) {
		return gui.portField;
	}

	/**
	 * Checks a typed password against the stored hash, using the same digest as encodePassword.
	 */
	public static boolean checkSettingsPassword(EcrMainGui gui, String tmp) {
		return gui.verifySettingsPassword(tmp);

	}

	public static void closeApp(EcrMainGui gui) {
		gui.inchideApp();
	}

	/**
	 * Prefixes the given value with "ecr_", so "5" gives "ecr_5".
	 */
	public final String getPcNameForEcr(String ecr) {
		String pcName = "ecr_" + ecr;
		return pcName;
	}

	/**
	 * Set once when the communication panel is built. The model-change listener reads it to
	 * compare with the new selection.
	 */
	private EcrModel previousEcrType = null;

	public static EcrModel getPreviousEcrType(EcrMainGui gui) {
		return gui.previousEcrType;
	}

	public static void updateAnswerInSameFileState(EcrMainGui gui, boolean selected) {
		gui.enableDisableAfterClickOnAnswerInSameFile(selected);
	}

	public static void clearLog(EcrMainGui gui) {
		gui.resetLog();
	}

	public static Map getZNumberParams(Component panel) {
		return getParamsForZByNumber(panel);
	}

	/**
	 * Goes through the same capability and license checks as the private method.
	 */
	public static void runPeriodicReport(EcrMainGui gui, Map params) {
		gui.raportPeriodic(params);
	}

	public static Map getDateRangeParams(Component panel) {
		return getParamsForReportsByDate(panel);
	}

	/**
	 * The params map is modified by the report method, which adds the results folder entry.
	 */
	public static void runXmlReport(EcrMainGui gui, Map params) {
		gui.raportXmlReport(params);
	}

	public static Date askDate(Component panel) {
		return getDateFromUser(panel);
	}

}
