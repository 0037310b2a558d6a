/*
 * Loads event lists from the remote event API on background threads and delivers a TaskResult to a
 * caller callback on the main thread. Both entry points follow one pattern: loadEvents posts a
 * caller-built EventsRequest as JSON to the getEventsInfo action, while loadValidEvents posts a
 * request with no body to getValidEvents. Both tasks read the session set by the load method to
 * build the KafshKey header and take the premium-version response header as the list version. A
 * 200 reply's eventInfos array becomes a PackList of Event, and code 1401, every other code and
 * any thrown exception are mapped to a ResultStatus.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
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
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.EventsRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.frameroid.common.callback.Callback;

public class EventClient {


    private static final String TAG = EventClient.class.getName();
    /**
     * Set by each load method before its task starts; the tasks read it on the worker thread to
     * get the user for the auth header.
     */
    private AppSession session;

    public void loadEvents(EventsRequest request, Callback<TaskResult> callback) {

        session = AppSession.getInstance();

        // The serial executor runs tasks one at a time in submission order; if scheduling throws,
        // a new task is built and started with execute(), since an AsyncTask instance can run only
        // once.
        try {
            EventTask task = new EventTask(callback);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            EventTask task = new EventTask(callback);
            task.execute(request);
        }
    }

    /**
     * Needs no request object: the task is started with no parameters and sends a POST with
     * headers only.
     */
    public void loadValidEvents(Callback<TaskResult> callback) {

        session = AppSession.getInstance();

        // Same serial-executor call with an execute() fallback as in loadEvents, here with no
        // arguments.
        try {
            ValidEventTask task = new ValidEventTask(callback);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            ValidEventTask task = new ValidEventTask(callback);
            task.execute();
        }
    }

    /**
     * Posts one EventsRequest and returns a versioned event list; it differs from ValidEventTask
     * only in the URL and in sending a JSON body.
     */
    private class EventTask extends AsyncTask<EventsRequest, Void, TaskResult> {

        private final Callback<TaskResult> callback;

        EventTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult fetchEvents(EventsRequest... details) {

            TaskResult result = new TaskResult();
            HttpClient httpClient = HttpClientFactory.createClient();
            try {
                // Only the first request is used; an empty array throws, and the Throwable catch
                // turns that into ERROR.
                EventsRequest detail = details[0];
                HttpPost post = new HttpPost("http://www.service.example/api/event?action=getEventsInfo");
                // A null session user throws here inside the try and ends as ERROR rather than
                // reaching the network.
                post.setHeader("KafshKey", KafshCrypto.buildAuthHeader(session.getUser().getEmail(), session.getUser().getServerKey()));
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");
                StringEntity entity = new StringEntity(detail.toJson().toString(), "UTF-8");
                entity.setContentType("application/json");
                post.setEntity(entity);

                HttpResponse response = httpClient.execute(post);
                // Defaults to an empty string when the reply has no premium-version header, and
                // only the first header is used if there are several; the version is read before
                // the status check but stored only on success.
                String newVersion = "";
                Header[] myheaders = response.getHeaders("premium-version");
                if (myheaders.length > 0) {
                    newVersion = myheaders[0].getValue();
                }
                // error statuses are the server's own codes, not standard HTTP ones
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        List<Event> evList = new ArrayList<>();
                        // Read inside the try so the entity is consumed before the finally block
                        // shuts the client down.
                        String responseText = ResponseParser.readEntity(response.getEntity());
                        JSONObject jResult = new JSONObject(responseText);
                        // A missing eventInfos key throws JSONException and gives ERROR; an empty
                        // array still gives SUCCESS with an empty list.
                        JSONArray jEvents = jResult.getJSONArray("eventInfos");
                        if (jEvents.length() > 0) {
                            for (int i = 0; i < jEvents.length(); i++) {
                                Event ev = new Event();
                                ev.fromJson(jEvents.getJSONObject(i));
                                evList.add(ev);
                            }
                        }
                        result.setStatus(ResultStatus.SUCCESS);
                        PackList<Event> res = new PackList<>();
                        // Unlike the cartoon lists, event lists carry the server's version string
                        // alongside the items.
                        res.setVersion(newVersion);
                        res.setItems(evList);
                        result.setAccount(res);
                        break;
                    // Only 1401 gets its own status here; any other code, including the other
                    // server error codes, becomes ERROR.
                    case 1401:
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                        break;

                }

            } catch (UnsupportedEncodingException e) {
                // Must stay above the IOException catch because UnsupportedEncodingException is a
                // subclass of it; an encoding failure counts as ERROR, not NETWORK_ERROR.
                Log.e(TAG, "Bad encoding in posting event");
                result.setStatus(ResultStatus.ERROR);
            } catch (JSONException e) {
                Log.e(TAG, "Cannot extract event from content");
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in get Events");
                // Only I/O failures are reported as NETWORK_ERROR; JSON and other failures give
                // ERROR.
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Throwable e) {
                Log.e(TAG, "Unknown Exception in get Events", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                // Each task owns its client, so its connections are released here on every path.
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {
            // Runs on the main thread through onPostExecute; the callback must be non-null.
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(EventsRequest... params) {
            return fetchEvents(params);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }
    }

    /**
     * Fetches the events the server returns for the getValidEvents action; it takes no parameters,
     * which matches the argument-less execute calls in loadValidEvents.
     */
    private class ValidEventTask extends AsyncTask<Void, Void, TaskResult> {

        private final Callback<TaskResult> callback;

        ValidEventTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult fetchValidEvents(Void... details) {

            TaskResult result = new TaskResult();
            HttpClient httpClient = HttpClientFactory.createClient();
            try {
                // No entity is attached, so the POST carries only headers and the action in the
                // URL alone selects the data.
                HttpPost post = new HttpPost("http://www.service.example/api/event?action=getValidEvents");
                post.setHeader("KafshKey", KafshCrypto.buildAuthHeader(session.getUser().getEmail(), session.getUser().getServerKey()));
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");

                HttpResponse response = httpClient.execute(post);
                String newVersion = "";
                // Same version handling as EventTask: empty when the header is absent, first value
                // otherwise.
                Header[] myheaders = response.getHeaders("premium-version");
                if (myheaders.length > 0) {
                    newVersion = myheaders[0].getValue();
                }
                // Same mapping as EventTask: only 200 and 1401 are handled separately, and
                // everything else is ERROR.
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        List<Event> evList = new ArrayList<>();
                        String responseText = ResponseParser.readEntity(response.getEntity());
                        JSONObject jResult = new JSONObject(responseText);
                        JSONArray jEvents = jResult.getJSONArray("eventInfos");
                        if (jEvents.length() > 0) {
                            for (int i = 0; i < jEvents.length(); i++) {
                                Event ev = new Event();
                                ev.fromJson(jEvents.getJSONObject(i));
                                evList.add(ev);
                            }
                        }
                        result.setStatus(ResultStatus.SUCCESS);
                        PackList<Event> res = new PackList<>();
                        res.setVersion(newVersion);
                        res.setItems(evList);
                        result.setAccount(res);
                        break;
                    case 1401:
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                        break;

                }

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Bad encoding in posting event");
                result.setStatus(ResultStatus.ERROR);
            } catch (JSONException e) {
                Log.e(TAG, "Cannot extract event from content");
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in get Events");
                // Network failures are kept apart from parse and other errors so callers can react
                // to them separately.
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Throwable e) {
                Log.e(TAG, "Unknown Exception in get Events", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {
            // Hands the result to the callback on the main thread once the background work
            // finishes.
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            return fetchValidEvents(params);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }
    }
}
