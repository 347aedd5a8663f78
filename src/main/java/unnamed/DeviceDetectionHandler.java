/*
 * Reacts to a detected cash register. It logs the detection, stores the device id and the cleaned
 * tax code in the fiscal driver singleton, and loads licenses for them. It then either asks for a
 * new or extended license or applies the loaded one. Applying it sets the title, logs the license
 * file, and reconciles the stored prevalidation mode with the license.
 */
package unnamed;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.EcrMainGui;

public final class DeviceDetectionHandler {
	
	private EcrMainGui gui;
	private Properties properties;
	
	public DeviceDetectionHandler( EcrMainGui gui , Properties properties ) {
		this.gui = gui;
		this.properties = properties;
	}

	public final void onDeviceDetected( String deviceUuid , String cuiRaw ) {
		String cui = EcrHelper.digitsOnly(cuiRaw);
        String detectionStatus = "CASA DETECTATA : " + deviceUuid + " - CUI " + cui + " (" + DateFormats2.fileTimestampFormat.format(new Date()) + ")";
        AppLogger.info(this, detectionStatus);
        gui.appendLog( detectionStatus , Severity.ERROR);
		FiscalPrinterDriver2.getInstance().fiscalCode = deviceUuid;
		FiscalPrinterDriver2.getInstance().setCif(cui);
		// A null or empty error list shows nothing. Otherwise each error is logged and all of them
		// are shown together in one dialog.
		Vector<String> licenseErrors = LicenseManager.getInstance().loadLicenses( deviceUuid , cui );
		if ( licenseErrors != null ) {
			if ( licenseErrors.size() > 0 ) {
				for ( String error : licenseErrors ) {
					AppLogger.severe(EcrMainGui.class.getName(), error);
				}
				EcrHelper.showErrorList( gui , licenseErrors , "Erori de licentiere" );
			}
		}
		
		LicensePlan plan = LicenseManager.getInstance().plan;
		boolean expired = LicenseManager.getInstance().expired;
		
		// The plan check comes before the expiry check. With no plan a trial license is requested,
		// and only an existing expired plan asks for an extension. Both paths return before the
		// title or the prevalidation mode are touched.
		if ( plan == null ) {
			// Daca nu exista licenta, se cere o noua licenta
			AppLogger.info(this, "DIALOG CERERE LICENTA NOUA ( trial ) . ");
			LicenseType purpose = LicenseType.trial;
			gui.cerereLicentaImpl( purpose , deviceUuid , cui );
			return;
		}
			
		if ( expired ) {
			AppLogger.info(this, "DIALOG CERERE LICENTA. LicensedApp : " + plan + " Expired : " + expired);
			LicenseType purpose = LicenseType.extend;
			gui.cerereLicentaImpl( purpose , deviceUuid , cui );
			return;
		}

		String titleText = "FiscalWire by ExampleCorp[.example] - Licenta " + plan.toString();
		AppLogger.info(this, titleText);
		gui.setTitle(titleText);
		License licenseTmp = LicenseManager.getInstance().license;
		gui.appendLog("Am incarcat fisierul de licenta " + licenseTmp.filePath, Severity.INFO);
		
		// Pentru prevalidare !
		// ( Force degrade to REJECT BONURI if not raised from the file )
		boolean correctBonEnabled = LicenseManager.getInstance().hasFeature(FeatureFlag.correctBonEnabled);
		// The mode is resolved from the shared properties. A stored correcting mode is downgraded
		// to rejecting when the license lacks receipt correction. With no stored value, correcting
		// or rejecting is chosen by that same feature. Any other stored mode is kept, and the
		// combo box always ends up matching the result.
		PrevalidationMode prevalidationModel = null;
		String prevalidationModelString = properties.getProperty(ConfigKey.PREVALIDARE_TYPE.toString());
		if ( Validator.isNotBlank(prevalidationModelString) ) {	
			// A non-blank value that is not a PrevalidationMode constant name makes valueOf throw
			// IllegalArgumentException.
			prevalidationModel = PrevalidationMode.valueOf( prevalidationModelString );
		}
		if ( prevalidationModel != null ) {

			if ( prevalidationModel == PrevalidationMode.CORECTEAZA_BONURI_DACA_SE_POATE && ! correctBonEnabled ) {
				// Force downgrade if the license does not allow correcting receipts
				properties.setProperty(ConfigKey.PREVALIDARE_TYPE.toString(), PrevalidationMode.REJECT_BONURI_ERONATE.name());
				EcrMainGui.getPrevalidationCombo(this.gui).setSelectedItem( PrevalidationMode.REJECT_BONURI_ERONATE );
			} else {
				EcrMainGui.getPrevalidationCombo(this.gui).setSelectedItem( prevalidationModel );
			}
		
		} else {

			if ( correctBonEnabled ) {
				properties.setProperty(ConfigKey.PREVALIDARE_TYPE.toString(), PrevalidationMode.CORECTEAZA_BONURI_DACA_SE_POATE.name());
				EcrMainGui.getPrevalidationCombo(this.gui).setSelectedItem( PrevalidationMode.CORECTEAZA_BONURI_DACA_SE_POATE );
			} else {
				properties.setProperty(ConfigKey.PREVALIDARE_TYPE.toString(), PrevalidationMode.REJECT_BONURI_ERONATE.name());
				EcrMainGui.getPrevalidationCombo(this.gui).setSelectedItem( PrevalidationMode.REJECT_BONURI_ERONATE );
			}

		}
		
	}

}
