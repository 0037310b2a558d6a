package com.evernote.android.job;

/**
 * Stand-in for android-job's Job (obfuscated name a_2): the work a job creator makes for a
 * request's tag; the stand-in job manager calls a() when the request is due.
 */
public abstract class a_2 {
    protected abstract void a();
}
