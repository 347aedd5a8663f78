/*
 * Empties a text field and three labels when called and returns null. Its field-plus-three-labels
 * layout matches what AmountKeyListener updates, so it fits as the callable passed there.
 */
package unnamed;

import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Sterge informatia din componente
 */
public final class ClearFieldsTask2 implements Callable {

	private JTextField field;
	private JLabel label;
	private JLabel label1;
	private JLabel label2;
	
	public ClearFieldsTask2(JTextField field, JLabel label, JLabel label1,
			JLabel label2) {
		this.field = field;
		this.label = label;
		this.label1 = label1;
		this.label2 = label2;
	}

	public final Object call() {
		field.setText("");
		label.setText("");
		label1.setText("");
		label2.setText("");
		return null;
	}
}
