/*
 * A background thread that waits 10 seconds, then checks licenseFile every second. Once the file
 * exists, an already paid license ends the thread after deleting the file. Otherwise the paid
 * license is downloaded using the request read from the file, retrying every six hours until a
 * download succeeds. On success the request file is deleted. If the current license has level 0,
 * its file is moved to licenses/trial and pauseAndReset runs, after which the thread ends.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class PaidLicenseWatcher extends Thread {

		private GuiLogger2 logger;
		private String licenseFile;
		private CustomerContact customerContact;

		public PaidLicenseWatcher(GuiLogger2 logger, String licenseFile,CustomerContact customerContact) {
			this.licenseFile = licenseFile;
			this.logger = logger;
			this.customerContact = customerContact;
		}

		@Override
		public final void run() {
			
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			}
			
			File f = new File(licenseFile);
			while (true) {
				if (f.exists()) {
						// Checked each time the file is found, so a paid license loaded by other
						// means also ends the watcher.
						boolean licenseLoaded = false;
						if ((LicenseManager.getInstance().license != null)
								&& (LicenseManager.getInstance().license.paymentState == LicensePaymentState.paid)) {
							licenseLoaded = true;
						}
						if (licenseLoaded) {
							f.delete();
							return;
						}
						while (true) {
							String licenseFileContent = null;

							try {
								licenseFileContent = LicenseManager2
										.downloadLicenseFile(
												LicenseManager2
														.readLicenseRequest(f),
												"paid", "licenses");
							} catch (IOException e) {
								AppLogger.logException(logger, e);
								GuiLogger2.logMessage(e.getMessage());
							}

							// Only a non-null download result counts as success. An IOException
							// leaves it null and leads to the six-hour retry.
							if (licenseFileContent != null) {
								f.delete();
								String msg = "Licenta PLATITA descarcata ("+licenseFileContent+") . Asteptati reponirea comunicatiei ( max 30 secunde ) sau reporniti FiscalWire";
								logger.logError(msg);
								License l0 = LicenseManager.getInstance().license;
								if ((l0 != null)
										&& (l0.level == 0)) {
									File destDir = new File("licenses"
											+ File.separator + "trial");
									FileUtil.moveFile(new File(l0.filePath),
											destDir);
									msg = "Licenta TRIAL ("+l0.filePath+") mutata in "
											+ destDir.getAbsolutePath();
									this.logger.logWarning(msg);
									GuiLogger2.pauseAndReset();
								}
								return;
							} else {
								// nu am downloadat licenta
								String msg = "Nu am putut descarca licenta definitiva. Mai incerc in 6 ore . Daca aveti confirmarea generarii licentei , reporniti programul !";
								this.logger.logWarning(msg);
								GuiLogger2.logMessage("Verificati ca ati comandat si achitat licenta platita ! Sunati la "+this.customerContact.getNumePartener()+" tel "+this.customerContact.getTel()+" email "+this.customerContact.getEmail());
								try {
									// 1000 * 60 * 60 * 6 = 21,600,000 ms, or six hours between
									// download attempts.
									Thread.sleep(1000 * 60 * 60 * 6);
								} catch (InterruptedException e1) {
								}
							}
						} // while(true)
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				}
			} // while
		}
	}
