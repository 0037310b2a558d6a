/*
 * Sends a registration or resend-email request to the users API in the background and returns the
 * updated user through a callback. register schedules a RegisterTask. doRegister turns the request
 * into JSON, picks the action from the request's resend flag, and posts it with an auth header
 * built from a random email and no server key. On success it copies the returned server key and
 * coin count onto the request's user. Statuses and exceptions become a ResultStatus, and
 * onPostExecute passes the result to the callback on the main thread.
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
import org.json.JSONObject;

import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.common.callback.Callback;

public class UserRegistrar {
    private static final String LOG_TAG = UserRegistrar.class.getName();
    /**
     * Each request appends its action name to this base; the choice is made in doRegister.
     */
    private String baseUrl = "http://www.service.example/api/users?action=";

    public void register(RegistrationRequest request, Callback<TaskResult> callback) {
        try
        {
            // Tasks run one at a time on the serial executor; if scheduling throws, a fresh task
            // falls back to execute().
            new RegisterTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        }
        catch (Exception e)
        {
            new RegisterTask(callback).execute(request);
        }
    }

    class RegisterTask extends AsyncTask<RegistrationRequest, Void, TaskResult> {

        private final String tag = RegisterTask.class.getName();
        private final Callback<TaskResult> callback;

        RegisterTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult doRegister(RegistrationRequest... params) {

            TaskResult result = new TaskResult();

            RegistrationRequest request = params[0];
            JSONObject requestJson = request.toJson();

            HttpClient client = new DefaultHttpClient();
            // For example, a request whose getResendEmail is true posts to ...?action=resendEmail;
            // otherwise the action is premiumRegister.
            String uri = baseUrl + (request.getResendEmail() ? "resendEmail" : "premiumRegister");

            HttpPost httpPost = new HttpPost(uri);

            try {

                StringEntity se = new StringEntity(requestJson.toString(), HTTP.UTF_8);
                se.setContentType("application/json");

                // No server key is passed here; the user's key is read from this call's response
                // below.
                httpPost.setHeader("KafshKey", KafshCrypto.buildAuthHeader(KafshCrypto.randomEmail(), null));
                httpPost.setHeader("Cache-Control", "no-cache");
                httpPost.setHeader("evaluation", "premium");

                httpPost.setEntity(se);

                HttpResponse response = client.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode) {

                    case HttpStatus.SC_OK:
                    case HttpStatus.SC_CREATED:

                        String responseString = ResponseParser.readEntity(response.getEntity());
                        // A missing serverKey is stored as an empty string rather than null; this
                        // write happens before the coin handling, so the user is already changed
                        // if that step then fails.
                        Object serverKey = ResponseParser.getJsonValue(responseString, "serverKey");
                        request.getUser().setServerKey(serverKey == null ? "" : serverKey.toString());


                        Object coinCount = ResponseParser.getJsonValue(responseString, "coinCount");

                        // Coins are set only when coinCount is present, and the value must be an
                        // Integer; any other type fails the cast and the Throwable handler reports
                        // ERROR.
                        if(coinCount != null){
                            request.getUser().setCoins(CoinConverter.decode(((Integer) coinCount).longValue()));
                        }

                        // The result's account is the same user object from the request, now
                        // carrying the server key and, if sent, the coins.
                        result.setAccount(request.getUser());
                        result.setStatus(ResultStatus.SUCCESS);

                        break;

                    // A status of 1409 becomes DUPLICATED_ENTITY; other statuses, including other
                    // 2xx codes, are ERROR.
                    case 1409:

                        result.setStatus(ResultStatus.DUPLICATED_ENTITY);

                        break;

                    default:

                        result.setStatus(ResultStatus.ERROR);

                }

            } catch (UnsupportedEncodingException e) {

                // This is caught ahead of IOException, its superclass, so encoding failures report
                // ERROR rather than NETWORK_ERROR.
                Log.e(tag, "Bad encoding in posting user", e);
                result.setStatus(ResultStatus.ERROR);

            } catch (IOException e) {

                Log.e(tag, "IO Exception in user registration", e);
                result.setStatus(ResultStatus.NETWORK_ERROR);

            } catch (Throwable e) {

                Log.e(tag, "Exception in user registration", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                // The per-request client is shut down on every path, after success, a mapped
                // status or an exception.
                client.getConnectionManager().shutdown();
            }

            return result;
        }

        protected void deliverResult(TaskResult result) {
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(RegistrationRequest... params) {
            return doRegister(params);
        }

        @Override
        protected void onPostExecute(TaskResult params) {
            deliverResult(params);
        }
    }
}
