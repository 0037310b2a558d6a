package com.evernote.android.job;

/**
 * Stand-in for android-job's JobCreator: makes the job for a tag, or null
 * when the tag is not its own.
 */
public interface JobCreator {
    Job create(String tag);
}
