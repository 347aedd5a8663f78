package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Defers the serial library update to the event thread instead of running it inside the action
 * callback.
 */
public final class SerialTypeChangeListener implements ActionListener {
	
	final EcrMainGui gui;
	
	public SerialTypeChangeListener(EcrMainGui gui){
		this.gui = gui;	
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		// Update the serial library for the selected ECR type on the event thread
		SwingUtilities.invokeLater( new SerialTypeUpdater(this) );
	}

}
