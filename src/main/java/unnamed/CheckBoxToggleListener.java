package unnamed;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Hybrid listener, it toggles the selected item of a jlist on a mouse click over the check box
 * as well as on the space key typed.
 *
 */
final class CheckBoxToggleListener extends MouseAdapter implements KeyListener {

	    @Override
	    public final void keyReleased(KeyEvent keyEvent) {
	    }

	    @Override
	    public final void keyPressed(KeyEvent keyEvent) {
	    }

	    @Override
	    public final void keyTyped(KeyEvent keyEvent) {
	        // Only the space character toggles; other keys are ignored.
	        if ( ' ' == keyEvent.getKeyChar() ) toggle(keyEvent);
	    }

	    @Override
	    public final void mouseClicked(MouseEvent mouseEvent) {
	        // Clicks in the leftmost 20 pixels count as hitting the check box; elsewhere only
	        // selection changes.
	        if ( mouseEvent.getX() < 20 ) toggle(mouseEvent);
	    }

	    private static void toggle(AWTEvent objectEvent) {

	        JList jList = (JList) objectEvent.getSource();

	        int i = jList.getSelectedIndex();
	        // Nothing is toggled when no row is selected.
	        if ( i < 0 ) return;

	        SelectableItem selectableItem = (SelectableItem) jList.getModel().getElementAt(i);
	        selectableItem.setSelected( !selectableItem.selected );

	        // The item changed outside the list model, so the list is repainted explicitly.
	        jList.repaint();

	    }

}
