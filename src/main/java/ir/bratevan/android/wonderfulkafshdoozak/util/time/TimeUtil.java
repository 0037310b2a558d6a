package ir.bratevan.android.wonderfulkafshdoozak.util.time;

import java.util.Calendar;

/**
 * The daily reward renews at local midnight.
 */
public class TimeUtil {

    /**
     * Milliseconds from the given time to the next local midnight.
     */
    public static long timeUntilNextReward(long time) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(time);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() - time;
    }
}
