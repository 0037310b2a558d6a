/*
 * Posts a cartoon search to the remote API in the background and hands the parsed list back
 * through a callback. findCartoons stores the app session in a field and then schedules a
 * FindTask. The task's doInBackground calls doFind, which sends a signed JSON POST and turns the
 * HTTP status, or any exception, into a ResultStatus inside a TaskResult. onPostExecute then
 * passes that result to the callback on the main thread. The session field is written by
 * findCartoons before the task starts and is read by doFind when the task runs.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonSearch;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonList;
import ir.bratevan.frameroid.common.callback.Callback;

public class CartoonFinder {

    private static final String LOG_TAG = CartoonFinder.class.getName();

    private AppSession app;

    public void findCartoons(CartoonSearch search, Callback<TaskResult> callback) {

        app = AppSession.getInstance();
        try {
            // SERIAL_EXECUTOR runs queued tasks one at a time in submission order; if scheduling
            // throws any Exception, a new task instance is started with execute() instead of
            // reusing the first one.
            new FindTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, search);
        } catch (Exception ex) {
            new FindTask(callback).execute(search);
        }
    }

    private class FindTask extends AsyncTask<CartoonSearch, Void, TaskResult> {

        private final String tag = FindTask.class.getName();
        private final Callback<TaskResult> callback;

        FindTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult doFind(CartoonSearch... params) {

            CartoonSearch s = params[0];
            TaskResult result = new TaskResult();

            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://www.service.example/api/cartoon?action=find");

            try {

                // The auth header combines the session user's email and server key; if this
                // throws, for example because the user is null, the Throwable handler reports
                // ERROR.
                httpPost.setHeader("KafshKey", KafshCrypto.buildAuthHeader(app.getUser().getEmail(), app.getUser().getServerKey()));
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Cache-Control", "no-cache");
                httpPost.setHeader("evaluation", "premium");

                // The search goes out as its JSON text encoded in UTF-8.
                StringEntity se = new StringEntity(s.toJson().toString(), HTTP.UTF_8);
                se.setContentType("application/json");

                httpPost.setEntity(se);
                HttpResponse response = client.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode) {

                    // Only 200 yields a payload: the body is parsed into a CartoonList, which is
                    // stored in the result's account slot; a malformed body throws JSONException
                    // and ends as ERROR.
                    case HttpStatus.SC_OK:

                        String content = ResponseParser.readEntity(response.getEntity());
                        CartoonList cartoonList = new CartoonList();
                        cartoonList.parse(new JSONObject(content));
                        result.setStatus(ResultStatus.SUCCESS);
                        result.setAccount(cartoonList);

                        break;

                    // A status of 1401 is reported as UNAUTHORIZED; every other code, including
                    // other 2xx codes, becomes ERROR.
                    case 1401:

                        result.setStatus(ResultStatus.UNAUTHORIZED);

                        break;

                    default:

                        result.setStatus(ResultStatus.ERROR);
                }

            } catch (UnsupportedEncodingException e) {

                // UnsupportedEncodingException extends IOException, so it must be caught before
                // the IOException handler, or encoding failures would be reported as
                // NETWORK_ERROR.
                Log.e(tag, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR);

            } catch (JSONException e) {

                Log.e(tag, "Cannot extract user from content");
                result.setStatus(ResultStatus.ERROR);

            } catch (IOException e) {

                Log.e(tag, "IO Exception in post packs");
                // I/O failures other than encoding ones become NETWORK_ERROR, which keeps them
                // apart from the generic ERROR.
                result.setStatus(ResultStatus.NETWORK_ERROR);

            } catch (Throwable t) {

                Log.e(tag, "Unknown Exception in post Packs", t);
                result.setStatus(ResultStatus.ERROR);
            } finally {

                // Each task builds its own client, so shutting down its connection manager here
                // releases that task's connections whether the request succeeded or failed.
                client.getConnectionManager().shutdown();
            }

            return result;
        }

        protected void deliverResult(TaskResult result) {
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(CartoonSearch... params) {
            return doFind(params);
        }

        @Override
        protected void onPostExecute(TaskResult params) {
            // onPostExecute runs on the main thread, so the callback receives the result there.
            deliverResult(params);
        }
    }
}
