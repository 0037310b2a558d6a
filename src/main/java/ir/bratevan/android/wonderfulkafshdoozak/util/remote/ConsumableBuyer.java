/*
 * Posts a consumable-item purchase as JSON to the server on a background thread and returns the
 * server's reply parsed into a ConsumableResponse. buyConsumable stores the session and starts a
 * BuyConsumableTask. sendPurchase serializes the first request, signs the POST with a KafshKey
 * header from the session user's email and server key, and maps the HTTP status code to a
 * ResultStatus. On 200 the body is parsed as a JSON object. onPostExecute hands the result to the
 * callback on the UI thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.BuyConsumableRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ConsumableResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * This class is responsible for buying consumable items from the server.
 * The request is sent on a background thread and the result is delivered to the callback.
 */
public class ConsumableBuyer {
    /**
     * Session set by buyConsumable; the task reads its user when the background work runs.
     */
    private AppSession app;

    public void buyConsumable(AppSession app, BuyConsumableRequest request, Callback<TaskResult> callback) {
        this.app = app;
        try {
            // SERIAL_EXECUTOR runs tasks one after another in submission order. The fallback
            // builds a new task because an AsyncTask instance can be executed only once.
            new BuyConsumableTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            // Retry with execute() if executeOnExecutor fails
            new BuyConsumableTask(callback).execute(request);
        }
    }

    private class BuyConsumableTask extends AsyncTask<BuyConsumableRequest, Void, TaskResult> {

        private final String tag = BuyConsumableTask.class.getName();
        private final Callback<TaskResult> callback;
        /**
         * Holds a blank request until sendPurchase replaces it with the first request passed in.
         */
        private BuyConsumableRequest request = new BuyConsumableRequest();

        public BuyConsumableTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        @Override
        protected TaskResult doInBackground(BuyConsumableRequest... params) {
            TaskResult result = sendPurchase(params);
            return result;
        }

        /**
         * Performs the request on network.
         *
         * @param params The parameters of the request
         * @return An instance of TaskResult representing the result of execution
         */
        protected TaskResult sendPurchase(BuyConsumableRequest... params) {
            TaskResult result = new TaskResult();
            // Only the first request is sent. An empty array throws here, before the try block, so
            // the exception escapes sendPurchase.
            request = params[0];
            JSONObject json = request.toJson();
            HttpClient client = HttpClientFactory.createClient();
            // The endpoint is fixed here and does not depend on any field.
            HttpPost post = new HttpPost("http://www.appserver.example/api/consumable?action=buyConsumableItem");
            try {
                post.setHeader(
                        "KafshKey",
                        KafshCrypto.buildAuthHeader(app.getUser()
                                .getEmail(), app.getUser()
                                .getServerKey()));
                // The JSON type is set both as a request header and on the entity.
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");
                StringEntity se = new StringEntity(json.toString(), "UTF-8");
                se.setContentType("application/json");
                post.setEntity(se);
                HttpResponse response = client.execute(post);
                switch (response.getStatusLine().getStatusCode()) {
                    // SUCCESS is set only after parsing succeeds. A body that is not a JSON object
                    // throws JSONException, which the final branch turns into ERROR with no
                    // account attached.
                    case 200:
                        String objectDes = ResponseParser.readEntity(response.getEntity());
                        JSONObject responseJson = new JSONObject(objectDes);
                        ConsumableResponse consumableResponse = new ConsumableResponse();
                        consumableResponse.fromJson(responseJson);
                        result.setAccount(consumableResponse);
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    // 1401 maps to UNAUTHORIZED, 1403 to PERMISSION, 1404 to NOT_FOUND and 1409 to
                    // DUPLICATED_ENTITY; any other code becomes ERROR.
                    case 1401:
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    case 1403:
                        result.setStatus(ResultStatus.PERMISSION);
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
                Log.e(tag, "IO Exception in Buying consumable item");
                result.setStatus(ResultStatus.NETWORK_ERROR);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(tag, "Unknown Exception in Buying consumable item", e);
                result.setStatus(ResultStatus.ERROR);
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {
            // onPostExecute runs on the UI thread, so the callback is called there after the base
            // handler.
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }

    }
}
