/*
 * Calls the device's onReset for a Z report when the device supports Z and the license allows X/Z
 * reports, then clears the GUI log. Otherwise an error is shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ro.ixsanix.ecr.EcrMainGui;

public final class ZReportListener implements ActionListener {
	
	private EcrMainGui gui;
	
	public ZReportListener(EcrMainGui gui){
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		// Raport Z
		boolean supports = FiscalPrinterDriver2.getInstance().deviceInfo.isSupportsZ();
		if ( supports ) {
			if ( LicenseManager.getInstance().hasFeature(FeatureFlag.xzReportsEnabled) ) {
				FiscalPrinterDriver2.getInstance().device.onReset();
				// The log is cleared right after onReset returns and only on this path, so the
				// error paths keep it.
				EcrMainGui.clearLog(this.gui);
			} else {
				EcrHelper.showErrorMessage( gui.panel , "Nu aveti acces la aceasta functie. Achizitionati un pachet superior" , UiMessages.cannotContinue);
			}
		} else {
			EcrHelper.showErrorMessage( gui.panel , "Functie nesuportata de acest model de casa de marcat" , UiMessages.cannotContinue );
		}
	}

}
