/*
 * Swing action that disposes the BaseDialog it was built for; BaseDialog binds it to the ESCAPE
 * key.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisposeAction extends AbstractAction {
 
	private BaseDialog dialog;

    DisposeAction(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
    }
}
