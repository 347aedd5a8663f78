/*
 * Action handler that closes the application through the GUI's static closeApp, passing the GUI it
 * was constructed with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ro.ixsanix.ecr.EcrMainGui;

public final class MainGuiActionListener implements ActionListener {
	
	private EcrMainGui gui;
	
	public MainGuiActionListener(EcrMainGui gui){
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		EcrMainGui.closeApp(this.gui);
	}

}
