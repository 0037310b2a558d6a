package co.ronash.pushe.task.scheduler.jobs;

import android.content.Context;

import co.ronash.pushe.log.Logger;
import co.ronash.pushe.store.KeyValueStore;
import co.ronash.pushe.task.options.TaskOptions;
import co.ronash.pushe.task.scheduler.TaskScheduler;

import com.evernote.android.job.a.c;
import com.evernote.android.job.b_2;
import com.evernote.android.job.e;
import com.evernote.android.job.i;

public class JobScheduler implements TaskScheduler, b_2 {
    public JobScheduler(Context context){
        c.setForceAllowApi14(true);
        e.a(context);
        e.a().b().a(false);
        e.a().b().b(false);
        e.a().a(this);

    }

    private i buildOneOffJob(String name, TaskOptions taskOptions){
        i.b jobBuilder = new i.b(name);
        applyJobOptions(jobBuilder, taskOptions);
        jobBuilder.a(taskOptions.getWindowStart() + 1, taskOptions.getWindowEnd());
        return jobBuilder.a();
    }

    private void applyJobOptions(i.b job ,TaskOptions taskOptions){
        job.b(taskOptions.isPersisted());
        job.a(taskOptions.requiresCharging());
        if(taskOptions.requiresNetwork())
            job.a(i.c.CONNECTED);
        else
            job.a(i.c.ANY);
    }

    private i buildPeriodicJob(String name, TaskOptions taskOptions){
        Long timeInterval = taskOptions.getInterval();
        // random extra delay of up to a quarter of the interval
        Long jitter = (long) (int) (timeInterval / 4 * Math.random());

        i.b jobBuilder = new i.b(name);
        applyJobOptions(jobBuilder, taskOptions);
        jobBuilder.a(timeInterval + jitter);
        return jobBuilder.a();
    }

    @Override
    public com.evernote.android.job.a_2 a(String jobId) {
        return new ScheduledJobCreator(jobId);
    }

    @Override
    public void cancel(Context context, String name) {
        KeyValueStore jobStore = KeyValueStore.getInstance(context);
        if(jobStore.contains(name)){
            int jobId = jobStore.getInt(name, 0);
            // A missing or zero stored id cancels nothing.
            if(jobId > 0) {
                e.a(context).b(jobId);
                Logger.log("Cancel job :" + jobId);
            }
        }
    }

    @Override
    public void schedule(Context context, String name, TaskOptions taskOptions) {
        assert taskOptions.getInterval() != null;
        i job;
        // Zero or negative intervals make a one-off job and positive ones a periodic job. The
        // assert only runs when assertions are enabled, so a null interval fails here on unboxing.
        if(taskOptions.getInterval() <= 0) {
             job = buildOneOffJob(name, taskOptions);
        } else {
             job = buildPeriodicJob(name, taskOptions);
        }
        int jobId = job.y();
        KeyValueStore jobStore = KeyValueStore.getInstance(context);
        // The id is stored under the task name so cancel can find it later. Scheduling the same
        // name again overwrites the earlier id.
        jobStore.putInt(name, jobId);
    }
}
