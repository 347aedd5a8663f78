/*
 * Opens the manual's fixed address through AppWindow.openBrowser. When that reports failure, a
 * message on the main frame shows the address so the user can open it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Open manual
 */
public final class OpenManualAction implements ActionListener {
	public OpenManualAction() {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String uri = "https://manual.example/document";
		if( !AppWindow.openBrowser(uri) )
			EcrHelper.showErrorMessage(AppWindow.mainFrame, 
					"Deschideti MANUAL linkul "+uri+" !!! ", UiMessages.attention);
	}
}
