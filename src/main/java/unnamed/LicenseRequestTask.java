/*
 * Sends a license request for ScheduleLicenseAction, passing the detected system id and the
 * license manager's cui to the GUI. If no id was detected, the user may continue with an empty
 * number; declining ends the task without a request.
 */
package unnamed;

final class LicenseRequestTask implements Runnable {

	private ScheduleLicenseAction owner;
	
	LicenseRequestTask(ScheduleLicenseAction owner) {
		this.owner = owner;
	}

	public final void run() {
		String nrLicenta;
		LicenseType licenseType = LicenseType.newLicense;
		if( !Validator.isNotBlank( (nrLicenta = LicenseManager.getInstance().systemId) ) ){
			
			boolean confirm = EcrHelper.confirmDialog( owner.gui.panel, 
					"Casa nedectata ! Introduceti manual numarul de ordine ? ", UiMessages.attention );
			if( confirm ){

				nrLicenta  = "";
				licenseType = LicenseType.newLicense;
			}else
				return;
		}
		owner.gui.cerereLicentaImpl(licenseType, nrLicenta, LicenseManager.getInstance().cui);
	}
}
