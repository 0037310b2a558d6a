package co.ronash.pushe.task.scheduler;

import android.content.Context;

import co.ronash.pushe.task.options.TaskOptions;

/**
 * Stand-in for Pushe's internal task scheduler interface, implemented by JobScheduler.
 */
public interface TaskScheduler {
    void schedule(Context context, String name, TaskOptions taskOptions);

    void cancel(Context context, String name);
}
