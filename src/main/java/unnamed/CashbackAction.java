/*
 * Prints a cashback sale for the amount typed in a field, but only when the license has the
 * cashback feature. The amount must parse as a decimal, pass StringHelper.isPositive and be at
 * most 200. The callable runs after a print and after a rejected amount, and focus returns to the
 * field only on rejection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import javax.swing.JTextField;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Elibereaza suma introdusa (cashback)
 */
public final class CashbackAction implements ActionListener {

	private JTextField field;
	private Callable callable;
	private EcrMainGui gui;

	public CashbackAction(EcrMainGui gui, JTextField field, Callable callable) {
		this.gui = gui;
		this.field = field;
		this.callable = callable;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		LicenseManager licenseManager = LicenseManager.getInstance();
		if( licenseManager.hasFeature(FeatureFlag.cashbackEnabled) ){

			String suma;
			if( Validator.isDecimal( (suma = field.getText()) ) ){

				double value = Double.parseDouble(suma);
				// The upper bound is inclusive: 200 is accepted and 250 is rejected.
				if( StringHelper.isPositive(value) && value <= 200 ){

					boolean copyBon = false;
					// The user is asked about a receipt copy only when the device reports copy
					// support; otherwise copyBon stays false.
					if( FiscalPrinterDriver2.getInstance().deviceInfo.isSupportsCopieBon() ) 
						copyBon = EcrHelper.confirmDialog(gui.panel, "Doriti copie bon", UiMessages.confirmation);
					
					FiscalPrinterDriver2.getInstance().printSale( value, copyBon, 
							EcrMainGui.getConfigs(gui) );
					
					try { callable.call();  }catch(Exception ex) { }
				}else{
					EcrHelper.showErrorMessage(gui.panel, "Suma eronata ( 1-200 )", UiMessages.cannotContinue );
					try { callable.call();  }catch(Exception ex) { }
					field.requestFocus();
				}
				
			}else{
				EcrHelper.showErrorMessage(gui.panel, "Introduceti un numar", UiMessages.cannotContinue );
				try { callable.call();  }catch(Exception ex) { }
				field.requestFocus();
			}
		}else{
			EcrHelper.showErrorMessage(gui.panel, "Nu aveti acces la aceasta functie."+
					" Achizitionati un pachet superior", UiMessages.cannotContinue );
		}
	}
}
