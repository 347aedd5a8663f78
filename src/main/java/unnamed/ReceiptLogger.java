/*
 * Collects timestamped log lines for a receipt in memory. flush() discards them, while flush(Date)
 * writes them to <basePath>/logs named by the date and current receipt id, then clears the buffer.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReceiptLogger extends Validator {
	private StringBuilder buffer = new StringBuilder();
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSSS");
	/**
	 * Stays "0" until setReceiptId gets a non-null id, and keeps that id for later receipts until
	 * replaced.
	 */
	private String receiptId;
	private String basePath;	
	
	public ReceiptLogger(String name) {		
		this.receiptId = "0";
		this.basePath = name;
	}
	
	@Override
	public final void print(String line) {
		line = "\r\n" + line + "\t\t" + timestampFormat.format(new Date());
		buffer.append(line); 
	}
	
	@Override
	public final void flush() {
		buffer.delete(0, buffer.length());
	}
	
	public final void setReceiptId(String id) {
		if (id != null) {
			this.receiptId = id;
		}
	}

	public final void flush(Date date) {		
		String t = buffer.toString(); 
		flush();
		MessageUtil.writeLog(basePath + File.separator + "logs", receiptId + "", date, t);
	}	
}
