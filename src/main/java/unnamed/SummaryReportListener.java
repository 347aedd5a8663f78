/*
 * Runs a summary periodic report from the parameters gathered by getZNumberParams, when the
 * license allows periodic reports. The report type is added to that map and the GUI runs the
 * report.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import ro.ixsanix.ecr.EcrMainGui;

public final class SummaryReportListener implements ActionListener {
	
	private Component component;
	private EcrMainGui gui;
	
	public SummaryReportListener( EcrMainGui gui , Component component ) {
		this.gui = gui;
		this.component = component;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		if ( LicenseManager.getInstance().hasFeature(FeatureFlag.periodicReportsEnabled) ) {
			Map map = EcrMainGui.getZNumberParams(component);
			// A null map ends the action with no report and no message.
			if ( map != null ) {
				map.put( "tip_raport", PrintMode.SUMAR_PRINT );
				EcrMainGui.runPeriodicReport( gui , map);
			}
		} else {
			EcrHelper.showErrorMessage( gui.panel , "Nu aveti acces la aceasta functie. Achizitionati un pachet superior" , UiMessages.cannotContinue );
		}
	}

}
