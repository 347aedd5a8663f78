/*
 * Opens a directory chooser over the stored panel. A non-blank result is written into the GUI's
 * answer-directory field, and a blank one leaves the field unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import ro.ixsanix.ecr.EcrMainGui;

public final class ChooseAnswerDirListener implements ActionListener {
	
	private JPanel panel;
	private EcrMainGui gui;
	
	
	public ChooseAnswerDirListener(EcrMainGui gui, JPanel panel) {
		this.gui = gui;
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		String d = EcrHelper.chooseDirectory(this.panel, "Alege directorul pentru fisierele raspuns");
		if ( Validator.isNotBlank(d) ) {
			EcrMainGui.getDirRaspunsField(gui).setText(d);
		}
	}

}
