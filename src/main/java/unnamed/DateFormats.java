/*
 * Shares two date-time patterns that differ only in year width: four digits in fullDateFormat, two
 * in shortDateFormat.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.UUID;

public final class DateFormats {
    static {
        // parsed only; the result is not kept
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
}
