/*
 * Holds one fiscal receipt: its products, its payments, an optional feedback URL and file, a cash
 * default and an error count. Null products and payments are ignored when added. get and
 * getPayment return the internal vectors themselves, so any caller that modifies them changes the
 * receipt.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * Un receipt - bon fiscal
 */
public final class Receipt implements Serializable {

	private Vector produse = new Vector();
	private Vector<SumCommand> payment = new Vector<SumCommand>();
	private String feedbackUrl;
	private String feedbackFile;
	
    /**
     * Only the int constructor sets this; the no-argument constructor leaves it at 0.
     */
    private int idOrder;
    
	private CashDefault cashDefault;
	
	/**
	 * Starts at 0 and only grows through increaseErrorCount; nothing in this class resets it.
	 */
	private int errorCount = 0;
	
	public final void increaseErrorCount(){
		errorCount++;
	}
	
	public final int getErrorCount(){
		return errorCount;
	}
	
	public Receipt(int id) {
		this.idOrder = id;
	}
	
	public Receipt() {
	}
	
	public final void addProduct(Packet p){
		if( p != null ){
			produse.add(p);
		}
	}
	
	public final Vector get(){
		return produse;
	}
	
	/**
	 * Lists only the products, one per tab-indented line, using each product's own toString. Two
	 * products give "Bon {", two indented lines and a closing "}".
	 */
	public final String toString(){
		StringBuffer buff = new StringBuffer("Bon {");
		for(int i = 0; i < produse.size(); i++ )
			buff.append("\n\t" + produse.get(i) );
	
		buff.append("\n}");
		
		return buff.toString();
	}

	public final String getFeedbackUrl() {
		return feedbackUrl;
	}
	public final void setFeedbackUrl(String feedbackUrl) {
		this.feedbackUrl = feedbackUrl;
	}
	public final String getFeedbackFile() {
		return feedbackFile;
	}
	public final void setFeedbackFile(String feedbackFile) {
		this.feedbackFile = feedbackFile;
	}
	
	public final void addPayment(SumCommand payment){
		if( payment != null )
			this.payment.add(payment);
	}

	public final CashDefault getCashDefault() {
		return cashDefault;
	}

	public final void setCashDefault(CashDefault cashDefault) {
		this.cashDefault = cashDefault;
	}

	public final Vector<SumCommand> getPayment() {
		return payment;
	}
}
