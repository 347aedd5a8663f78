/*
 * A background thread that polls every second for licenseFile, then makes up to 30 trial-license
 * download attempts 10 seconds apart, about five minutes in all. On the first success it deletes
 * the request file, reports the download, runs pauseAndReset, starts a background request for a
 * license to follow the trial, and shows the contact details. If all 30 attempts fail, it reports
 * the failure and calls StringHelper.exit.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class TrialLicenseWatcher extends Thread {

		private GuiLogger2 logger;
		private String licenseFile;
		private CustomerContact customerContact;

		public TrialLicenseWatcher(GuiLogger2 logger, String licenseFile,CustomerContact customerContact) {
			this.logger = logger;
			this.licenseFile = licenseFile;
			this.customerContact = customerContact;
		}

		@Override
		public final void run() {
			File f = new File(licenseFile);
			while (true) {
				if (f.exists()) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			// there is a license request
			// retry downloading every 10 seconds

			int times = 30;
			while (times > 0) {
				String licenseFileContent = null;
				try {
					licenseFileContent = LicenseManager2
							.downloadLicenseFile(LicenseManager2
									.readLicenseRequest(f), "trial", "licenses");
					// The request file is deleted only after a download returned content, so
					// failed attempts can read it again.
					if (licenseFileContent != null) {
						f.delete();
					}
				} catch (IOException e) {
					AppLogger.logException(logger, e);
					GuiLogger2.logMessage(e.getMessage());
				}
				if(licenseFileContent == null){
					logger.logWarning("Reincerc descarcarea licentei TRIAL in 10 secunde .");
					// Only failed attempts decrement the counter. Success leaves the loop through
					// break with times still above zero.
					--times;
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				
				String msg = "Licenta TRIAL descarcata (" + licenseFileContent
						+ " ) . Asteptati reponirea comunicatiei ( max 30 secunde ) sau reporniti FiscalWire! ";
				logger.logError(msg);
				GuiLogger2.pauseAndReset();
				logger.gui.cerereLicentaImpl(
						LicenseType.newLicenseAfterTrialBackgroud,
						LicenseManager.getInstance().systemId,
						LicenseManager.getInstance().cui);
				GuiLogger2.logMessage("Verificati ca ati comandat si achitat licenta platita ! Sunati la "+this.customerContact.getNumePartener()+" tel "+this.customerContact.getTel()+" email "+this.customerContact.getEmail());
				
				break;
			}
			// times reaches zero only after 30 failed attempts, so this branch never runs after a
			// successful download.
			if (times <= 0) {
				String msg = "Nu am putut descarca licenta TRIAL. RENUNT  !!! Consultati distribuitorul dvs. / suportul tehnic . Programul se va inchide !";
				logger.logError(msg);
				GuiLogger2.logMessage(msg);
				StringHelper.exit();
			}
		}
	}
