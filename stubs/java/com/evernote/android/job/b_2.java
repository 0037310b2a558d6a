package com.evernote.android.job;

/**
 * Stand-in for android-job's JobCreator (obfuscated name b_2): makes the job for a tag, or null
 * when the tag is not its own.
 */
public interface b_2 {
    a_2 a(String tag);
}
