package hu.jalmetra.bajasomborgreenways.Util;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * Today in the default time zone: {first millisecond, last millisecond} (epoch ms).
     */
    public static long[] getToday() {
        return getDay(System.currentTimeMillis());
    }

    /**
     * The day of the given time (epoch ms) in the default time zone: {first millisecond, last
     * millisecond}.
     */
    public static long[] getDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long end = cal.getTimeInMillis() - 1;
        return new long[]{start, end};
    }
}
