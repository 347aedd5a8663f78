/*
 * Builds payment command 53, which pays an amount in the given mode.
 */
package unnamed;

import java.io.Serializable;

public final class PaymentCommand3 extends FiscalCommand implements Serializable {

	/**
	 * Modul de inchidere bon (CASH,ctr...)
	 */
	private char payMode;
	
	/**
	 * Suma platita cu modul PAYMODE
	 */
	private Double sumAmount;


	public PaymentCommand3(char payMode, Double sumAmount) {
		super();
		CMD = 53;
		
		this.payMode = payMode;
		this.sumAmount = sumAmount;
	}

	public final byte[] buildData() {
		String output = payMode+"\t";
		// A null amount is sent as "0.00".
		String amountStr = "0.00";
		if (sumAmount != null) {
			amountStr = PrinterUtils.amountFormat.format(this.sumAmount);
		}
		output +=amountStr+"\t";
		
		// Mode '9' is the only one that takes an extra trailing field "1".
		if (payMode == '9') {
			output+="1"+"\t";
		}
		
		return output.getBytes();
	}

	public final char getPayMode() {
		return this.payMode;
	}

	public final Double getSumAmount() {
		return this.sumAmount;
	}
	
}
