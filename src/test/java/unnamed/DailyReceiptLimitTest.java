package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The daily receipt allowance: seeded from the device clock, reset on a new device day, spent per receipt. */
public class DailyReceiptLimitTest {

    @Test(timeout = 20000)
    public void allowanceFollowsTheDeviceDayAndRunsOut() {
        FiscalPrinterDriver2 driver = FiscalPrinterDriver2.createInstance(new String[0]);
        driver.deviceInfo = EcrModel.Datecs_NOI_2018_DP_150;

        // 10 minutes before the device's midnight: the allowance is scaled to what is left of the day
        driver.checkClock(at(2026, Calendar.MARCH, 3, 23, 50));
        assertEquals(3, receiptsUntilRefused(driver));

        // a later time on the same device day changes nothing
        driver.checkClock(at(2026, Calendar.MARCH, 3, 23, 55));
        assertEquals(0, receiptsUntilRefused(driver));

        // the device date moves on: the full 300 again
        driver.checkClock(at(2026, Calendar.MARCH, 4, 0, 1));
        assertEquals(300, receiptsUntilRefused(driver));
    }

    /**
     * Counts receipts granted until the first refusal. The cap of 1000 ends the loop if the limit
     * never runs out.
     */
    private static int receiptsUntilRefused(FiscalPrinterDriver2 driver) {
        int n = 0;
        while (n < 1000 && driver.checkDailyLimit()) {
            n++;
        }
        return n;
    }

    /**
     * clear() zeroes the seconds and milliseconds, so the time is exactly the given minute. The
     * month is Calendar's 0-based constant.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }
}
