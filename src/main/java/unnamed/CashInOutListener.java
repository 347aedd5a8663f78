/*
 * Moves cash into or out of the register. When the license has the cash-loading feature, each of
 * the two fields that holds a decimal is parsed and rounded to two places. The amount is then
 * confirmed by the user and sent to the fiscal device, positive for the in field and negative for
 * the out field. The callback runs afterwards. Both fields can be handled in one click.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import javax.swing.JTextField;

import ro.ixsanix.ecr.EcrMainGui;

public final class CashInOutListener implements ActionListener {
	
	private JTextField inField;
	private JTextField outField;
	private Callable callback;
	private EcrMainGui gui;
	
	public CashInOutListener(EcrMainGui gui, JTextField inField, JTextField outField, Callable callback){
		this.gui = gui;
		this.inField = inField;
		this.outField = outField;
		this.callback = callback;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		// Without the feature, neither field is read and the callback does not run.
		if ( LicenseManager.getInstance().hasFeature(FeatureFlag.incarcaCasaEnabled) ) {
			if ( Validator.isDecimal( inField.getText() ) ) {
				
				double quantity = Double.parseDouble(inField.getText());
				quantity = MathUtil.roundDecimalSafe(quantity, 2);
				// A negative amount ends the whole handler, so the out field and the callback are
				// skipped as well. For example, an in value of -5 shows the error and sends
				// nothing.
				if ( quantity < 0 ) {
					EcrHelper.showErrorMessage( gui.panel , UiMessages.invalidValue , UiMessages.cannotContinue );
					return;
				}
				if ( EcrHelper.confirmDialog( (Component) gui.panel , "Introducem "+quantity+" RON in casa" , UiMessages.confirmation ) ) {
					FiscalPrinterDriver2.getInstance().device.onAmount(quantity);
				}
				
			}
			if ( Validator.isDecimal( outField.getText() ) ) {
				
				double quantity = Double.parseDouble(outField.getText());
				quantity = MathUtil.roundDecimalSafe(quantity, 2);
				if ( quantity < 0 ) {
					EcrHelper.showErrorMessage( gui.panel , UiMessages.invalidValue , UiMessages.cannotContinue );
					return;
				}
				if ( EcrHelper.confirmDialog( (Component) gui.panel , "Scoatem "+quantity+" RON din casa" , UiMessages.confirmation ) ) {
					FiscalPrinterDriver2.getInstance().device.onAmount(-quantity);
				}
				
			}
			// This step is reached whether or not the user confirmed either amount. Any exception
			// from the callback is discarded.
			try {
				this.callback.call();
			} catch (Exception e) {
				return;
			}
		} else {
			EcrHelper.showErrorMessage( gui.panel , "Nu aveti acces la aceasta functie. Achizitionati un pachet superior" , UiMessages.cannotContinue);
		}
	}

}
