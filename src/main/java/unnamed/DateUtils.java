package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar steps for the report date ranges and the device clock check.
 */
public final class DateUtils {

    public static Date addDays(Date date, int days) {
        return EcrHelper.addDays(date, days);
    }

    /** The first day of the current month, 00:00:00.000. */
    public static Date getStartOfMonth() {
        Calendar cal = Calendar.getInstance();
        return getMonthStart(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
    }

    /** The first day of a month, 00:00:00.000; month is 0-based, as in Calendar. */
    public static Date getMonthStart(int month, int year) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields; without it the result would carry the current time of
        // day.
        cal.clear();
        cal.set(year, month, 1);
        return cal.getTime();
    }

    /** The month of a date, 1-based (1 to 12). */
    public static int getMonth(Date date) {
        // Calendar.MONTH is 0-based, so March returns 2 before the +1.
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    public static Date addMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Month addition clamps the day: 31 January becomes 28 or 29 February.
        cal.add(Calendar.MONTH, 1);
        return cal.getTime();
    }

    public static Date getStartOfDay(Date date) {
        return timeOfDay(date, 0, 0, 0, 0);
    }

    public static Date getEndOfDay(Date date) {
        // The 999 ms makes the end inclusive for comparisons up to the last millisecond.
        return timeOfDay(date, 23, 59, 59, 999);
    }

    public static boolean isSameDay(Date a, Date b) {
        // Days are compared in the default time zone.
        return getStartOfDay(a).equals(getStartOfDay(b));
    }

    /** The time between two instants, either first, e.g. "3h 12m 5s". */
    public static String formatDuration(long from, long to) {
        // Sub-second remainders are dropped; 11525000 ms gives 11525 s, that is 3h 12m 5s.
        long seconds = Math.abs(to - from) / 1000;
        return (seconds / 3600) + "h " + (seconds / 60 % 60) + "m " + (seconds % 60) + "s";
    }

    private static int field(Date date, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(field);
    }

    private static Date timeOfDay(Date date, int hour, int minute, int second, int millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millis);
        return cal.getTime();
    }
}
