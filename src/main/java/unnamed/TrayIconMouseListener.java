/*
 * Toggles the main window on each mouse release over the tray icon. A visible window is hidden and
 * iconified, and a hidden one is shown and restored to normal state.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Minimize SAU restaureaza aplicatia
 *
 */
public final class TrayIconMouseListener extends MouseAdapter {

	private EcrMainGui gui;
	
	public TrayIconMouseListener(EcrMainGui gui) {
		this.gui = gui;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		
		if( gui.isVisible() ){
			gui.setVisible( false );
			gui.setExtendedState(JFrame.ICONIFIED);
		}else{
			gui.setVisible(true);
			gui.setExtendedState(JFrame.NORMAL);
		}
	}
}
