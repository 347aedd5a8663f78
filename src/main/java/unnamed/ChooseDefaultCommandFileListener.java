/*
 * Lets the user pick the default command file through a dialog filtered to inp, bon and txt. A
 * non-blank choice is written into the GUI's single-file command field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import ro.ixsanix.ecr.EcrMainGui;

public final class ChooseDefaultCommandFileListener implements ActionListener {
	
	private JPanel panel;
	private EcrMainGui gui;

	
	public ChooseDefaultCommandFileListener(EcrMainGui gui, JPanel panel) {
		this.gui = gui;
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		String f = EcrHelper.chooseFileWithFilter(this.panel, "Alege fisierul de comanda implicit", "inp,bon,txt");
		if ( Validator.isNotBlank(f) ) {
			EcrMainGui.getSingleFileCmdField(gui).setText(f);
		}
	}

}
