/*
 * Fetches a user's profile from the game server in the background and passes it to a callback.
 * fetchUserInfo starts a UserInfoTask with the user. The task sends a GET carrying the URL-encoded
 * email and an auth header built from the email and server key, parses a 200 reply into a
 * ProfileResponse, and maps other status codes to result statuses. onPostExecute delivers the
 * TaskResult on the main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ProfileResponse;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoLoader {
    private static final String TAG = UserInfoLoader.class.getName();

    /**
     * If scheduling on the serial executor throws an Exception, a new task is started with
     * execute().
     */
    public void fetchUserInfo(User user, Callback<TaskResult> callback) {
        try {
            new UserInfoTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, user);
        } catch (Exception e) {
            new UserInfoTask(callback).execute(user);
        }
    }

    private class UserInfoTask extends AsyncTask<User, Void, TaskResult> {

        private final String tag = UserInfoTask.class.getName();
        private final Callback<TaskResult> callback;

        UserInfoTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult fetch(User...users) {
            TaskResult result = new TaskResult();
            // Only the first user is read. Its email is used to build the URL before the try
            // block, so a null user throws there and is not turned into a result status.
            User user = users[0];

            HttpClient client = new DefaultHttpClient();
            // Uri.encode escapes the email, so a plus sign in an address is sent as %2B instead of
            // being read as a space.
            HttpGet get = new HttpGet("http://www.game-server.example/api/users?action=getUserInfo&email=" + Uri.encode(user.getEmail()));
            try {
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(
                        user.getEmail(),
                        user.getServerKey()));
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium");
                HttpResponse response = client.execute(get);
                // 200 yields SUCCESS with the ProfileResponse, 1404 maps to NOT_FOUND, 1401 to
                // UNAUTHORIZED, and any other code to ERROR.
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK : {
                        String content = ResponseParser.readEntity(response.getEntity());
                        ProfileResponse profileResponse = ProfileResponse.fromJson(new JSONObject(content));
                        result.setStatus(ResultStatus.SUCCESS);
                        result.setAccount(profileResponse);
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
                Log.e(tag, "Cannot extract user from content");
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(tag, "IO Exception in user login");
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Exception e) {
                Log.e(tag, "Exception in user login", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                // Shuts the client's connection manager down on every path, including the error
                // ones.
                client.getConnectionManager().shutdown();
            }

            return result;
        }

        protected void deliver(TaskResult result) {
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(User... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            deliver(taskResult);
        }
    }
}
