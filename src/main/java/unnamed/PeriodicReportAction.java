/*
 * Runs an XML report over a date range, but only when the license has the xmlReportsEnabled
 * feature. The parameters come from getDateRangeParams, and a null result skips the report without
 * a message. The flow matches XmlReportAction except for how the parameters are gathered.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Raport XML pe o PERIOADA
 */
public final class PeriodicReportAction implements ActionListener {
	private EcrMainGui gui;
	private Component component;
	
	public PeriodicReportAction(EcrMainGui gui, Component component) {
		this.gui = gui;
		this.component = component;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		LicenseManager licenseManager = LicenseManager.getInstance();
		if( licenseManager.hasFeature(FeatureFlag.xmlReportsEnabled) ){
			
			Map params = null;
			if( (params = EcrMainGui.getDateRangeParams(component) ) != null ){
				EcrMainGui.runXmlReport(gui, params);
			}
		}else{
			EcrHelper.showErrorMessage(gui.panel, "Nu aveti acces la aceasta functie."+
					" Achizitionati un pachet superior", UiMessages.cannotContinue );
		}
	}
}
