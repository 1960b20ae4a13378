/*
 * Checks TimeUtil turning "HH:mm" prayer times into 12-hour text, with noon as 12 PM, and into
 * today's epoch millis.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void prayerTimesConvertToClockAndMillis() {
        assertEquals("01:05 PM", TimeUtil.to12Hour("13:05"));
        assertEquals("12:00 PM", TimeUtil.to12Hour("12:00"));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long got = TimeUtil.timeToMillis("05:30", false);
        // 05:30 is 5 × 60 + 30 = 330 minutes after midnight, which is 19,800,000 ms. The tolerance
        // of 1000 ms covers the milliseconds field of midnight, which is never cleared and may be
        // up to 999.
        assertEquals(330 * 60000L, got - midnight.getTimeInMillis(), 1000L);
    }
}
