/*
 * Redeems a code with the server off the UI thread. consume queues a ConsumeTask with the code as
 * its only AsyncTask argument. When the task runs, it reads the current user from AppSession,
 * sends an authenticated GET and maps the HTTP status or thrown exception to a ResultStatus.
 * onPostExecute hands the TaskResult to the callback on the main thread. A new HTTP client is made
 * and shut down for each task.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ConsumeResult;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumes a redeem code for the current user. On SUCCESS the result holds a ConsumeResult with
 * the new (encoded) coin balance; PERMISSION means the code was already consumed.
 */
public class CodeRedeemer {
    private static final String TAG = CodeRedeemer.class.getName();

    public void consume(String code, Callback<TaskResult> callback) {
        try {
            // Tasks on the serial executor run one at a time in queue order; should scheduling
            // there throw, a fresh task runs through execute(), because one AsyncTask instance
            // cannot be started twice.
            new ConsumeTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, code);
        } catch (Exception e) {
            new ConsumeTask(callback).execute(code);
        }
    }

    private class ConsumeTask extends AsyncTask<String, Void, TaskResult> {

        private final String tag = ConsumeTask.class.getName();
        private final Callback<TaskResult> callback;

        ConsumeTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        /**
         * Only codes[0] is read; any further codes passed to execute are ignored.
         */
        protected TaskResult consume(String... codes) {
            TaskResult result = new TaskResult();

            // The user is taken when the task runs, not when consume was called, so a change of
            // user in between decides whose header is sent; a null user ends as ERROR through the
            // generic catch.
            User user = AppSession.getInstance().getUser();
            HttpClient client = new DefaultHttpClient();
            // Uri.encode escapes the code, so characters such as & or spaces in it cannot break
            // the query string.
            HttpGet get = new HttpGet("http://www.game-server.example/api/consumable/redeem?action=consume&code="
                    + Uri.encode(codes[0]));
            try {
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(user.getEmail(), user.getServerKey()));
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium");
                HttpResponse response = client.execute(get);
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK: {
                        String content = ResponseParser.readEntity(response.getEntity());
                        ConsumeResult consumeResult = new ConsumeResult();
                        // If the body is not a JSON object, the JSONException skips setAccount and
                        // the result is ERROR.
                        consumeResult.fromJson(new JSONObject(content));
                        result.setAccount(consumeResult);
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    }
                    // The non-200 codes 1403, 1404 and 1401 map to PERMISSION, NOT_FOUND and
                    // UNAUTHORIZED; every other status gives ERROR.
                    case 1403: {
                        result.setStatus(ResultStatus.PERMISSION);
                        break;
                    }
                    case 1404: {
                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    }
                    case 1401: {
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    }
                    default: {
                        result.setStatus(ResultStatus.ERROR);
                    }
                }
            } catch (JSONException e) {
                Log.e(tag, "Cannot read consume result", e);
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                // Only I/O failures, such as a missing connection, are reported as NETWORK_ERROR,
                // so the caller can tell them apart from server or parsing errors.
                Log.e(tag, "IO Exception in consuming redeem code", e);
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Exception e) {
                Log.e(tag, "Exception in consuming redeem code", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected TaskResult doInBackground(String... params) {
            return consume(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            callback.onResult(taskResult);
        }
    }
}
