/*
 * Resets the fiscal device and sets a date chosen by the user. Four gates come first: a license
 * feature, the configuration password, and confirmation that a day closing (Z report) is required.
 * A missing license shows a message, while a cancelled prompt, a wrong password or a refused
 * confirmation returns silently.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import ro.ixsanix.ecr.EcrMainGui;

public final class CloseDayAction implements ActionListener {
	private EcrMainGui gui;
	private Component component;
	
	public CloseDayAction(EcrMainGui gui, Component component) {
		this.gui = gui;
		this.component = component;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		LicenseManager licenseManager = LicenseManager.getInstance();
		if( licenseManager.hasFeature(FeatureFlag.setareDataByUserEnabled) ){
			
			String password;
			if( (password = EcrHelper.askPassword(gui.panel, "Introduceti parola de configurare")) != null ){

				if( EcrMainGui.checkSettingsPassword(gui, password) ){
					
					boolean confirm = EcrHelper.confirmDialog( gui.panel,
							"ESTE NECESAR SA EFECTUEZ INCHIDEREA DE ZI ( RAPORT Z ) . APASA YES pentru confirmare",
							UiMessages.confirmation);
					if( confirm ){
						Date date = null;
						// onReset runs before onDate, and neither runs if the date dialog returns
						// null.
						if( (date=EcrMainGui.askDate(component)) != null ){
							FiscalPrinterDriver2.getInstance().device.onReset();
							FiscalPrinterDriver2.getInstance().device.onDate(date);
						}
					}
				}
			}
		}else{
			EcrHelper.showErrorMessage(gui.panel, "Nu aveti acces la aceasta functie."+
					" Achizitionati un pachet superior", UiMessages.cannotContinue );
		}
	}
}
