/*
 * Runs named background tasks through the android-job JobManager. The constructor configures the
 * manager and registers this object as its JobCreator, so it must exist before any task is
 * scheduled. schedule builds either a one-off or a periodic JobRequest from the TaskOptions,
 * schedules it, and saves the returned job id in KeyValueStore under the task name. cancel reads
 * that id back to cancel the job, and create turns a job tag into a ScheduledJobCreator.
 */
package co.ronash.pushe.task.scheduler.jobs;

import android.content.Context;

import co.ronash.pushe.log.Logger;
import co.ronash.pushe.store.KeyValueStore;
import co.ronash.pushe.task.options.TaskOptions;
import co.ronash.pushe.task.scheduler.TaskScheduler;

import com.evernote.android.job.util.JobApi;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class JobScheduler implements TaskScheduler, JobCreator {
    public JobScheduler(Context context){
        JobApi.setForceAllowApi14(true);
        JobManager.create(context);
        JobManager.instance().getConfig().setVerbose(false);
        JobManager.instance().getConfig().setGcmApiEnabled(false);
        JobManager.instance().addJobCreator(this);

    }

    private JobRequest buildOneOffJob(String name, TaskOptions taskOptions){
        JobRequest.Builder jobBuilder = new JobRequest.Builder(name);
        applyJobOptions(jobBuilder, taskOptions);
        // The start is moved one unit later than requested, so a window of 0 to 5000 becomes 1 to
        // 5000.
        jobBuilder.setExecutionWindow(taskOptions.getWindowStart() + 1, taskOptions.getWindowEnd());
        return jobBuilder.build();
    }

    private void applyJobOptions(JobRequest.Builder job ,TaskOptions taskOptions){
        job.setPersisted(taskOptions.isPersisted());
        job.setRequiresCharging(taskOptions.requiresCharging());
        if(taskOptions.requiresNetwork())
            job.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        else
            job.setRequiredNetworkType(JobRequest.NetworkType.ANY);
    }

    private JobRequest buildPeriodicJob(String name, TaskOptions taskOptions){
        Long timeInterval = taskOptions.getInterval();
        // random extra delay of up to a quarter of the interval
        Long jitter = (long) (int) (timeInterval / 4 * Math.random());

        JobRequest.Builder jobBuilder = new JobRequest.Builder(name);
        applyJobOptions(jobBuilder, taskOptions);
        // The jitter is drawn again on each build. For an interval of 60000, integer division
        // gives 15000, and the int cast leaves a period between 60000 and 74999.
        jobBuilder.setPeriodic(timeInterval + jitter);
        return jobBuilder.build();
    }

    @Override
    public com.evernote.android.job.Job create(String jobId) {
        return new ScheduledJobCreator(jobId);
    }

    @Override
    public void cancel(Context context, String name) {
        KeyValueStore jobStore = KeyValueStore.getInstance(context);
        if(jobStore.contains(name)){
            // A missing or unreadable entry falls back to 0, and only positive ids are cancelled.
            // The stored entry is kept after cancelling.
            int jobId = jobStore.getInt(name, 0);
            if(jobId > 0) {
                JobManager.create(context).cancel(jobId);
                Logger.log("Cancel job :" + jobId);
            }
        }
    }

    @Override
    public void schedule(Context context, String name, TaskOptions taskOptions) {
        // The assert runs only when assertions are enabled. Otherwise a null interval fails when
        // it is unboxed on the next comparison.
        assert taskOptions.getInterval() != null;
        JobRequest job;
        // An interval of zero or less means a single run in a time window. Any positive interval
        // makes the job repeat.
        if(taskOptions.getInterval() <= 0) {
             job = buildOneOffJob(name, taskOptions);
        } else {
             job = buildPeriodicJob(name, taskOptions);
        }
        int jobId = job.schedule();
        KeyValueStore jobStore = KeyValueStore.getInstance(context);
        // Scheduling the same name again overwrites the earlier id, so cancel can only reach the
        // latest job.
        jobStore.putInt(name, jobId);
    }
}
