/*
 * Checks that JobScheduler stores a positive number under each scheduled job's name, runs a
 * periodic and a one-off job on the main looper, and stops the periodic job once cancelled. Runs
 * are counted from log lines, and time passes only as the test idles the looper.
 */
package co.ronash.pushe.task.scheduler.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.ronash.pushe.log.Logger;
import co.ronash.pushe.store.KeyValueStore;
import co.ronash.pushe.task.options.TaskOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerTest {

    /**
     * Counts only messages exactly equal to the run text for that name, so a change to that text
     * makes every count zero.
     */
    private static long runs(String name) {
        return ShadowLog.getLogsForTag(Logger.TAG).stream()
                .filter(item -> item.msg.equals("Run job :" + name)).count();
    }

    @Test
    public void schedulesPeriodicAndOneOffJobsAndCancelsOne() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = new JobScheduler(context);
        scheduler.schedule(context, "periodic", new TaskOptions(60_000L, 0, 0, true, false, true));
        scheduler.schedule(context, "oneOff", new TaskOptions(0L, 1_000, 5_000, false, false, false));
        KeyValueStore store = KeyValueStore.getInstance(context);
        assertTrue(store.getInt("periodic", 0) > 0);
        // The job scheduled later must get the larger stored number.
        assertTrue(store.getInt("oneOff", 0) > store.getInt("periodic", 0));

        // The periodic job first runs after 60 s plus up to a quarter of that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        // At 80 s the first periodic run, due by 75 s, has happened.
        scheduler.cancel(context, "periodic");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        // Five more minutes would hold several 60 s periods, so one run shows the cancel held.
        assertEquals(1, runs("periodic"));
        assertEquals(1, runs("oneOff"));
    }
}
