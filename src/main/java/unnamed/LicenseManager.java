/*
 * Finds license files, checks each against the system identifier and CUI, keeps one, and turns its
 * plan into the feature set that hasFeature answers from. loadLicenses gathers license.json and
 * every name ending in json under licenses, and runs each through validateFile. It moves invalid
 * and expired files into subfolders and picks a winner by sequence level, then by plan level.
 * applyLicense resets the feature list, and applyPlan fills it by falling through from the chosen
 * tier. The single shared instance keeps the chosen plan, license and expired flag in public
 * fields.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public final class LicenseManager {
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one instance.
	 */
	private static LicenseManager instance = null;
	public String systemId;
	public String cui;

	/**
	 * Filled only by applyPlan, emptied by applyLicense, and read by hasFeature.
	 */
	private Vector<FeatureFlag> features = new Vector<FeatureFlag>();
	public LicensePlan plan = null;
	public boolean expired = false;
	public License license;

	private LicenseManager() {
		new Date();
	}

	public synchronized static LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}

	/**
	 * Returns a one-element message list when no license survives, and null when a license was
	 * applied, so callers treat null as success.
	 */
	public final Vector<String> loadLicenses(String systemId, String cui) {
		this.systemId = systemId;
		this.cui = cui;

		File licensesDir = new File("licenses");
		// The folder is created so that listFiles below has a directory to read.
		if (!licensesDir.exists()) {
			licensesDir.mkdirs();
		}

		File[] license_json = licensesDir.listFiles(new JsonFileFilter());
		Vector<String> licenseFiles = new Vector<String>();
		File f1;
		// license.json in the working directory is checked first, so it leads the candidate list.
		if ((f1 = new File("license.json")).exists() && f1.isFile()) {
			licenseFiles.add(f1.getAbsolutePath());
		}

		File[] arrfile = license_json;
		int n = arrfile.length;
		for (int i = 0; i < n; ++i) {
			f1 = arrfile[i];
			licenseFiles.add(f1.getAbsolutePath());
		}

		Vector<License> licenses = new Vector<License>();
		for (String filePath : licenseFiles) {
			License license = this.validateFile(filePath, systemId, cui);
			File f = new File(filePath);
			// Invalid files go to licenses/invalidfiles and expired ones to licenses/expired;
			// mismatched files stay where they are but are skipped.
			if (license.invalid) {
				FileUtil.moveFile(f, new File("licenses" + File.separator + "invalidfiles"));
				continue;
			}
			if (license.mismatch) {
				continue;
			}
			if (license.isExpired()) {
				FileUtil.moveFile(f, new File("licenses" + File.separator + "expired"));
				continue;
			}
			licenses.add(license);
		}

		if (licenses.size() <= 0) {
			Vector<String> result = new Vector<String>();
			result.add("Nu am gasit nici o licenta valida pentru identificatorul de sistem " + systemId);
			return result;
		}
		if (licenses.size() > 1) {
			// keep the best license, move the superseded ones aside
			Vector<License> oldies = new Vector<License>();
			License current = null;
			// A higher sequence level replaces current and moves the old one to oldies. Otherwise
			// a plan with at least the current feature level replaces it without moving anything,
			// and a null plan is skipped. For example, levels 1 then 2 send the first to oldies;
			// equal levels with Basic then Pro keep Pro and leave Basic in place.
			for (License thisLicense : licenses) {
				if (current == null) {
					current = thisLicense;
					continue;
				}
				FeatureLevel currentThisPlan = current.featureLevel;
				FeatureLevel thisLicensePlan = thisLicense.featureLevel;

				if (thisLicense.level > current.level) {
					oldies.add(current);
					current = thisLicense;
					continue;
				}
				if (thisLicensePlan == null
						|| thisLicensePlan.getFeatureLevel() < currentThisPlan.getFeatureLevel())
					continue;
				current = thisLicense;
			}
			Iterator<License> iterator2 = oldies.iterator();
			while (iterator2.hasNext()) {
				License thisLicense = iterator2.next();
				File oldiesDir = new File("licenses" + File.separator + "oldies");
				f1 = new File(thisLicense.filePath);
				FileUtil.moveFile(f1, oldiesDir);
			}

			this.expired = current.isExpired();
			this.applyLicense((LicensePlan) current.featureLevel, current);
		} else {
			License thisLicense = licenses.get(0);
			this.expired = thisLicense.isExpired();
			this.applyLicense((LicensePlan) thisLicense.featureLevel, thisLicense);
		}

		return null;
	}

	/**
	 * Returns a license marked invalid when loading fails, reading throws IOException, or a field
	 * is missing or malformed (IllegalArgumentException or NullPointerException). It sets mismatch
	 * when hddId or CUI differ, and clears the plan when any error was recorded.
	 */
	private synchronized License validateFile(String filePath, String systemId, String cui) {
		Vector<String> errorCollector = new Vector<String>();
		LicensePlan plan = null;
		License result = new License();
		int level;
		Date expiryDate;
		try {
			boolean licenseOk = false;
			Vector<String> errors = new Vector<String>();
			LicenseOutput errorLog = new LicenseOutput(errors, errorCollector);
			LicenseLoader loader = new LicenseLoader(errorLog);
			File fileZero = new File(filePath);
			// For a missing file licenseOk stays false, which skips the identity and expiry checks
			// below while the loader fields are still read.
			if (fileZero.exists()) {
				if (fileZero.isDirectory()) {
					errors.add("Am gasit un director in loc de fisier ( " + filePath + " )");
					errorCollector.add(errors.lastElement());
				} else {
					licenseOk = true;
					try {
						if (!loader.load(filePath)) {
							License license = new License();
							license.invalid = true;
							return license;
						}
						for (LicenseEntry entry : loader.clientNames) {
							// The plan comes from the last client entry; an unknown name makes
							// valueOf throw, which the outer catch turns into an invalid license.
							plan = LicensePlan.valueOf(entry.name);
						}
					} catch (IOException e) {
						e.printStackTrace();
						License license = new License();
						license.invalid = true;
						return license;
					}
				}
			}

			String fileSystemId = loader.hddId;
			if (licenseOk && !systemId.equals(fileSystemId)) {
				errors.add("Indentificatorul sistemului (" + systemId + ") difera de identificatorul din licenta ("
						+ fileSystemId + ")");
				errorCollector.add(errors.lastElement());
				result.mismatch = true;
			}

			String fileCui = loader.cui;
			if (licenseOk && !cui.equals(fileCui)) {
				errors.add("CUI-ul detectat (" + cui + ") difera de CUI-ul din licenta (" + fileCui + ")");
				errorCollector.add(errors.lastElement());
				result.mismatch = true;
			}

			String levelStr = loader.sequence;
			// A non-numeric sequence throws NumberFormatException, an IllegalArgumentException, so
			// the file is reported as invalid.
			level = Integer.parseInt(levelStr);
			expiryDate = loader.expiryDate;

			if (licenseOk && expiryDate.before(new Date())) {
				errors.add("Licenta expirata");
				errorCollector.add(errors.lastElement());
			}
			// Any recorded error, expiry included, nulls the plan, so applyLicense would grant no
			// features for this license.
			if (errors.size() > 0) {
				for (String err : errors) {
					System.out.println("ERROR : " + err);
				}
				plan = null;
			}
		} catch (IllegalArgumentException | NullPointerException e) {
			AppLogger.logException(this, e);
			errorCollector.add("Fisier JSON incorect sau incomplet");
			License invalid = new License();
			invalid.invalid = true;
			return invalid;
		}

		result.featureLevel = plan;
		result.filePath = filePath;
		result.level = level;
		// Past expiry stays expiredAlready; within 10 days it becomes MustNotify, within 14 days
		// MustExtend, otherwise notExpiringSoon. For example, an expiry 12 days ahead fails the
		// 10-day test (2 days still ahead) but passes the 14-day test (2 days past), giving
		// expireSoonMustExtend.
		result.expiryState = ExpiryState.expiredAlready;

		if (expiryDate.before(new Date())) {
			// past expiry stays expiredAlready
		} else if (EcrHelper.addDays(expiryDate, -10).before(new Date())) {
			result.expiryState = ExpiryState.expireSoonMustNotify;
		} else if (EcrHelper.addDays(expiryDate, -14).before(new Date())) {
			result.expiryState = ExpiryState.expireSoonMustExtend;
		} else {
			result.expiryState = ExpiryState.notExpiringSoon;
		}

		int n = level == 0 ? LicensePaymentState.trial : LicensePaymentState.paid;

		// the payment state comes from the pending license request file
		File paidIndicator = new File("licenserequest_fiscalwire_paid.txt");
		File trialIndicator = new File("licenserequest_fiscalwire_trial.txt");
		// The paid file wins over the trial file; with neither file the state is none.
		if (paidIndicator.exists())
			result.paymentState = LicensePaymentState.paid;
		else if (trialIndicator.exists())
			result.paymentState = LicensePaymentState.trial;
		else
			result.paymentState = LicensePaymentState.none;
		return result;
	}

	/**
	 * Stores the plan, then adds flags cumulatively: Ultimate gets all 25, Pro 16 and Basic 10,
	 * while fiscalWireFree has no case and gets none.
	 */
	private synchronized void applyPlan(LicensePlan plan) {
		this.plan = plan;
		// higher plans fall through and also get the features of the lower ones
		switch (plan) {
			case fiscalWireUltimate: {
				features.add(FeatureFlag.posIntegrationEnabled);
				features.add(FeatureFlag.verificareCuiEnabled);
				features.add(FeatureFlag.raport394Enabled);
				features.add(FeatureFlag.saleReportEnabled);
				features.add(FeatureFlag.enableWebServer);
				features.add(FeatureFlag.printCode);
				features.add(FeatureFlag.xmlReportsCloud);
				features.add(FeatureFlag.printLogoOrPicture);
				features.add(FeatureFlag.databaseEnabled);
			}
			case fiscalWirePro: {
				features.add(FeatureFlag.valoareZCurentEnabled);
				features.add(FeatureFlag.afisajClientEnabled);
				features.add(FeatureFlag.xmlReportsEnabled);
				features.add(FeatureFlag.periodicReportsEnabled);
				features.add(FeatureFlag.setareDataByUserEnabled);
				features.add(FeatureFlag.xmlReportsSambaFtp);
			}
			case fiscalWireBasic: {
				features.add(FeatureFlag.cashbackEnabled);
				features.add(FeatureFlag.correctBonEnabled);
				features.add(FeatureFlag.comentariiFinalEnabled);
				features.add(FeatureFlag.incarcaCasaEnabled);
				features.add(FeatureFlag.printCodFiscalEnabled);
				features.add(FeatureFlag.xzReportsEnabled);
				features.add(FeatureFlag.raportareNrBonFiscalEnabled);
				features.add(FeatureFlag.bonLimit300Disabled);
				features.add(FeatureFlag.prevalidareBonEnabled);
				features.add(FeatureFlag.hideExpirationDate);
			}
		}
	}

	private synchronized void applyLicense(LicensePlan plan, License license) {
		// Cleared first so that no flags from an earlier license remain; a null plan leaves both
		// the features and the license empty.
		this.features.clear();
		if (plan != null) {
			this.license = license;
			this.applyPlan(plan);
		} else {
			this.license = null;
		}
	}

	/**
	 * Answers only from the set built by the last applyLicense call.
	 */
	public final synchronized boolean hasFeature(FeatureFlag flag) {
		return this.features.contains((Object) flag);
	}
}
