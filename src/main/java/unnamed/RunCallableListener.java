/*
 * Runs the wrapped Callable on each action, discarding its result and ending silently on any
 * exception it throws.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

public final class RunCallableListener implements ActionListener {
	
	private Callable callable;
	
	public RunCallableListener(Callable callable){
		this.callable = callable;
	}
	
	@Override
	public final void actionPerformed(ActionEvent a){
		try {
			this.callable.call();
		} catch (Exception e) {
			return;
		}
	}

}
