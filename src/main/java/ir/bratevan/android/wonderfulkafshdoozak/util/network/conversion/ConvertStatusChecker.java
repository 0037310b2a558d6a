/*
 * Polls a server endpoint on a background AsyncTask to learn whether a cartoon's conversion is
 * still running, then hands a TaskResult to a callback on the main thread. checkStatus stores the
 * query URL in a field and starts a StatusPollTask, which reads that field from its background
 * thread. pollStatus repeats GET requests every five seconds until the server reports that
 * conversion has finished, too many requests fail, or the poll limit is reached. cancel forwards
 * to the most recently started task, so it needs checkStatus to have run first.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.conversion;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ConvertResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResponseParser;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ConvertStatusChecker {

    private final static String logTag = ConvertStatusChecker.class.getName();

     /**
      * Written by checkStatus and read by the running task, so a second checkStatus call also
      * changes the URL an earlier task is still polling.
      */
     private String statusUrl;
     private AsyncTask task;

    public void checkStatus(String cartoonId, String baseUrl, Callback<TaskResult> callback) {

        // For example, base B and cartoonId 7 give B/convert/query?cartoonId=7.
        statusUrl = baseUrl + "/convert/query?cartoonId=" + cartoonId;
        try {
            task = new StatusPollTask(callback);
            // SERIAL_EXECUTOR queues this task behind other serial AsyncTasks in the process, so
            // it never runs in parallel with them.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{cartoonId});
        } catch (Exception e) {
            // An AsyncTask instance can be executed only once, so the fallback builds a fresh task
            // before calling execute.
            task = new StatusPollTask(callback);
            task.execute(new String[]{cartoonId});
        }
    }

    public void cancel(boolean mayInterrupt) {
        task.cancel(mayInterrupt);
    }

    private class StatusPollTask extends AsyncTask<String, Void, TaskResult> {

        private final String logTag = StatusPollTask.class.getName();

        private final Callback<TaskResult> callback;

        StatusPollTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult pollStatus(String... params) {
            TaskResult taskResult = new TaskResult();
            taskResult.setStatus(ResultStatus.ERROR);
            // i counts requests made; j counts failed ones, meaning a non-200 status or an
            // IOException.
            int i = 0;
            int j = 0;
            // Poll at most 200 times, giving up after 20 failed requests
            while (i < 200 && j < 20) {
                i++;
                try {
                    TaskResult statusResponse = new TaskResult();
                    // Replaced at the start of every pass, so the returned value is the result of
                    // the last request: ERROR after the 20th failure, or SUCCESS carrying
                    // converting false after a finished reply.
                    taskResult = statusResponse;
                    HttpClient client = HttpClientFactory.createClient();
                    try {
                        HttpGet get = new HttpGet(statusUrl);
                        get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(KafshCrypto.randomEmail(), null));
                        get.setHeader("Cache-Control", "no-cache");
                        get.setHeader("evaluation", "premium");
                        HttpResponse response = client.execute(get);
                        switch (response.getStatusLine().getStatusCode()) {
                            case 200:
                                String responseString = ResponseParser.readEntity(response.getEntity());
                                statusResponse.setStatus(ResultStatus.SUCCESS);
                                ConvertResult result = new ConvertResult();
                                // Only a body equal to "true", ignoring case, means still
                                // converting; any other text counts as finished.
                                result.setConverting(Boolean.parseBoolean(responseString));
                                if (!result.isConverting())
                                    i = 200;
                                statusResponse.setAccount(result);
                                break;
                            default:
                                // Failures are counted in total, not in a row, so 20 failures
                                // scattered among successful polls also stop polling.
                                j++;
                                statusResponse.setStatus(ResultStatus.ERROR);
                                break;
                        }
                    } catch (IOException e) {
                        j++;
                        Log.e(logTag, "Error in while loop in CheckConvertProgressStatus");
                    } finally {
                        client.getConnectionManager().shutdown();
                    }
                    try {
                        // With at most 200 passes, this bounds polling at about 1000 seconds plus
                        // request time.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Log.e(logTag, e.getMessage());
                        taskResult.setStatus(ResultStatus.ERROR);
                        // Restores the interrupt flag that sleep cleared, then leaves with ERROR;
                        // cancel(true) interrupts the background thread this way.
                        Thread.currentThread().interrupt();
                        break;
                    }
                } catch (Throwable t) {
                    // Any other throwable, such as a runtime exception during request setup, ends
                    // polling with ERROR.
                    Log.e(logTag, "Unknown Exception in get Packs", t);
                    taskResult.setStatus(ResultStatus.ERROR);
                    break;
                }
            }
            return taskResult;
        }


        protected void deliverResult(TaskResult taskResult) {
            callback.onResult(taskResult);
        }

        @Override
        protected TaskResult doInBackground(String... params) {
            return pollStatus(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            // AsyncTask skips onPostExecute for a cancelled task, so a cancelled poll never
            // reaches the callback.
            deliverResult(taskResult);
        }
    }
}
