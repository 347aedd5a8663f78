/*
 * Serializable record for one receipt line: the raw command bytes plus name, price, quantity,
 * type, percent and source, with flags for sending and confirmation and an error counter. Three
 * constructors cover a priced PRODUCT, a percent-based item of a given type, and a plain typed
 * item. The last two use an empty name and a quantity of 1 and leave the price at 0.
 */
package unnamed;

import java.io.Serializable;

public final class Product implements Serializable, Cloneable {

	public static final long serialVersionUID = 5315623375743308372L;

	private byte[] rawMessage;
	private int errCount;
	
	private String Name;
	private double Price;
	private double Quantity;
	private ItemType itemType;
	private double percent;
	private String source;
	
	/**
	 * These three flags start false and change only through their setters.
	 */
	private boolean lastCommand;
	private boolean sentToEcr;
	private boolean confirmedByEcr;


	public Product(byte[] rawMessage, String itemName, double price, double quantity, String source) {
		this.rawMessage = rawMessage;
		Name = itemName;
		Price = price;
		Quantity = quantity;
		itemType = ItemType.PRODUCT;
		this.source = source;
	}

	public Product(byte[] rawMessage, double percent, ItemType type, String source) {
		this.rawMessage = rawMessage;
		this.percent = percent;
		Name = "";
		Quantity = 1;
		itemType = type;
		this.source = source;
	}

	public Product(byte[] rawMessage, ItemType type, String source) {
		this.rawMessage = rawMessage;
		Name = "";
		Quantity = 1;
		itemType = type;
		this.source = source;
	}

	public final String getItemName() {
		return Name;
	}

	public final double getItemPrice() {
		return Price;
	}

	public final void setItemPrice(double newPrice) {
		Price = newPrice;
	}

	public final double getItemQuantity() {
		return Quantity;
	}

	public final ItemType getItemType() {
		return itemType;
	}
	
	public final byte[] getRawMessage() {
		return rawMessage;
	}

	public final double getPercent() {
		return percent;
	}

	public final String getSource() {
		return source;
	}

	/**
	 * Prints only source; name, price and flags are left out.
	 */
	public final String toString() {
		return source;
	}

	/**
	 * The copy is shallow except rawMessage, which gets its own array, so changes to the clone's
	 * bytes don't reach this one. If super.clone() throws, the error is logged and null is
	 * returned.
	 */
	protected final Product clone() {
		Product newNode = null;
		try {
			newNode = (Product)super.clone();
			newNode.rawMessage = (byte[]) rawMessage.clone();
		} catch (CloneNotSupportedException e) {
			AppLogger.logException(this, e);
		}
		return newNode;
	}

	public final int getErrCount() {
		return errCount;
	}

	public final void resetErrCount() {
		errCount = 0;
	}

	/**
	 * errCount only grows here; resetErrCount sets it back to 0.
	 */
	public final void increaseErrCount() {
		errCount ++;
	}

	public final boolean isLastCommand() {
		return lastCommand;
	}

	public final void setLastCommand(boolean lastCommand) {
		this.lastCommand = lastCommand;
	}

	public final boolean isSentToEcr() {
		return sentToEcr;
	}

	public final void setSentToEcr(boolean sentToEcr) {
		this.sentToEcr = sentToEcr;
	}

	public final boolean isConfirmedByEcr() {
		return confirmedByEcr;
	}

	public final void setConfirmedByEcr(boolean confirmedByEcr) {
		this.confirmedByEcr = confirmedByEcr;
	}

}
