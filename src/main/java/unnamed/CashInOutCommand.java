/*
 * Encodes fiscal command 70 as a type flag followed by the absolute amount, both tab-terminated;
 * -5.5 yields "1\t5.5\t".
 */
package unnamed;

public final class CashInOutCommand extends FiscalCommand {
	
	private double amount;
	
	public CashInOutCommand(double amount) {
		CMD = 70;
		this.amount = amount;
	}

	@Override
	public final byte[] buildData() {
		// type 0 for a positive amount, 1 otherwise
		String type = amount > 0 ? "0" : "1";
		String am = Math.abs(amount)+"";
		String data = type + "\t" + am + "\t";
		return data.getBytes();
	}
}
