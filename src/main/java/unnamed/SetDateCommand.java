/*
 * Builds command 61, which sets the device date from a Date.
 */
package unnamed;

import java.util.Date;

/**
 * Set date command (61)
 */
public final class SetDateCommand extends FiscalCommand {
    
    private Date date;
    
    public SetDateCommand(Date date) {
        super();
        
        CMD = 61;
        
        this.date = date;
    }
    
	public final byte[] buildData() {
        // Sent in the short format with a tab; formatDate adds " DST" during daylight time.
        String dateStr = DateFormats2.formatDate(this.date, DateFormats.shortDateFormat);
        String commandStr = dateStr+"\t";
        return commandStr.getBytes();
	}
}
