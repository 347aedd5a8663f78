/*
 * Closes the license request dialog without building a license, by disposing the panel's dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
	private LicenseRequestPanel panel;
	
	CancelListener(LicenseRequestPanel panel) {
		this.panel = panel;
	}
	@Override
	public final void actionPerformed(ActionEvent cmd) {
		panel.dialog.dispose();
	}
}
