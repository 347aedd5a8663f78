/*
 * Each action event calls EcrMainGui.closeApp for the GUI; nothing else happens here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ro.ixsanix.ecr.EcrMainGui;

public final class RefreshAction implements ActionListener {
	private EcrMainGui gui;
	
	public RefreshAction(EcrMainGui gui) {
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		EcrMainGui.closeApp(gui);				
	}
}
