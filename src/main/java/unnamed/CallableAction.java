/*
 * Adapts a Callable to a Swing action: each action event calls it, discarding both its result and
 * any exception it throws.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

/**
 * Ruleaza callable
 */
public final class CallableAction implements ActionListener {
	
	private Callable callable;
	
	public CallableAction(Callable callable) {
		this.callable = callable;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		try { callable.call();  }catch(Exception ex) { }
	}
}
