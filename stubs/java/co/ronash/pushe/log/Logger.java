package co.ronash.pushe.log;

import android.util.Log;

/**
 * Stand-in for Pushe's internal logger: writes to android.util.Log under the tag "Pushe".
 */
public class Logger {
    public static final String TAG = "Pushe";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
