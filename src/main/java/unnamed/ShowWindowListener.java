/*
 * Brings the main window back by making it visible and setting its extended state to NORMAL, so it
 * is neither minimized nor maximized.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import ro.ixsanix.ecr.EcrMainGui;

public final class ShowWindowListener implements ActionListener {
	
	private EcrMainGui gui;
	
	public ShowWindowListener( EcrMainGui gui ) {
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		gui.setVisible(true);
		gui.setExtendedState(JFrame.NORMAL);
	}

}
