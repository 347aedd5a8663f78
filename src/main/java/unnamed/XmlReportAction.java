/*
 * Runs an XML report chosen by Z number, but only when the license has the xmlReportsEnabled
 * feature. getZNumberParams supplies the parameters, and a null result skips the report without a
 * message. Without the feature, an error says the function is not available.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Raport XML
 */
public final class XmlReportAction implements ActionListener {
	private EcrMainGui gui;
	private Component component;
	
	public XmlReportAction(EcrMainGui gui, Component component) {
		this.gui = gui;
		this.component = component;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		LicenseManager licenseManager = LicenseManager.getInstance();
		if( licenseManager.hasFeature(FeatureFlag.xmlReportsEnabled) ){
		
			Map params = null;
			if( (params = EcrMainGui.getZNumberParams(component) ) != null ){
				EcrMainGui.runXmlReport(gui, params);
			}
		}else{
			EcrHelper.showErrorMessage(gui.panel, "Nu aveti acces la aceasta functie."+
					" Achizitionati un pachet superior", UiMessages.cannotContinue );
		}
	}
}
