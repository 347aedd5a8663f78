/*
 * Lets the user pick the default answer file through a dialog filtered to the ans, err, txt, inp
 * and bon extensions. A non-blank choice is written into the GUI's single-file answer field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import ro.ixsanix.ecr.EcrMainGui;

public final class ChooseDefaultAnswerFileListener implements ActionListener {
	
	private JPanel panel;
	private EcrMainGui gui;

	
	public ChooseDefaultAnswerFileListener(EcrMainGui gui, JPanel panel) {
		this.gui = gui;
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		String f = EcrHelper.chooseFileWithFilter(this.panel, "Alege fisierul de raspuns implicit", "ans,err,txt,inp,bon");
		if ( Validator.isNotBlank(f) ) {
			EcrMainGui.getSingleFileAnswerField(gui).setText(f);
		}
	}

}
