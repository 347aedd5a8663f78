package unnamed;

import java.text.SimpleDateFormat;

/**
 * Shared date formats. SimpleDateFormat is not thread-safe, so concurrent use of these static
 * instances needs outside synchronisation.
 */
public final class DateFormats2 {

	public static final SimpleDateFormat dateFormat ;

	public static final SimpleDateFormat dateFormatOnPrinter;


	static {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormatOnPrinter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	public DateFormats2() {
		
	}
}
