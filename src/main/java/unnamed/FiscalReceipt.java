package unnamed;

import java.util.Vector;

/**
 * Sales, comments, payments and subtotals collected for a fiscal receipt.
 *
 */
public final class FiscalReceipt extends OrderItem {
	
	public static final long serialVersionUID = 100l;
	/**
	 * Raw Vector holding SaleCommand and TextPrintCommand entries in the order they were added,
	 * which is the print order.
	 */
	private Vector salesAndComments = new Vector();
	private Vector<PaymentCommand> payments = new Vector<>();
	private Vector subtotals = new Vector();
	/**
	 * Flag kept by callers while the receipt is being sent; nothing in this class reads it.
	 */
	private boolean printing = false;

	public FiscalReceipt(int idOrder) {
		this.idOrder = idOrder;
	}

	public final boolean isPrinting() {
		return printing;
	}

	public final void setPrinting(boolean printing) {
		this.printing = printing;
	}

	/**Adds a sale for fiscalization, ignoring null */
	public final void addSale(SaleCommand saleCommand) {
		if ( saleCommand != null ) salesAndComments.add(saleCommand);
	}
	
	/**Adds a text line among the sales*/
	public final void addComment(String text) {
		TextPrintCommand textPrintCommand = new TextPrintCommand(text);
		salesAndComments.add(textPrintCommand);
	}

	/**Returns a copy of all sales and comments added so far to the fiscal receipt*/
	public final Vector getSalesAndComments() {
		// Shallow copy: callers may reorder or drop entries without touching the receipt, but the
		// commands themselves are shared.
		return (Vector) salesAndComments.clone();
	}

	/**Returns only the text lines added so far*/
	public final Vector<TextPrintCommand> getComments() {
		Vector<TextPrintCommand> cmds = new Vector<>();
		EcrRequest request = null;
		for ( int i=0; i < salesAndComments.size(); i++ ) {
			// Every entry is cast to EcrRequest, so only request objects may be stored in this
			// list.
			if ( (request = (EcrRequest) salesAndComments.get(i)) instanceof TextPrintCommand )
				cmds.add( (TextPrintCommand) request );
		}
		return cmds;
	}

	/**Adds a payment to the fiscal receipt */
	public final void addPayment(PaymentCommand payment) {
		// Unlike addSale, a null payment is stored as given.
		payments.add(payment);
	}

	/**Returns a copy of all payments for the fiscal receipt*/
	public final Vector<PaymentCommand> getPayments() {
		return (Vector) payments.clone();
	}

	/**Returns a copy of all subtotals added so far*/
	public final Vector getSubtotals() {
		return (Vector) subtotals.clone();
	}

	public final void addSubtotal(double amount) {
		subtotals.add( new SubtotalCommand( amount) );
	}

	@Override
	public final String toString() {
		// Subtotals are not included in this text.
		return "\nMercuryFiscalReceiptImpl {" +
			"\n\tsalesAndComments=" + salesAndComments +
			",\n\tpayments=" + payments +
			"\n}";
	}

}
