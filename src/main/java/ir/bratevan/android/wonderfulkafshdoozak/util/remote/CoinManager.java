/*
 * Adds or consumes the user's coins through GET requests to a consumable endpoint and returns the
 * coin count the server reports. Each public method writes the full query URL into the shared url
 * field and refreshes the session, then starts a CoinCountTask. The task reads url and the session
 * when it runs, sends a GET signed with a KafshKey header from the user's email and server key,
 * and parses the body as a long into a CoinResponse. onPostExecute passes the result to the
 * callback on the UI thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ClaimType;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.CoinResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * This class manages user's coins.
 */
public class CoinManager {

    private static final String CONSUMABLE_URL = "http://www.appserver.example/api/consumable?action=";
    /**
     * Full request URL. Each public method rebuilds it, and the task reads it when its background
     * work runs, not when the task is created.
     */
    private String url = CONSUMABLE_URL;
    private AppSession app;

    /**
     * For count 5 the URL ends in "addCoin&count=5&reason=" followed by the string form of type.
     */
    public void addCoin(long count, ClaimType type,
            Callback<TaskResult> callback) {
        app = AppSession.getInstance();
        url = CONSUMABLE_URL + "addCoin&count=" + count + "&reason=" + type;
        try {
            // SERIAL_EXECUTOR runs tasks one at a time in order. If that call throws, a new task
            // is started with execute(), because an AsyncTask instance runs only once.
            new CoinCountTask(callback).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            new CoinCountTask(callback).execute(new Void[0]);
        }
    }

    /**
     * For count 5 the URL ends in "consumeCoin&count=5". A 1410 reply becomes NOT_ENOUGH in
     * fetchCount.
     */
    public void consumeCoin(long count, Callback<TaskResult> callback) {
        app = AppSession.getInstance();
        url = CONSUMABLE_URL + "consumeCoin&count=" + count;
        try {
            new CoinCountTask(callback).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            new CoinCountTask(callback).execute(new Void[0]);
        }
    }

    /**
     * Same action as addCoin but without a reason parameter, so for count 5 the URL ends in
     * "addCoin&count=5".
     */
    public void addCoinWithoutReason(long count, Callback<TaskResult> callback) {
        app = AppSession.getInstance();
        url = CONSUMABLE_URL + "addCoin&count=" + count;
        try {
            new CoinCountTask(callback).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            new CoinCountTask(callback).execute(new Void[0]);
        }
    }

    private class CoinCountTask extends AsyncTask<Void, Void, TaskResult> {

        private final String tag = CoinCountTask.class.getName();
        private final Callback<TaskResult> callback;

        public CoinCountTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            TaskResult result = fetchCount(params);
            return result;
        }

        /**
         * Performs the request on network.
         *
         * @param params Nothing
         * @return An instance of TaskResult representing the result of execution
         * @see CoinManager
         */
        protected TaskResult fetchCount(Void... params) {
            TaskResult result = new TaskResult();
            HttpClient client = HttpClientFactory.createClient();
            // All parameters travel in the URL, so the GET has no body.
            HttpGet get = new HttpGet(url);
            get.setHeader("KafshKey", KafshCrypto
                    .buildAuthHeader(app.getUser().getEmail(),
                            app.getUser().getServerKey()));
            get.setHeader("Cache-Control", "no-cache");
            get.setHeader("evaluation", "premium");

            try {
                HttpResponse response = client.execute(get);
                switch (response.getStatusLine().getStatusCode()) {
                    case 200:
                        // The body must be a plain decimal integer. "120" gives 120 coins, while
                        // anything that is not a long throws NumberFormatException, which the
                        // Throwable branch turns into ERROR.
                        String textResponse = ResponseParser
                                .readEntity(response.getEntity());
                        CoinResponse coinResponse = new CoinResponse();
                        coinResponse.setCoins(Long.parseLong(textResponse));
                        result.setAccount(coinResponse);
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    // 1410 maps to NOT_ENOUGH; every other code except 200 becomes ERROR.
                    case 1410:
                        result.setStatus(ResultStatus.NOT_ENOUGH);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                        break;
                }
            } catch (IOException e) {
                Log.e(tag, "IO Exception in get user coin count", e);
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Throwable e) {
                Log.e(tag, "Unknown Exception in get coin count", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                // A client is created per call, so its connection manager is shut down on every
                // path.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {
            // Called from onPostExecute on the UI thread, so the callback receives the result
            // there.
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }
    }
}
