/*
 * Sends a premium authentication request to the game server in the background and returns the
 * resulting User through a callback. authenticate starts an AuthTask on the serial executor. The
 * task posts the AuthRequest as a JSON body, maps the reply's status code to a ResultStatus, and
 * on success parses the body into a User stored as the result's payload. onPostExecute hands the
 * TaskResult to the callback on the main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.AuthRequest;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumAuthenticator {
    private static final String TAG = PremiumAuthenticator.class.getName();

    /**
     * If scheduling on the serial executor throws an Exception, a new task is started with
     * execute() instead.
     */
    public void authenticate(AuthRequest authInfo, Callback<TaskResult> callback) {
        try {
            new AuthTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, authInfo);
        } catch (Exception e) {
            new AuthTask(callback).execute(authInfo);
        }
    }

    private class AuthTask extends AsyncTask<AuthRequest, Void, TaskResult> {

        private final String tag = AuthTask.class.getName();
        private final Callback<TaskResult> callback;

        AuthTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        /**
         * Only the first request is used. toJson runs before the try block, so anything it throws
         * is not turned into a result status by the handlers below.
         */
        protected TaskResult authenticate(AuthRequest... authRequests) {
            TaskResult result = new TaskResult();

            JSONObject requestObj = authRequests[0].toJson();

            HttpClient client = new DefaultHttpClient();
            HttpPost authPostRequest = new HttpPost("http://www.game-server.example/api/users?action=premiumAuth");
            try {
                // The body is encoded as UTF-8. An UnsupportedEncodingException from this
                // constructor is an IOException, so it would end up as NETWORK_ERROR.
                StringEntity requestEntity = new StringEntity(requestObj.toString(), "UTF-8");
                // Unlike the other loaders, this auth header is built from
                // KafshCrypto.randomEmail() and a null key rather than from a user's email and
                // server key.
                authPostRequest.setHeader("KafshKey", KafshCrypto.buildAuthHeader(KafshCrypto.randomEmail(), null));
                authPostRequest.setHeader("Cache-Control", "no-cache");
                authPostRequest.setHeader("evaluation", "premium");

                // The content type is set on the entity, which supplies the request's Content-Type
                // header.
                requestEntity.setContentType("application/json");
                authPostRequest.setEntity(requestEntity);

                HttpResponse response = client.execute(authPostRequest);
                // 200 yields SUCCESS with the parsed User, 1404 maps to NOT_FOUND, 1401 to
                // UNAUTHORIZED, and any other code to ERROR.
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK : {
                        String content = ResponseParser.readEntity(response.getEntity());
                        User user = User.fromJson(new JSONObject(content));
                        result.setStatus(ResultStatus.SUCCESS);
                        result.setAccount(user);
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
            }

            return result;
        }

        protected void deliver(TaskResult result) {
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(AuthRequest... params) {
            return authenticate(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            deliver(taskResult);
        }
    }
}
