package com.evernote.android.job.a;

/**
 * Stand-in for android-job's JobApi (obfuscated name a.c): only the API 14 switch JobScheduler
 * sets. The stand-in job manager uses no platform scheduler, so the switch changes nothing.
 */
public final class c {
    private static boolean forceAllowApi14;

    public static void setForceAllowApi14(boolean forceAllowApi14) {
        c.forceAllowApi14 = forceAllowApi14;
    }
}
