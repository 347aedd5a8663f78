/*
 * Printer command 49 for one sale line: one or two product text lines, a tax code, a price, a
 * quantity and an optional absolute or percentage discount. The constructor normalizes the inputs
 * and builds the data through getBytes(0), and the two discount setters change a discount and
 * rebuild. buildData sizes the array from the formatted parts, then writes them in order with
 * fixed separators; the getters expose the normalized values.
 */
package unnamed;

import java.io.Serializable;

public final class SaleLine2 extends PrinterCommand implements Serializable {
 
	private static final long serialVersionUID = 2872825453895697865L;
	private static byte CMD = (byte)49;
    private String productLine1;
    private String productLine2;
    private char taxCD;
    private double price;
    private double quantity;
    private Double reducereAbs;
    private Double reducerePercent;

    /**
     * Variant with no percentage discount.
     */
    public SaleLine2(String prodLin1, String prodLin2, char taxCD, 
    		double price, Double quantity, Double reducArs) {
        this(prodLin1, prodLin2, taxCD, price, quantity, reducArs, (Double)null);
    }

    /**
     * quantity must be non-null, since it is unboxed at once. A null or zero discount is stored as
     * null, so buildData leaves it out.
     */
    public SaleLine2(String productLine11, String productLine22,
    		char taxCD, double price, Double quantity, Double reducereAbs, Double reducerePercent) {
        this.productLine1 = productLine11;
        this.productLine2 = productLine22;
        this.taxCD = taxCD;
        this.price = price;
        this.quantity = quantity.doubleValue();
        // a negative quantity is sent as a positive quantity with a negative price
        if(quantity.doubleValue() < 0.0D) {
            this.price = -price;
            this.quantity = -quantity.doubleValue();
        }

        if(reducereAbs != null && reducereAbs.doubleValue() != 0.0D) {
            this.reducereAbs = reducereAbs;
        } else {
            this.reducereAbs = null;
        }

        if(reducerePercent != null && reducerePercent.doubleValue() != 0.0D) {
            this.reducerePercent = reducerePercent;
        } else {
            this.reducerePercent = null;
        }

        this.getBytes(0);
    }

    /**
     * Unlike the constructor, both setters store the value as given, so 0.0 stays non-null and is
     * written.
     */
    public final void setReducereAbs(Double reducere) {
        this.reducereAbs = reducere;
        this.getBytes(0);
    }

    public final void setReducerePercent(Double reducerePercent) {
        this.reducerePercent = reducerePercent;
        this.getBytes(0);
    }

    @Override
    protected final byte[] buildData() {
        
    	// productLine1 must be non-null.
    	int textLength = this.productLine1.length();
		if (this.productLine2 != null) {
			textLength = textLength + this.productLine2.length() + 1;
		}

		byte[] priceBytes = PrinterUtils.stringToBytes(PrinterUtils.amountFormat.format(this.price));
		byte[] absBytes = null;
		if (this.reducereAbs != null) {
			absBytes = PrinterUtils.stringToBytes(PrinterUtils.amountFormat.format(this.reducereAbs.doubleValue()));
		}

		byte[] percentBytes = null;
		if (this.reducerePercent != null) {
			percentBytes = PrinterUtils.stringToBytes(PrinterUtils.amountFormat.format(this.reducerePercent.doubleValue()));
		}

		byte[] quantityBytes = PrinterUtils.stringToBytes(PrinterUtils.preciseAmountFormat.format(this.quantity));
		int length = textLength + (quantityBytes.length + 1) + priceBytes.length;
		// Only one discount is written; the absolute one wins when both are set.
		if (this.reducereAbs != null) {
			length += absBytes.length + 1;
		} else if (this.reducerePercent != null) {
			length += percentBytes.length + 1;
		}

		// The 3 covers CMD, the tab and the tax code; the '*' is the +1 counted with the quantity.
		// E.g. "Milk", no line2, a 4-byte price and a 5-byte quantity give 4+6+4+3 = 17: tab at 5,
		// tax at 6, price at 7..10, '*' at 11, quantity at 12..16.
		length += 3;
		// layout: CMD line1 ['\n' line2] '\t' tax price '*' quantity [';' abs | ',' percent]
		byte[] data = new byte[length];
		data[0] = CMD;
		byte[] line1Bytes = PrinterUtils.stringToBytes(this.productLine1);
		System.arraycopy(line1Bytes, 0, data, 1, line1Bytes.length);
		int offset = line1Bytes.length + 1;
		if (this.productLine2 != null) {
			data[line1Bytes.length + 1] = 10;
			byte[] line2Bytes = PrinterUtils.stringToBytes(this.productLine2);
			System.arraycopy(line2Bytes, 0, data, line1Bytes.length + 2, line2Bytes.length);
			offset += line2Bytes.length + 1;
		}

		data[offset] = 9;
		data[offset + 1] = (byte) this.taxCD;
		System.arraycopy(priceBytes, 0, data, offset + 2, priceBytes.length);
		data[offset + 2 + priceBytes.length] = 42;
		System.arraycopy(quantityBytes, 0, data, offset + 3 + priceBytes.length, quantityBytes.length);
		if (this.reducereAbs != null) {
			// The discount is placed from the end of the array, so it directly follows the
			// quantity.
			data[length - absBytes.length - 1] = 59;
			System.arraycopy(absBytes, 0, data, length - absBytes.length, absBytes.length);
		} else if (this.reducerePercent != null) {
			data[length - percentBytes.length - 1] = 44;
			System.arraycopy(percentBytes, 0, data, length - percentBytes.length, percentBytes.length);
		}

		return data;
    }

    public final String getProductLine1() {
        return this.productLine1;
    }

    public final String getProductLine2() {
        return this.productLine2;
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

    /**
     * Prints "null" for an absent second line or discount.
     */
    @Override
    public final String toString() {
        return this.productLine1 + " " + this.productLine2 + " tax " + this.taxCD + " price " 
        		+ this.price + " qty " + this.quantity + " reducereAbs " + this.reducereAbs 
        		+ " reducereProcent " + this.reducerePercent;
    }
}
