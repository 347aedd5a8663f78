/*
 * Operations a sales processor offers its owner: stop, enable, reset, payments, item list, receipt
 * listeners and the forced-total switch.
 */
package unnamed;

import java.util.Vector;

public interface SalesHandler {
	void stop();
	
	Vector<ReceiptLogger2> getListeners();
	
	void setConfirmTotal(boolean b);

	void setItems(Vector<String> items);

	void setEnabled(boolean b);

	void reset();

	double addPayment(String type, int amount, String float1);

	void addListener(ReceiptLogger2 receiptsLogger);
}
