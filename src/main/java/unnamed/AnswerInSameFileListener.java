/*
 * Checkbox handler: on each action it reads whether the GUI's answer-in-same-file box is selected
 * and passes that state to the GUI's static updater.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ro.ixsanix.ecr.EcrMainGui;

public final class AnswerInSameFileListener implements ActionListener {
	
	private EcrMainGui gui;
	
	public AnswerInSameFileListener(EcrMainGui gui) {
		this.gui = gui;
	}

	@Override
	public final void actionPerformed(ActionEvent a) {
		EcrMainGui.updateAnswerInSameFileState(gui, EcrMainGui.getAnswerInSameFileBox(gui).isSelected());
	}

}
