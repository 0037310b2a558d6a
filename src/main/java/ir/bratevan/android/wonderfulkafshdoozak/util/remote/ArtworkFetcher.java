/*
 * Fetches the server's artwork list off the UI thread and hands it to a callback. fetch builds the
 * request address, adding the type filter only when a type is given, and queues a FetchTask. The
 * task's doInBackground sends an authenticated GET and turns the HTTP status, or any exception,
 * into a TaskResult status. onPostExecute then passes that result to the callback on the main
 * thread. Each task makes its own HTTP client and shuts it down when done, so calls share no
 * connection state.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Artwork;
import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ArtworkType;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the server's artworks with their current versions, from {"artworks": [{id, name, version}]}.
 * A null type lists every type. On SUCCESS the result holds a PackList of Artwork.
 */
public class ArtworkFetcher {
    private static final String TAG = ArtworkFetcher.class.getName();

    public void fetch(User user, ArtworkType type, Callback<TaskResult> callback) {
        String url = "http://www.service.example/api/image?action=getArtworks";
        if (type != null) {
            url += "&type=" + type.getType();
        }
        // The serial executor runs these tasks one after another in the order queued; if that
        // scheduling throws, a new task is built for the plain execute() path, since one AsyncTask
        // instance may be run only once.
        try {
            new FetchTask(callback, user, url).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            new FetchTask(callback, user, url).execute();
        }
    }

    private class FetchTask extends AsyncTask<Void, Void, TaskResult> {

        private final String tag = FetchTask.class.getName();
        private final Callback<TaskResult> callback;
        private final User user;
        private final String url;

        FetchTask(Callback<TaskResult> callback, User user, String url) {
            this.callback = callback;
            this.user = user;
            this.url = url;
        }

        protected TaskResult fetchArtworks(Void... params) {
            TaskResult result = new TaskResult();

            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            try {
                // The header is built from the user's email and server key; a null user throws
                // here and ends in the generic Exception branch with ERROR.
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(user.getEmail(), user.getServerKey()));
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium");
                HttpResponse response = client.execute(get);
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK: {
                        String content = ResponseParser.readEntity(response.getEntity());
                        // The artwork list is stored only after every item has parsed; a malformed
                        // item throws JSONException first, so the result then carries ERROR and no
                        // partial list.
                        JSONArray items = new JSONObject(content).getJSONArray("artworks");
                        List<Artwork> artworks = new ArrayList<Artwork>();
                        for (int i = 0; i < items.length(); i++) {
                            Artwork artwork = new Artwork();
                            artwork.readJson(items.getJSONObject(i));
                            artworks.add(artwork);
                        }
                        PackList<Artwork> list = new PackList<Artwork>();
                        list.setItems(artworks);
                        result.setAccount(list);
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    }
                    // A status of 1401 maps to UNAUTHORIZED; any other non-200 status falls to
                    // ERROR without the body being read.
                    case 1401: {
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    }
                    default: {
                        result.setStatus(ResultStatus.ERROR);
                    }
                }
            } catch (JSONException e) {
                // JSONException is caught apart from IOException so that a bad body reports ERROR
                // rather than NETWORK_ERROR.
                Log.e(tag, "Cannot read artworks", e);
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(tag, "IO Exception in getting artworks", e);
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Exception e) {
                Log.e(tag, "Exception in getting artworks", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                // Runs after success and after every failure alike, closing the connections of
                // this task's own client.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            return fetchArtworks(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            // Runs on the main thread with whatever status was set; the callback must check that
            // status before reading the list.
            callback.onResult(taskResult);
        }
    }
}
