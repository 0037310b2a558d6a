package com.evernote.android.job;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for android-job's JobManager: keeps each scheduled request under
 * a new id and, when it is due, runs on the main looper the job its registered creators make for
 * the request's tag; a periodic request is then due again after its interval. It uses no
 * platform scheduler, ignores the charging/network/persist conditions and keeps nothing across
 * processes.
 */
public class JobManager {
    private static JobManager instance;

    private final Config config = new Config();
    private final List<JobCreator> creators = new ArrayList<>();
    private final Map<Integer, JobRequest> requests = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastId;

    public static synchronized JobManager create(Context context) {
        if (instance == null) {
            instance = new JobManager();
        }
        return instance;
    }

    public static synchronized JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public synchronized void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    /**
     * Cancels the request with this id; false when no such request is kept.
     */
    public synchronized boolean cancel(int jobId) {
        JobRequest request = requests.remove(jobId);
        if (request == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(request);
        return true;
    }

    synchronized int schedule(JobRequest request) {
        int jobId = ++lastId;
        request.id = jobId;
        requests.put(jobId, request);
        post(request, request.interval > 0 ? request.interval : request.startMs);
        return jobId;
    }

    private void post(final JobRequest request, long delayMs) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                runJob(request);
            }
        }, request, SystemClock.uptimeMillis() + delayMs);
    }

    private synchronized void runJob(JobRequest request) {
        if (requests.get(request.id) != request) {
            return;
        }
        for (JobCreator creator : creators) {
            Job job = creator.create(request.tag);
            if (job != null) {
                job.onRunJob();
                break;
            }
        }
        if (request.interval > 0) {
            post(request, request.interval);
        } else {
            requests.remove(request.id);
        }
    }

    /**
     * Stand-in for JobManager's config: the two switches JobScheduler turns off.
     */
    public static class Config {
        private boolean verbose = true;
        private boolean gcmApiEnabled = true;

        public void setVerbose(boolean verbose) {
            this.verbose = verbose;
        }

        public void setGcmApiEnabled(boolean gcmApiEnabled) {
            this.gcmApiEnabled = gcmApiEnabled;
        }
    }
}
