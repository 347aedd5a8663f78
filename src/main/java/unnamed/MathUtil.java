/*
 * Rounding helpers for double values.
 */
package unnamed;

import java.math.BigDecimal;

public class MathUtil {

    @Deprecated
    public static long roundToDigits(final double value, final int precision) {
        // Scales to whole units of the given precision. Example: 1.5 with precision 2 gives 150.
        return Math.round(Math.pow(10, precision) * value);
    }
    
    public static double roundDecimal(final double value, final int places){
    	return roundDecimalSafe(value, places);
    }
    
    public static double roundDecimalSafe(final double value, final int places){
    	try {
			BigDecimal bd0 = BigDecimal.valueOf(value);
			// Rounds in two steps, first to places + 4 digits and then to places. Example: 2.675
			// with 2 places goes to 2.675000 and then 2.68 under HALF_UP. NaN or an infinite value
			// makes BigDecimal.valueOf throw, and the value is returned unrounded.
			bd0 = bd0.setScale(4 + places, BigDecimal.ROUND_HALF_UP);
			BigDecimal bd = BigDecimal.valueOf(bd0.doubleValue());
			bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue();
		} catch (Exception e) {
			AppLogger.logException(MathUtil.class.getName(), e);
			AppLogger.severe(MathUtil.class.getName(), "Returnez rezultatul nerotunjit : "+value);
			return value;
		}
    }
}
