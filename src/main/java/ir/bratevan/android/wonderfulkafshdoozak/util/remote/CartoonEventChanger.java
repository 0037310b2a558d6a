/*
 * Sends a cartoon change-event request as JSON to the server on a background thread and reports
 * the outcome to a callback as a TaskResult. changeEvent stores the session and the endpoint in
 * fields, then starts a ChangeEventTask. The task's sendRequest reads those fields, signs a POST
 * with a KafshKey header built from the session user's email and server key, and maps the HTTP
 * status code to a ResultStatus. onPostExecute then passes the result to the callback on the UI
 * thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ChangeEventRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * This class is responsible for associating an event with a cartoon.
 */
public class CartoonEventChanger {

    private static final String SERVER_URL = "http://www.appserver.example";
    /**
     * Endpoint that the task reads when its background work runs; changeEvent sets it to the
     * change-event action before starting a task.
     */
    private String baseUrl = SERVER_URL;
    /**
     * Session whose current user signs each request; changeEvent sets it from
     * AppSession.getInstance() on every call.
     */
    private AppSession app;

    public void changeEvent(ChangeEventRequest request,
           Callback<TaskResult> callback) {
        app = AppSession.getInstance();
        baseUrl = SERVER_URL + "/api/cartoon?action=changeCartoonEvent";
        // SERIAL_EXECUTOR runs queued tasks one at a time in submission order. If that call
        // throws, a new task is built for execute(), because an AsyncTask instance can be executed
        // only once.
        try {
            new ChangeEventTask(callback).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            new ChangeEventTask(callback).execute(request);
        }

    }

    private class ChangeEventTask extends AsyncTask<ChangeEventRequest, Void, TaskResult> {

        private final String tag = ChangeEventTask.class.getName();
        private final Callback<TaskResult> callback;

        public ChangeEventTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        @Override
        protected TaskResult doInBackground(ChangeEventRequest... params) {
            TaskResult result = sendRequest(params);
            return result;
        }

        /**
         * Performs the change event request on network.
         *
         * @param params The parameters of the request
         * @return An instance of TaskResult representing the result of execution
         * @see CartoonEventChanger
         */
        protected TaskResult sendRequest(ChangeEventRequest... params) {
            TaskResult result = new TaskResult();
            HttpClient client = HttpClientFactory.createClient();
            try {
                // Only the first request is sent. An empty params array throws here and lands in
                // the Throwable branch.
                ChangeEventRequest request = params[0];
                HttpPost post = new HttpPost(baseUrl);
                post.setHeader("KafshKey", KafshCrypto
                        .buildAuthHeader(app.getUser().getEmail(),
                                app.getUser().getServerKey()));
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");
                StringEntity se = new StringEntity(request.toJson().toString(),
                        "UTF-8");
                se.setContentType("application/json");
                post.setEntity(se);
                // ERROR is set before the call, so an unmatched status code, or a non-IO failure
                // thrown by execute, still leaves ERROR in the result, since the Throwable branch
                // only logs.
                result.setStatus(ResultStatus.ERROR);
                switch (client.execute(post).getStatusLine().getStatusCode()) {
                    case 200:
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    // Only 200 and 1404 have their own outcomes; every other code falls to ERROR.
                    case 1404:
                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                }
            } catch (IOException e) {
                result.setStatus(ResultStatus.NETWORK_ERROR);
                Log.e(tag, "IO Exception in ChangeCartoonStatus", e);
            } catch (Throwable e) {
                Log.e(tag, "Unknown Exception in ChangeCartoonStatus", e);
            } finally {
                // A new client is created for every request, so its connection manager is shut
                // down on every path, including failures.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {
            // onPostExecute runs on the UI thread, so the callback receives the result there,
            // after the base handler.
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }
    }
}
