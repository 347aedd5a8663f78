/*
 * Reports a register error, showing a one-button dialog only when showDialog is true. It always
 * returns 0, whatever the user picks.
 */
package unnamed;

public class ErrorReporter {

    public final int showError(String message, boolean showDialog) {
        try {
            // A NullPointerException here is logged and does not stop the error from being
            // reported.
            FiscalPrinterDriver2.getInstance();
        } catch (NullPointerException e) {
            AppLogger.logException(this, e);
        }

        String[] options = new String[]
                {
                        "Mai incearca"
                };

        if (showDialog) {
            EcrHelper.showChoiceDialog(AppWindow.mainFrame,
                    message, "Atentie"
                    , options);

        }
        return 0;

    }
}
