/*
 * Hides the main window and marks it iconified; TrayIconMouseListener reverses this by showing it
 * again in normal state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Hide and minimize the window
 */
public final class MinimizeAction implements ActionListener {
	private EcrMainGui gui;
	
	public MinimizeAction(EcrMainGui gui) {
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		gui.setVisible( false );
		gui.setExtendedState(JFrame.ICONIFIED);
	}
}
