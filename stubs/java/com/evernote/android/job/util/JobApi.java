package com.evernote.android.job.util;

/**
 * Stand-in for android-job's JobApi: only the API 14 switch JobScheduler
 * sets. The stand-in job manager uses no platform scheduler, so the switch changes nothing.
 */
public final class JobApi {
    private static boolean forceAllowApi14;

    public static void setForceAllowApi14(boolean forceAllowApi14) {
        JobApi.forceAllowApi14 = forceAllowApi14;
    }
}
