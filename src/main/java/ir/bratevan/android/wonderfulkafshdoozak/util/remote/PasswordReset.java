package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.PasswordResetRequest;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Asks the server to send a password-reset e-mail. The call is anonymous; the e-mail travels in
 * the body. NOT_FOUND means no account has that e-mail.
 */
public class PasswordReset {
    private static final String TAG = PasswordReset.class.getName();

    public void reset(PasswordResetRequest request, Callback<TaskResult> callback) {
        try {
            new ResetTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            new ResetTask(callback).execute(request);
        }
    }

    private class ResetTask extends AsyncTask<PasswordResetRequest, Void, TaskResult> {

        private final String tag = ResetTask.class.getName();
        private final Callback<TaskResult> callback;

        ResetTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult sendReset(PasswordResetRequest... params) {
            TaskResult result = new TaskResult();

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("http://www.service.example/api/users?action=resetPassword");
            try {
                StringEntity se = new StringEntity(params[0].toJson().toString(), HTTP.UTF_8);
                se.setContentType("application/json");
                post.setHeader("KafshKey", KafshCrypto.buildAuthHeader(KafshCrypto.randomEmail(), null));
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");
                post.setEntity(se);

                HttpResponse response = client.execute(post);
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    case 1409:
                        result.setStatus(ResultStatus.DUPLICATED_ENTITY);
                        break;
                    case 1404:
                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    case 1401:
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                }
            } catch (IOException e) {
                Log.e(tag, "IO Exception in password reset", e);
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Exception e) {
                Log.e(tag, "Exception in password reset", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected TaskResult doInBackground(PasswordResetRequest... params) {
            return sendReset(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            callback.onResult(taskResult);
        }
    }
}
