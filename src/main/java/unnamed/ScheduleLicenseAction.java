/*
 * Queues a LicenseRequestTask with SwingUtilities.invokeLater, so the request and its dialogs run
 * on the Swing event thread after the current event finishes. The task reads gui through this
 * package-visible field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import ro.ixsanix.ecr.EcrMainGui;

/**
 * Porneste cererea de licenta pe firul Swing
 */
public final class ScheduleLicenseAction implements ActionListener {

	final EcrMainGui gui;

	public ScheduleLicenseAction(EcrMainGui gui) {
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater( new LicenseRequestTask(this));
	}
}
