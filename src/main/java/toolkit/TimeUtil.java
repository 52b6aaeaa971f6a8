package toolkit;

import java.util.Calendar;

/**
 * Date arithmetic in the device's time zone.
 */
public class TimeUtil {

    /** Calendar days from start to end (ms times); 0 on the same day. */
    public static int getIntervalDays(long start, long end) {
        return (int) ((startOfDay(end) - startOfDay(start) + 43200000L) / 86400000L);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
