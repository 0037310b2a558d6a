package co.ronash.pushe.task.options;

/**
 * Stand-in for Pushe's internal task options: when and under which conditions a task runs.
 * An interval above zero makes the task periodic; otherwise it runs once in the window.
 */
public class TaskOptions {
    private final Long interval;
    private final long windowStart;
    private final long windowEnd;
    private final boolean persisted;
    private final boolean charging;
    private final boolean network;

    public TaskOptions(Long interval, long windowStart, long windowEnd, boolean persisted,
                       boolean charging, boolean network) {
        this.interval = interval;
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.persisted = persisted;
        this.charging = charging;
        this.network = network;
    }

    public Long getInterval() {
        return interval;
    }

    public long getWindowStart() {
        return windowStart;
    }

    public long getWindowEnd() {
        return windowEnd;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean requiresCharging() {
        return charging;
    }

    public boolean requiresNetwork() {
        return network;
    }
}
