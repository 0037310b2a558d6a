package co.ronash.pushe;

import android.content.Context;

import co.ronash.pushe.log.Logger;

/**
 * Stand-in for the Pushe 1.x push SDK (co.ronash.pushe): initialize only logs; it connects to no
 * push server and shows no Play services dialog.
 */
public class Pushe {
    public static void initialize(Context context, boolean showPlayServicesDialog) {
        Logger.log("Pushe initialized for " + context.getPackageName());
    }
}
