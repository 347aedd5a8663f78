/*
 * Stores a tax code typed by the user so the fiscal driver uses it on the next receipt. This is
 * allowed only when the license has the tax-code printing feature.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import ro.ixsanix.ecr.EcrMainGui;

public final class CashRegisterCuiListener implements ActionListener {
	
	private JTextField cuiField;
	private EcrMainGui gui;
	
	public CashRegisterCuiListener(EcrMainGui gui, JTextField field){
		this.gui = gui;
		this.cuiField = field;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		if ( LicenseManager.getInstance().hasFeature(FeatureFlag.printCodFiscalEnabled) ) {
			String currentValue = cuiField.getText();
			if ( Validator.isNotBlank(currentValue) ) {
				// The value is prefixed with "CUI " and kept in the driver singleton's
				// deviceSerial. Blank input changes nothing and shows no message.
				FiscalPrinterDriver2.getInstance().deviceSerial = "CUI "+currentValue;
				cuiField.setText("");
				EcrHelper.showMessage( gui.panel , "CUI-ul va fi folosit la urmatorul bon fiscal trimis catre driver" , UiMessages.success );
			}
		} else {
			EcrHelper.showErrorMessage( gui.panel , "Nu aveti acces la aceasta functie. Achizitionati un pachet superior" , UiMessages.cannotContinue);
			cuiField.setText("");
		}
	}

}
