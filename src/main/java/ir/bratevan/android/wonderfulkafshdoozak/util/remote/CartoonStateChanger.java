/*
 * Sends a cartoon change-state request as JSON to the server on a background thread and reports
 * the outcome to a callback as a TaskResult. changeState stores the session and the endpoint in
 * fields, then starts a ChangeStateTask. The task's sendRequest reads those fields, signs a POST
 * with a KafshKey header built from the session user's email and server key, and maps the HTTP
 * status code to a ResultStatus. onPostExecute then passes the result to the callback on the UI
 * thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ChangeStateRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class CartoonStateChanger {
    private static final String SERVER_URL = "http://www.appserver.example";
    /**
     * Endpoint that the task reads when its background work runs; changeState sets it to the
     * change-state action before starting a task.
     */
    private String baseUrl = SERVER_URL;
    /**
     * Session whose current user signs each request; changeState refreshes it from
     * AppSession.getInstance() on every call.
     */
    private AppSession app;

    public void changeState(ChangeStateRequest request,
            Callback<TaskResult> callback) {
        app = AppSession.getInstance();
        baseUrl = SERVER_URL + "/api/cartoon?action=changeCartoonState";
        // SERIAL_EXECUTOR runs tasks one after another. If that call throws, a fresh task goes to
        // execute(), because one AsyncTask instance cannot be started twice.
        try {
            new ChangeStateTask(callback).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            new ChangeStateTask(callback).execute(request);
        }

    }

    private class ChangeStateTask extends AsyncTask<ChangeStateRequest, Void, TaskResult> {

        private final String tag = ChangeStateTask.class.getName();
        private final Callback<TaskResult> callback;

        public ChangeStateTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        @Override
        protected TaskResult doInBackground(ChangeStateRequest... params) {
            TaskResult result = sendRequest(params);
            return result;
        }

        /**
         * Performs the change state request on network.
         *
         * @param params The parameters of the request
         * @return An instance of TaskResult representing the result of execution
         * @see CartoonStateChanger
         */
        protected TaskResult sendRequest(ChangeStateRequest... params) {
            TaskResult result = new TaskResult();
            HttpClient client = HttpClientFactory.createClient();
            try {
                // Only params[0] is sent. An empty array throws here and ends in the Throwable
                // branch as ERROR.
                ChangeStateRequest request = params[0];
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
                // Preset so that any code not matched below leaves ERROR in the result.
                result.setStatus(ResultStatus.ERROR);
                switch (client.execute(post).getStatusLine().getStatusCode()) {
                    case 200:
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    // 1403 becomes PERMISSION and 1404 becomes NOT_FOUND; all other non-200 codes
                    // become ERROR.
                    case 1403:
                        result.setStatus(ResultStatus.PERMISSION);
                        break;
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
                // Failures other than IOException, such as a missing user or a JSON error, are
                // reported as ERROR rather than NETWORK_ERROR.
                result.setStatus(ResultStatus.ERROR);
                Log.e(tag, "Unknown Exception in ChangeCartoonStatus", e);
            } finally {
                // Each request has its own client, so it is shut down whether the request
                // succeeded or threw.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {
            // onPostExecute runs on the UI thread, so the callback gets the result there.
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }
    }
}
