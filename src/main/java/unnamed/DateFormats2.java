/*
 * Holds shared date and number formatters used to build and read device command fields. Static
 * blocks run in textual order, so the first block fills two printer formats and the second fills
 * the rest before their declarations appear. isoDateFormat is set by its own initializer, which
 * runs after the second block. formatDate adds a daylight-saving suffix to any of these date
 * formats. The instances are shared by every caller, and SimpleDateFormat and DecimalFormat are
 * not synchronized, so concurrent use needs outside locking.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormats2 {

	public static final SimpleDateFormat dateFormat ;

	public static final SimpleDateFormat dateFormatOnPrinter;


	static {
		// Day-level pattern for the first of the two printer formats; dateFormatOnPrinter adds
		// hours and minutes.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormatOnPrinter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	/**
	 * Public no-argument constructor; all members are static, so an instance carries no state.
	 */
	public DateFormats2() {
		
	}

    static {
        // Java allows a static block to assign static finals declared further down, as long as it
        // does not read them before assignment.
        shortDateFormat = new SimpleDateFormat("dd-MM-yy");
        // norm db
        dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		fileTimestampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		fileTimestampMillisFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		preciseDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// Optional '#' digits drop trailing zeros while '0' digits keep them: 2.5 prints as "2.5"
		// with "###0.##" but "2.50" with "###0.00". The decimal separator follows the default
		// locale.
		integerFormat = new DecimalFormat("###0");
		decimal2Format = new DecimalFormat("###0.##");
		decimal2_2Format = new DecimalFormat("###0.00");
		decimal3Format = new DecimalFormat("###0.###");
		decimal3_3Format = new DecimalFormat("###0.000");
		decimal10Format = new DecimalFormat("###0.##########");
		decimal4_4Format = new DecimalFormat("###0.0000");
		fileDateMinuteFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
    }

    public static final SimpleDateFormat shortDateFormat;
    public static final SimpleDateFormat dbDateFormat;
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat dateTimeFormat;
	public static final SimpleDateFormat fileTimestampFormat, fileTimestampMillisFormat;
	public static final SimpleDateFormat preciseDateTimeFormat;
	public static final DecimalFormat integerFormat;
	public static final DecimalFormat decimal2Format;
	public static final DecimalFormat decimal2_2Format;
	public static final DecimalFormat decimal3Format;
	public static final DecimalFormat decimal3_3Format;
	public static final DecimalFormat decimal10Format;

	public static final SimpleDateFormat fileDateMinuteFormat;
	public static final DecimalFormat decimal4_4Format;

	/**
	 * formateaza data cu formatul dat si adauga sufixul " DST"
	 * daca data cade in ora de vara
	 */
	public static String formatDate(Date d, SimpleDateFormat formatDataOra) {
		// The suffix is added only when EcrHelper.isDaylightTime reports true for d, so the result
		// is the formatted text followed by a space and DST.
		String sRand = formatDataOra.format(d);
		if (EcrHelper.isDaylightTime(d))
			sRand = sRand + " DST";
		return sRand;
	}
}
