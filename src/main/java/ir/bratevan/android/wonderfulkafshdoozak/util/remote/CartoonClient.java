/*
 * Fetches lists of cartoons from the remote cartoon API on a background thread and hands the
 * outcome to a caller-supplied callback on the main thread. Each public load method sets the
 * shared query field to an action name, builds a request or takes one from the caller, and starts
 * a new CartoonTask, which copies that query when it is constructed. The task posts the request as
 * JSON with the session user's auth header. A 200 reply's cartoonInfoList becomes a PackList of
 * Cartoon, and the server's own error codes and any thrown exception are mapped onto a
 * ResultStatus.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonListRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.JsonRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SelectedCartoonsRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.frameroid.common.callback.Callback;

public class CartoonClient {

    private static final String TAG = CartoonClient.class.getName();
    /**
     * Fixed endpoint prefix; each task appends the query chosen by the load method, so the event
     * loader's request ends with ?action=getEventCartoons.
     */
    private final String baseUrl = "http://www.service.example/api/cartoon";
    /**
     * Holds only the most recently started task; every load call replaces it with a new one.
     */
    private CartoonTask task;
    private AppSession session;
    /**
     * Action query for the next task; it must be set before the CartoonTask is constructed,
     * because the task copies it in its field initializer.
     */
    private String query;

    public void loadEventCartoons(long eventId, long offset, long limit, Callback<TaskResult> callback) {

        // Refreshed here because the background task reads the session user when it builds the
        // auth header.
        session = AppSession.getInstance();

        CartoonListRequest request = new CartoonListRequest();
        request.setFilter(eventId);
        request.setOffset(offset);
        request.setLimit(limit);
        query = "?action=getEventCartoons";

        // The serial executor runs queued tasks one at a time in submission order; if that call
        // throws, a fresh task is started with execute(), because an AsyncTask instance may be
        // executed only once.
        try {
            task = new CartoonTask(callback);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            task = new CartoonTask(callback);
            task.execute(request);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void loadUserCartoons(long offset, long limit, Callback<TaskResult> callback) {

        session = AppSession.getInstance();

        CartoonListRequest request = new CartoonListRequest();
        // Filters by the session user's email; a null user makes this throw on the calling thread,
        // before any task exists.
        request.setFilter(session.getUser().getEmail());
        request.setOffset(offset);
        request.setLimit(limit);
        query = "?action=getUserCartoons";

        try {
            task = new CartoonTask(callback);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            task = new CartoonTask(callback);
            task.execute(request);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Uses a request the caller already built, and only sets the action query before starting the
     * task.
     */
    public void loadSelectedCartoons(SelectedCartoonsRequest request, Callback<TaskResult> callback) {

        session = AppSession.getInstance();
        query = "?action=getSelectedCartoons";

        try {
            task = new CartoonTask(callback);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            task = new CartoonTask(callback);
            task.execute(request);
        }
    }

    private class CartoonTask extends AsyncTask<JsonRequest, Void, TaskResult> {

        private final String TAG = CartoonTask.class.getName();
        private final Callback<TaskResult> callback;
        /**
         * Copied when the task is built, so a later load call that changes the outer query cannot
         * alter the action this task sends while it waits in the serial queue.
         */
        private final String query = CartoonClient.this.query;

        private CartoonTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        /**
         * Runs on the worker thread and turns each outcome, including network and parse failures,
         * into a status on the returned TaskResult instead of throwing.
         */
        protected TaskResult fetchCartoons(JsonRequest... details) {
            TaskResult result = new TaskResult();
            HttpClient httpClient = HttpClientFactory.createClient();
            try {
                // Only the first request is used; an empty array throws here, and the Throwable
                // catch turns that into ERROR.
                JsonRequest detail = details[0];
                StringEntity entity = new StringEntity(detail.toJson().toString(), "UTF-8");
                entity.setContentType("application/json");

                HttpPost post = new HttpPost(baseUrl + query);
                // The KafshKey header comes from KafshCrypto.buildAuthHeader on the user's email
                // and server key; a null user throws here and is caught below as ERROR.
                post.setHeader("KafshKey", KafshCrypto.buildAuthHeader(session.getUser().getEmail(), session.getUser().getServerKey()));
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");
                post.setEntity(entity);

                HttpResponse response = httpClient.execute(post);
                // error statuses are the server's own codes, not standard HTTP ones
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        List<Cartoon> catList = new ArrayList<>();
                        // The body is read inside the try so it is consumed before the finally
                        // block shuts the connection manager down.
                        String responseText = ResponseParser.readEntity(response.getEntity());
                        JSONObject jResult = new JSONObject(responseText);
                        // A missing cartoonInfoList key throws JSONException and ends as ERROR; an
                        // empty array still gives SUCCESS with an empty list.
                        JSONArray jCartoons = jResult.getJSONArray("cartoonInfoList");
                        if (jCartoons.length() > 0) {
                            for (int i = 0; i < jCartoons.length(); i++) {
                                Cartoon cart = new Cartoon();
                                cart.fromJson(jCartoons.getJSONObject(i));
                                catList.add(cart);
                            }
                        }
                        // The payload is set only on this path, so results with any other status
                        // carry no account.
                        PackList<Cartoon> usr = new PackList<>();
                        usr.setItems(catList);
                        result.setAccount(usr);
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    case 1409:
                        result.setStatus(ResultStatus.DUPLICATED_ENTITY);
                        break;
                    case 1405:
                        result.setStatus(ResultStatus.INVALID_STATE);
                        break;
                    case 1404:
                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    case 1401:
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    case 1403:
                        result.setStatus(ResultStatus.PERMISSION);
                        break;
                    // Any other code, including standard HTTP errors, falls back to ERROR.
                    default:
                        result.setStatus(ResultStatus.ERROR);
                        break;

                }

            } catch (UnsupportedEncodingException e) {
                // UnsupportedEncodingException is an IOException, so its catch must stay above the
                // IOException one; this case ends as ERROR rather than NETWORK_ERROR.
                Log.e(TAG, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR);
            } catch (JSONException e) {
                Log.e(TAG, "Cannot extract cartoon from content");
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in get cartoons");
                // Only I/O failures from sending the request or reading the reply are reported as
                // NETWORK_ERROR, so callers can tell them apart from other errors.
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Throwable e) {
                Log.e(TAG, "Unknown Exception in get cartoons", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                // Each task creates its own client, so its connections are released here whatever
                // the outcome.
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        /**
         * Called from onPostExecute on the main thread; the callback must be non-null or this
         * throws there.
         */
        protected void deliverResult(TaskResult result) {
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(JsonRequest... params) {
            return fetchCartoons(params);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }
    }
}
