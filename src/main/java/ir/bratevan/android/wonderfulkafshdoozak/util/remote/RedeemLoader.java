/*
 * Redeems a consumable code against the game server in the background and passes the parsed
 * RedeemInfo to a callback. redeemCode stores the code, the calcForUser flag and the AppSession
 * singleton in fields, then starts a RedeemTask. The task reads those fields, sends a GET signed
 * with the current user's credentials, and maps the reply to a TaskResult delivered on the main
 * thread. Because the inputs live on the loader rather than on the task, each call overwrites the
 * values that any still-pending task will read.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.RedeemInfo;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;

public class RedeemLoader {
    private static final String TAG = RedeemLoader.class.getName();

    private String code;
    private AppSession appSession;
    /**
     * Must be non-null when the task runs, because its string form is written into the URL outside
     * the try block.
     */
    private Boolean calcForUser = false;

    /**
     * The fields are assigned inside the try, so if executeOnExecutor throws, the fallback task
     * created in the catch still sees this call's code and flag.
     */
    public void redeemCode(String code, Boolean calcForUser, Callback<TaskResult> callback) {
        try {
            this.calcForUser = calcForUser;
            appSession = AppSession.getInstance();
            this.code = code;
            new RedeemTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            new RedeemTask(callback).execute();
        }
    }

    private class RedeemTask extends AsyncTask<Void, Void, TaskResult> {

        private final String tag = RedeemTask.class.getName();
        private final Callback<TaskResult> callback;

        RedeemTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult redeem(Void... voids) {
            TaskResult result = new TaskResult();

            // The session user's email and server key sign the request. A null user throws when
            // the header is built inside the try and is reported as ERROR.
            User user = appSession.getUser();
            HttpClient client = new DefaultHttpClient();
            // The code is escaped with Uri.encode so spaces and ampersands stay inside the
            // parameter: "A B&C" becomes A%20B%26C. The flag is sent as lowercase true or false.
            HttpGet get = new HttpGet("http://www.game-server.example/api/consumable/redeem?code=" + Uri.encode(code)
                    + "&calcForUser=" + calcForUser.toString().toLowerCase());
            try {
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(user.getEmail(), user.getServerKey()));
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium");
                HttpResponse response = client.execute(get);
                // 200 yields SUCCESS with the RedeemInfo, 1404 maps to NOT_FOUND, 1401 to
                // UNAUTHORIZED, and any other code to ERROR.
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK : {
                        String content = ResponseParser.readEntity(response.getEntity());
                        RedeemInfo redeemInfo = new RedeemInfo();
                        // readJson fills the new RedeemInfo from the reply body. A body that is
                        // not a JSON object ends in the JSONException handler as ERROR.
                        redeemInfo.readJson(new JSONObject(content));
                        result.setStatus(ResultStatus.SUCCESS);
                        result.setAccount(redeemInfo);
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
        protected TaskResult doInBackground(Void... params) {
            return redeem(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            deliver(taskResult);
        }
    }
}
