/*
 * Routes messages to the GUI: instance methods append them to the EcrMainGui log with a severity,
 * logMessage shows an error frame, and pauseAndReset signals a device error and then waits.
 */
package unnamed;

import ro.ixsanix.ecr.EcrMainGui;

public final class GuiLogger2  {

		public EcrMainGui gui;

		public GuiLogger2(EcrMainGui theGui) {
			this.gui = theGui;
		}

		
		public static void logMessage(String message) {
			EcrHelper.showMessageFrame(AppWindow.mainFrame, message,
					UiMessages.error);
		}
		
		
		public final void logError(String message) {
			gui.appendLog(message, Severity.ERROR);
		}

		public final void logWarning(String message) {
			gui.appendLog(message, Severity.WARNING);
		}

		public static void pauseAndReset() {
			FiscalPrinterDriver2.getInstance().device.onError();
			try {
				// Blocks the calling thread for 20 seconds after the error signal. An interrupt
				// ends the wait early and is swallowed.
				Thread.sleep(20000);
			} catch (InterruptedException e) { }
		}
}
