/*
 * Runs a periodic report over a date range when the license allows periodic reports. The GUI
 * collects the range into a map, the report type is added to that map, and the GUI runs the
 * report.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import ro.ixsanix.ecr.EcrMainGui;

public final class DetailReportListener implements ActionListener {
	
	private Component component;
	private EcrMainGui gui;
	
	public DetailReportListener( EcrMainGui gui , Component component ) {
		this.gui = gui;
		this.component = component;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		if ( LicenseManager.getInstance().hasFeature(FeatureFlag.periodicReportsEnabled) ) {
			Map map = EcrMainGui.getDateRangeParams(component);
			// A null map ends the action with no report and no message.
			if ( map != null ) {
				map.put( "tip_raport", PrintMode.SUMAR_PRINT );
				EcrMainGui.runPeriodicReport( gui , map);
			}	
		} else {
			EcrHelper.showErrorMessage( gui.panel , "Functie nesuportata de acest model de casa de marcat" , UiMessages.cannotContinue );
		}
	}

}
