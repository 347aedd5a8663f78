/*
 * Callable that empties both given text fields and returns null. Its type lets CashInOutListener
 * take it as its after-action callback.
 */
package unnamed;

import java.util.concurrent.Callable;

import javax.swing.JTextField;

public final class ClearFieldsTask implements Callable {
	
	private JTextField first;
	private JTextField second;
	
	public ClearFieldsTask(JTextField first, JTextField second){
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object call() {
		first.setText("");
		second.setText("");
		return null;
	}

}
