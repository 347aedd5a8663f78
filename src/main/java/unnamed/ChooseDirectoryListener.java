/*
 * Lets the user pick the native directory through a dialog shown over the stored panel. A
 * non-blank result replaces the text of the GUI's native-directory field, and a blank one is
 * ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import ro.ixsanix.ecr.EcrMainGui;

public final class ChooseDirectoryListener implements ActionListener {
	
	private JPanel panel;
	private EcrMainGui gui;
	
	
	public ChooseDirectoryListener(EcrMainGui gui, JPanel panel) {
		this.gui = gui;
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		String d = EcrHelper.chooseDirectory(this.panel, "Alege directorul");
		if ( Validator.isNotBlank(d) ) {
			EcrMainGui.getNativeDirField(gui).setText(d);
		}
	}

}
