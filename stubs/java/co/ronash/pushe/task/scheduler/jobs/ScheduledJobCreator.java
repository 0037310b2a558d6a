package co.ronash.pushe.task.scheduler.jobs;

import co.ronash.pushe.log.Logger;

import com.evernote.android.job.Job;

/**
 * Stand-in for Pushe's internal job (an android-job Job) made by JobScheduler for a task name.
 * Pushe's task runner is not here, so running the job only logs the task it would run.
 */
public class ScheduledJobCreator extends Job {
    private final String jobId;

    public ScheduledJobCreator(String jobId) {
        this.jobId = jobId;
    }

    @Override
    protected void onRunJob() {
        Logger.log("Run job :" + jobId);
    }
}
