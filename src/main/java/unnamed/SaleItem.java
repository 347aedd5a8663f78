/*
 * Builds sale command 49 for one item: its name, tax code, unit price, quantity, an optional
 * discount or markup, department and unit. The constructor normalizes sign and empty discounts.
 * buildData then lays the fields out tab-separated and turns the discount into a numeric code
 * followed by its value. The setters change a discount after construction and then call
 * getBytes(0).
 */
package unnamed;

import java.io.Serializable;

/**
 * Vanzare articol - (49)
 */
public final class SaleItem extends FiscalCommand implements Serializable {

	
	/**
	 * Fixed serialization id, so serialized items stay compatible as long as it is unchanged.
	 */
	private static final long serialVersionUID = 2872825453895697865L;
	
	private String productLine1;
	
	private char taxCD;
	
	private double quantity;
	
	private double price;
	
	private String unitateMasura;
	
	private String departament;
	
	/**
	 * The absolute amount and the percent are each null when unused; when both are set, only the
	 * absolute one is sent.
	 */
	private Double reducereAbs;
	
	private Double reducerePercent;
	
	public SaleItem(String productLine1, char taxCD, double unitPrice,
			Double quantity, Double reducereAbs, Double reducerePercent,
			String unitateMasura, String departament) {
		super();
		
		CMD = 49;
		
		this.productLine1 = productLine1;
		this.taxCD = taxCD;
		this.unitateMasura = unitateMasura;
		this.departament = departament;
		
		this.price = unitPrice;
		// The Double quantity is unboxed here, so a null quantity throws NullPointerException.
		this.quantity = quantity;
        // A negative quantity is sent as a positive quantity with a negated price. A quantity of
        // -2 at 10 becomes 2 at -10.
        if (quantity < 0) {
        this.price = -unitPrice;
        this.quantity = -quantity;
      } 
		
		// Zero is stored as null so that it produces no discount field.
		if (reducereAbs != null && reducereAbs != 0) {
			this.reducereAbs = reducereAbs;
		} else {
			this.reducereAbs = null;
		}
		
		if (reducerePercent != null && reducerePercent != 0) {
			this.reducerePercent = reducerePercent;
		} else {
			this.reducerePercent = null;
		}
	}
	
	/**
	 * Unlike the constructor, the setters store zero as given. A zero amount then yields code 0
	 * with an empty value field.
	 */
	public final void setReducereAbs(Double reducereAbs) {
		this.reducereAbs = reducereAbs;
        getBytes(0);
	}

	public final void setReducerePercent(Double reducerePercent) {
		this.reducerePercent = reducerePercent;
        getBytes(0);
	}

	public final byte[] buildData() {
		// Field order is name, tax code, price, quantity, discount code, discount value,
		// department and unit, each followed by a tab.
		String output = productLine1+"\t";
		output +=taxCD+"\t";
		
		String priceStr = PrinterUtils.amountFormat.format(this.price);
		output+=priceStr+"\t";
		
		// Quantity uses preciseAmountFormat while price and discounts use amountFormat.
		String qtyStr = PrinterUtils.preciseAmountFormat.format(this.quantity);
		
		output +=qtyStr+"\t";
		
		String reducereStr = null;
		int reducereCode = 0;
		
		// A positive absolute amount gives code 3 and a negative one code 4. A positive percent
		// gives 1 and a negative one 2. The value is formatted with its sign.
		if (this.reducereAbs != null) {
			if (this.reducereAbs > 0) {
				reducereCode = 3;
			} else 
				if (this.reducereAbs < 0) {
					reducereCode = 4;
				}
			reducereStr = PrinterUtils.amountFormat.format(reducereAbs.doubleValue());
		} else
			if (this.reducerePercent != null) {
				if (this.reducerePercent > 0) {
					reducereCode = 1;
				} else 
					if (this.reducerePercent<0) {
						reducereCode = 2;
					}
				reducereStr = PrinterUtils.amountFormat.format(reducerePercent.doubleValue()); 
			}
		
		if (reducereCode > 0) {
			output +=reducereCode+"\t";
			output+=reducereStr+"\t";
		} else {
			// Without a discount, code 0 is sent with an empty value field, so the field count
			// stays the same.
			output +="0\t";
			output +="\t";
		}
		
		output +=this.departament+"\t";
		// The unit is padded to six characters by StringHelper.pad.
		output += StringHelper.pad(6, this.unitateMasura, null, false)+"\t";
		return output.getBytes();
	}
	
	public final String getProductLine1() {
		return this.productLine1;
	}

	public final char getTaxCD() {
		return this.taxCD;
	}

	public final double getPrice() {
		return this.price;
	}

	public final double getQuantity() {
		return this.quantity;
	}
	
	public final Double getReducereAbs() {
		return this.reducereAbs;
	}
	
	public final String toString() {
		String output = productLine1+" tax "+taxCD+" price "+this.price
				+" qty "+this.quantity+" reducereAbs "+this.reducereAbs+" reducereProcent "+this.reducerePercent;
		return output;
	}
}
