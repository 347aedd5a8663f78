/*
 * Fiscal command 106 whose data is the delay in milliseconds plus a tab; e.g. 500 gives "500\t".
 */
package unnamed;

public final class DelayCommand extends FiscalCommand{
	
	private int milisec;
	
	public DelayCommand(int milisec) {
		CMD = 106;
		this.milisec = milisec;
	}

	@Override
	public final byte[] buildData() {
		String data = milisec + "\t";
		return data.getBytes();
	}
}
