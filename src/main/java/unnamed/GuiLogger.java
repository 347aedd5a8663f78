package unnamed;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Sends messages to the main GUI log. Only errors also open a message dialog.
 */
public final class GuiLogger {
    EcrMainGui gui;

    public final void info(String data) {
        gui.appendLog(data, Severity.INFO);
    }

    public final void error(String data) {
        gui.appendLog(data, Severity.ERROR);
        EcrHelper.showMessageFrame(AppWindow.mainFrame, data, UiMessages.error);
    }

    public final void warning(String data) {
        gui.appendLog(data, Severity.WARNING);
    }

    /** Errors the caller shows in a dialog itself: logged only. */
    public final void displayMessage(String data) {
        gui.appendLog(data, Severity.ERROR);
    }

    /** A notice for the messages panel ("fereastra de mesaje"). */
    public final void confirm(String data) {
        gui.appendLog(data, Severity.INFO);
    }

    public GuiLogger(EcrMainGui gui1) {
        gui = gui1;
    }
}
