/*
 * Each action event calls onFinish on the current device of the fiscal printer driver.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class SessionRefreshAction implements ActionListener {

	public SessionRefreshAction() {}

	@Override
	public final void actionPerformed(ActionEvent e) {
		FiscalPrinterDriver2.getInstance().device.onFinish();
	}
}
