/*
 * Fetches statistics for one event with a GET request and returns an EventStatistics object
 * through a callback on the main thread. loadEventStatistics stores the session and queues an
 * EventStatisticsTask. The task reads the session user for the auth header, sends the event id as
 * a query parameter and parses the whole 200 body as one JSON object. Codes 1401 and 1404 and
 * thrown exceptions are mapped to ResultStatus values, and any other code gives ERROR.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.EventStatistics;
import ir.bratevan.frameroid.common.callback.Callback;

public class EventStatisticsClient {

    private static final String TAG = EventStatisticsClient.class.getName();
    private AppSession session;

    public void loadEventStatistics(long eventId, Callback<TaskResult> callback) {
        try {
            // The session must be stored before the task is queued, because the task reads this
            // field on the worker thread.
            session = AppSession.getInstance();
            new EventStatisticsTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, eventId);
        } catch (Exception e) {
            // Fallback when the serial-executor call throws: a fresh task is used because an
            // AsyncTask instance may be executed only once.
            new EventStatisticsTask(callback).execute(eventId);
        }
    }

    private class EventStatisticsTask extends AsyncTask<Long, Void, TaskResult> {

        private final String TAG = EventStatisticsTask.class.getName();
        private final Callback<TaskResult> callback;

        EventStatisticsTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult fetchStatistics(Long... details) {
            TaskResult taskResult = new TaskResult();
            // A null session or an empty parameter array throws here or two lines below, outside
            // the try, so that failure is not turned into an ERROR result; a null user fails only
            // at the header line, inside the try.
            User user = session.getUser();
            // Uses a plain DefaultHttpClient rather than the factory client the other clients use;
            // it is still shut down in the finally block.
            HttpClient httpClient = new DefaultHttpClient();
            Long eventId = details[0];

            // The id is appended as a query parameter, so an eventId of 42 ends the URL with
            // eventId=42; the request has no body.
            HttpGet get = new HttpGet("http://www.service.example/api/event?action=getEventsStatistics&eventId=" + eventId);
            try {
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(user.getEmail(), user.getServerKey()));
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium");


                HttpResponse response = httpClient.execute(get);
                // error statuses are the server's own codes, not standard HTTP ones
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        // Read inside the try so the body is consumed before the connection
                        // manager is shut down.
                        String response_text = ResponseParser.readEntity(response.getEntity());
                        JSONObject jresponse = new JSONObject(response_text);
                        EventStatistics evStatistics = new EventStatistics();
                        // The whole reply object is taken as the statistics; no wrapper key is
                        // looked up.
                        evStatistics.fromJson(jresponse);
                        taskResult.setStatus(ResultStatus.SUCCESS);
                        taskResult.setAccount(evStatistics);
                        break;
                    case 1401:
                        taskResult.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    case 1404:
                        taskResult.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    // Any other code, including other server error codes, becomes ERROR with no
                    // payload.
                    default:
                        taskResult.setStatus(ResultStatus.ERROR);
                        break;
                }


            } catch (JSONException e) {
                Log.e(TAG, "Cannot extract user from content");
                taskResult.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in user login");
                // Only I/O failures map to NETWORK_ERROR; JSON failures and other exceptions give
                // ERROR.
                taskResult.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Exception e) {
                Log.e(TAG, "Exception in user login", e);
                taskResult.setStatus(ResultStatus.ERROR);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return taskResult;
        }

        protected void deliverResult(TaskResult result) {
            // Runs on the main thread through onPostExecute and passes the result straight to the
            // callback, which must be non-null.
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(Long... params) {
            return fetchStatistics(params);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }
    }
}
