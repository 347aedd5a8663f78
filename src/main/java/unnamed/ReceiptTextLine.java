/*
 * Fiscal command 54 whose data is the text followed by seven tabs, leaving six empty fields after
 * it; e.g. "Hi" gives "Hi" and then seven tab characters, in the platform default charset.
 */
package unnamed;

import java.io.Serializable;

public final class ReceiptTextLine extends FiscalCommand implements Serializable{
 
	private static final long serialVersionUID = 2872825453895697865L;
	private String text;
	
	public ReceiptTextLine(String text) {
		CMD = 54;
		this.text = text;
	}

	@Override
	public final byte[] buildData() {
		String data = text + "\t";
	    data += "\t";
	    data += "\t";
	    data += "\t";
	    data += "\t";
	    data += "\t";
	    data += "\t";
		return data.getBytes();
	}
}
