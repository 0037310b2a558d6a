/*
 * Posts a pack purchase as JSON to the server on a background thread and returns the server's
 * reply parsed into a PackResponse. buyPack stores the given User and starts a BuyPackTask.
 * sendPurchase serializes the first request, signs the POST with a KafshKey header from that
 * user's email and server key, and maps the HTTP status code to a ResultStatus. onPostExecute
 * passes the result straight to the callback on the UI thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.BuyPackRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.PackResponse;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * This class is responsible for buying packs from the server.
 * The request is sent on a background thread and the result is delivered to the callback.
 */
public class PackBuyer {

    /**
     * User whose email and server key sign the request; buyPack sets it, and the task reads it
     * when it runs.
     */
    private User app;

    private static final String TAG = PackBuyer.class.getName();

    public void buyPack(User app, BuyPackRequest request, Callback<TaskResult> callback) {
        this.app = app;
        try {
            // SERIAL_EXECUTOR runs tasks one at a time. If that call throws, a new task is used
            // for execute(), because an AsyncTask instance can be executed only once.
            new BuyPackTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            // Retry with execute() if executeOnExecutor fails
            new BuyPackTask(callback).execute(request);
        }
    }

    private class BuyPackTask extends AsyncTask<BuyPackRequest, Void, TaskResult> {

        private final String tag = BuyPackTask.class.getName();

        private final Callback<TaskResult> callback;

        BuyPackTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        @Override
        protected TaskResult doInBackground(BuyPackRequest... params) {
            TaskResult result = sendPurchase(params);
            return result;
        }

        /**
         * Performs the pack purchase request on network.
         *
         * @param params The parameters of the request
         * @return An instance of TaskResult representing the result of execution
         * @see PackBuyer
         */
        protected TaskResult sendPurchase(BuyPackRequest... params) {
            TaskResult result = new TaskResult();
            // Only params[0] is sent. An empty array throws here, outside the try block, so the
            // exception leaves sendPurchase.
            BuyPackRequest request = params[0];
            JSONObject json = request.toJson();
            // The client is built directly as a DefaultHttpClient for this single request.
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("http://www.appserver.example/api/packs?action=buy");
            try {
                post.setHeader(
                        "KafshKey",
                        KafshCrypto.buildAuthHeader(app.getEmail(), app
                                .getServerKey()));
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");
                StringEntity se = new StringEntity(json.toString(), "UTF-8");
                se.setContentType("application/json");
                post.setEntity(se);
                HttpResponse response = client.execute(post);
                switch (response.getStatusLine().getStatusCode()) {
                    // Both 200 and 201 count as success. SUCCESS is set before the body is parsed,
                    // so if parsing throws, the Exception branch overwrites it with ERROR.
                    case 200:
                    case 201:
                        result.setStatus(ResultStatus.SUCCESS);
                        String objectDes = ResponseParser.readEntity(response.getEntity());
                        JSONObject responseJson = new JSONObject(objectDes);
                        PackResponse packResponse = new PackResponse();
                        packResponse.fromJson(responseJson);
                        result.setAccount(packResponse);
                        break;
                    // 1401 maps to UNAUTHORIZED, 1404 to NOT_FOUND and 1409 to DUPLICATED_ENTITY.
                    // There is no 1403 case here, so that code becomes ERROR like any other
                    // unmatched code.
                    case 1401:
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    case 1404:
                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    case 1409:
                        result.setStatus(ResultStatus.DUPLICATED_ENTITY);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(tag, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(tag, "IO Exception in user login");
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Exception e) {
                Log.e(tag, "Exception in user login", e);
                result.setStatus(ResultStatus.ERROR);
            }
            return result;
        }

        /**
         * Called from onPostExecute, so the callback runs on the UI thread. Unlike the other
         * buyers, it does not call the base handler first.
         */
        protected void deliverResult(TaskResult result) {
            callback.onResult(result);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }

    }
}
