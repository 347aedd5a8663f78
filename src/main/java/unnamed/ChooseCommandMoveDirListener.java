/*
 * Lets the user pick the directory that command files are moved to. A non-blank choice from the
 * directory dialog is written into the GUI's move-directory field; otherwise nothing changes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import ro.ixsanix.ecr.EcrMainGui;

public final class ChooseCommandMoveDirListener implements ActionListener {
	
	private JPanel panel;
	private EcrMainGui gui;
	
	
	public ChooseCommandMoveDirListener(EcrMainGui gui, JPanel panel) {
		this.gui = gui;
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		String d = EcrHelper.chooseDirectory(this.panel, "Alege directorul pentru mutarea fisierelor de comanda");
		if ( Validator.isNotBlank(d) ) {
			EcrMainGui.getNativeDirMoveField(gui).setText(d);
		}
	}

}
