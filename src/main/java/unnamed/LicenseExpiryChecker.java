/*
 * A background thread that polls every 30 seconds until LicenseManager holds a license, then
 * checks its expiry state once an hour without end. An expired license triggers an error message
 * and an extension request. expireSoonMustNotify first shows a warning and then falls through into
 * the expireSoonMustExtend handling. That handling reports the pending request number when
 * licenseFile exists, or starts a background extension request when it does not. Interrupts are
 * swallowed, so interruption does not stop the thread.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class LicenseExpiryChecker extends Thread {

		private GuiLogger2 logger;
		private String licenseFile;
		public LicenseExpiryChecker(GuiLogger2 logger, String licenseFile){
			this.licenseFile = licenseFile;
			this.logger = logger;
		}

		@Override
		public final void run() {
			do {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
				}
			} while (LicenseManager.getInstance().license == null);
			
			while (true) {
				// Read again on each pass, so a license replaced in LicenseManager is picked up at
				// the next check.
				License license = LicenseManager.getInstance().license;
				File f = new File(licenseFile);

				switch (license.expiryState) {
				case ExpiryState.expiredAlready: {
					// pop up message EXPIRAT !!!!
					String msg = "ATENTIE !!!! Licenta EXPIRATA !!! Completati Cererea de licenta si apoi Contactati servisantul sau suportul tehnic pentru aprobarea ei !!!  Date contact pe ecran in sectiunea \"Despre\"";
					logger.logError(msg);
					GuiLogger2.logMessage(msg);
					logger.gui.cerereLicentaImpl(
							LicenseType.extend,
							LicenseManager.getInstance().systemId,
							LicenseManager.getInstance().cui);
					break;
				}
				case ExpiryState.expireSoonMustNotify: {
					// pop up message
					String msg = "ATENTIE !!!! Trebuie prelungita licenta !!! Contactati servisantul sau suportul tehnic !!! Date contact pe ecran in sectiunea \"Despre\"";
					logger.logError(msg);
					GuiLogger2.logMessage(msg);
				}
				// falls through to the extension request
				case ExpiryState.expireSoonMustExtend: {
					// The request file marks an extension request that is still pending, so no
					// duplicate request is made while it exists.
					if (f.exists()) {
						try {
							LicenseRequest req = LicenseManager2
									.readLicenseRequest(f);
							String msg = "Cererea de prelungire a licentei exista deja , cu numarul "
									+ req.requestId
									+ ", se astepta aprobarea ei. Apoi, licenta va fi incarcata automat !! ";
							logger.logError(msg);
						} catch (IOException e) {
							AppLogger.logException(logger, e);
						}
					} else {
						// cerere prelungire licenta auto
						logger.gui.cerereLicentaImpl(
								LicenseType.extendBackground,
								LicenseManager.getInstance().systemId,
								LicenseManager.getInstance().cui);
					}
					break;
				}
				default:
					break;
				}

				try {
					// 3,600,000 ms is one hour between checks.
					Thread.sleep(3600000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
