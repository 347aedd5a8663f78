/*
 * Recomputes the shown amounts after each key release in an amount field. Valid decimal text is
 * parsed and passed, with the GUI configuration, to the driver's computeAmounts, and entries 3, 1
 * and 2 of the result fill the three labels. Invalid text shows an error, runs the supplied
 * callable and returns focus to the field.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JTextField;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * La eliberarea unei taste recalculeaza sumele afisate
 */
public final class AmountKeyListener extends KeyAdapter {

	private JTextField field;
	private JLabel label;
	private JLabel label1;
	private JLabel label2;
	private Callable callable;
	private EcrMainGui gui;
	
	public AmountKeyListener(EcrMainGui gui, JTextField field, JLabel label,
			JLabel label1, JLabel label2, Callable callable) {
		this.gui = gui;
		this.field = field;
		this.label = label;
		this.label1 = label1;
		this.label2 = label2;
		this.callable = callable;
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		String suma;
		if( Validator.isDecimal( (suma = field.getText()) ) ){
			
			double value = Double.parseDouble(suma);
			FiscalPrinterDriver2 fp = FiscalPrinterDriver2.getInstance();
			double[] values = fp.computeAmounts(value, EcrMainGui.getConfigs(gui));
			
			// The returned array needs at least four entries; entry 0 is not displayed.
			label.setText( ""+values[3] );
			label1.setText( ""+values[1] );
			label2.setText( ""+values[2] );
			
		}else{
			EcrHelper.showErrorMessage(gui.panel, "Introduceti un numar", UiMessages.cannotContinue );
			// Any exception from the callable is ignored, so the focus request still runs.
			try { callable.call();  }catch(Exception ex) { }
			field.requestFocus();
		}
	}
}
