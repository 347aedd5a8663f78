package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the value bound to a button as the dialog's choice and closes the dialog.
 *
 */

final class ChoiceButtonListener implements ActionListener {

    private Object value;
    private ChoiceDialog dialog;

    ChoiceButtonListener(ChoiceDialog dialog, Object value) {
        this.dialog = dialog;
        this.value = value;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // The choice is written before disposing so it can be read once the dialog has closed.
        dialog.selected = value;
        dialog.dispose();
    }

}
