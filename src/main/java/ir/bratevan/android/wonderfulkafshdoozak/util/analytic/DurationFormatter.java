package ir.bratevan.android.wonderfulkafshdoozak.util.analytic;

public class DurationFormatter {
    private static final String TAG = DurationFormatter.class.getName();

    /**
     * Formats a duration in milliseconds as a half-minute range such as "2:30 - 3:0",
     * or "10<" for ten minutes and more.
     */
    public static String formatDuration(long duration) {
        long second = duration / 1000L;
        int min = (int) (second / 60L);
        int sec = (int) (second % 60L);
        // Exactly 30 s rounds down: 150000 ms gives "2:0 - 2:30", while 155000 ms gives "2:30 -
        // 3:0".
        if (sec > 30) {
            sec = 30;
        } else {
            sec = 0;
        }

        int nextSec = sec == 0 ? 30 : 0;
        int nextMin = sec == 0 ? min + 0 : min + 1;
        String res;
        // 599999 ms still gives "9:30 - 10:0"; 600000 ms and more gives "10<".
        if (min < 10) {
            res = min + ":" + sec + " - " + nextMin + ":" + nextSec;
        } else {
            res = "10<";
        }

        return res;
    }
}
