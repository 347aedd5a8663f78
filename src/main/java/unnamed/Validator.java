/*
 * Static helpers check strings: isNotBlank rejects null and whitespace-only text, and the date,
 * decimal and integer checks build on it, returning false instead of throwing. Instance methods
 * print to standard output, and log records its call time in lastTime.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Validator {
	private Date lastTime = new Date();

	public synchronized void print(String muestra) {
		System.out.println(muestra);
	}

	public final synchronized void logException(final Exception x) {
		log(x.getMessage());
		x.printStackTrace();
	}

	public final synchronized void log(String muestra) {
		lastTime.setTime(System.currentTimeMillis());
		print(muestra);
	}


	public void flush() {
	}

	public static boolean isValidDate(String dateStr, SimpleDateFormat formSim) {
		if (isNotBlank(dateStr)) {
			try {
				// parse(String) may stop before the end of the text, so trailing characters do not
				// fail this check.
				formSim.parse(dateStr);
				return true;
			} catch (ParseException x) {
				return false;
			}
		} else
			return false;
	}	
	

	public static boolean isDecimal(final String s) {
		if (isNotBlank(s)) {
			try {
				Double.parseDouble(s);
			} catch (NumberFormatException nfe) {
				return false;
			}
			return true;
		} else
			return false;
	}

	
	public static boolean isNotBlank(final String source) {
		if (source != null && !source.trim().equals(""))
			return true;
		else
			return false;
	}

	public static boolean isInteger(final String muestra) {
		if (isNotBlank(muestra)) {
			try {
				Integer.parseInt(muestra);
				return true;
			} catch (NumberFormatException x) {
				return false;
			}
		} else
			return false;
	}
}
