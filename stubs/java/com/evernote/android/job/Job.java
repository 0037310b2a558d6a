package com.evernote.android.job;

/**
 * Stand-in for android-job's Job: the work a job creator makes for a
 * request's tag; the stand-in job manager calls onRunJob() when the request is due.
 */
public abstract class Job {
    protected abstract void onRunJob();
}
