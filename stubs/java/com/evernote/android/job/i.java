package com.evernote.android.job;

/**
 * Stand-in for android-job's JobRequest (obfuscated name i), built by its Builder (i.b); y()
 * schedules it with the stand-in job manager and returns its id.
 */
public class i {
    final String tag;
    final long startMs;
    final long endMs;
    final long interval;
    final boolean requiresCharging;
    final boolean persisted;
    final c networkType;
    int id;

    private i(b builder) {
        tag = builder.tag;
        startMs = builder.startMs;
        endMs = builder.endMs;
        interval = builder.interval;
        requiresCharging = builder.requiresCharging;
        persisted = builder.persisted;
        networkType = builder.networkType;
    }

    public int y() {
        return e.a().a(this);
    }

    /**
     * Stand-in for JobRequest.NetworkType.
     */
    public enum c {
        ANY, CONNECTED
    }

    /**
     * Stand-in for JobRequest.Builder.
     */
    public static class b {
        private final String tag;
        private long startMs;
        private long endMs;
        private long interval;
        private boolean requiresCharging;
        private boolean persisted;
        private c networkType = c.ANY;

        public b(String tag) {
            this.tag = tag;
        }

        /**
         * Execution window of a one-off job, in milliseconds from now.
         */
        public b a(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
            return this;
        }

        /**
         * Makes the job periodic with this interval in milliseconds.
         */
        public b a(long intervalMs) {
            this.interval = intervalMs;
            return this;
        }

        public b a(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public b b(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public b a(c networkType) {
            this.networkType = networkType;
            return this;
        }

        public i a() {
            return new i(this);
        }
    }
}
