package com.evernote.android.job;

/**
 * Stand-in for android-job's JobRequest, built by its Builder; schedule()
 * schedules it with the stand-in job manager and returns its id.
 */
public class JobRequest {
    final String tag;
    final long startMs;
    final long endMs;
    final long interval;
    final boolean requiresCharging;
    final boolean persisted;
    final NetworkType networkType;
    int id;

    private JobRequest(Builder builder) {
        tag = builder.tag;
        startMs = builder.startMs;
        endMs = builder.endMs;
        interval = builder.interval;
        requiresCharging = builder.requiresCharging;
        persisted = builder.persisted;
        networkType = builder.networkType;
    }

    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    /**
     * Stand-in for JobRequest.NetworkType.
     */
    public enum NetworkType {
        ANY, CONNECTED
    }

    /**
     * Stand-in for JobRequest.Builder.
     */
    public static class Builder {
        private final String tag;
        private long startMs;
        private long endMs;
        private long interval;
        private boolean requiresCharging;
        private boolean persisted;
        private NetworkType networkType = NetworkType.ANY;

        public Builder(String tag) {
            this.tag = tag;
        }

        /**
         * Execution window of a one-off job, in milliseconds from now.
         */
        public Builder setExecutionWindow(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
            return this;
        }

        /**
         * Makes the job periodic with this interval in milliseconds.
         */
        public Builder setPeriodic(long intervalMs) {
            this.interval = intervalMs;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
