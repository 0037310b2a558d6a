package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SignupRequest;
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
 * Sends the current user's profile edit (name, gender, birthday, password change). Callers read
 * only the status; UNAUTHORIZED means a wrong key or a wrong old password.
 */
public class UserEditor {
    private static final String TAG = UserEditor.class.getName();

    public void edit(SignupRequest request, Callback<TaskResult> callback) {
        try {
            new EditTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            new EditTask(callback).execute(request);
        }
    }

    private class EditTask extends AsyncTask<SignupRequest, Void, TaskResult> {

        private final String tag = EditTask.class.getName();
        private final Callback<TaskResult> callback;

        EditTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult sendEdit(SignupRequest... params) {
            TaskResult result = new TaskResult();

            User user = AppSession.getInstance().getUser();
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("http://www.service.example/api/users?action=premiumEdit");
            try {
                StringEntity se = new StringEntity(params[0].toJson().toString(), HTTP.UTF_8);
                se.setContentType("application/json");
                post.setHeader("KafshKey", KafshCrypto.buildAuthHeader(user.getEmail(), user.getServerKey()));
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");
                post.setEntity(se);

                HttpResponse response = client.execute(post);
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    case 1401:
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    case 1404:
                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                }
            } catch (IOException e) {
                Log.e(tag, "IO Exception in profile edit", e);
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Exception e) {
                Log.e(tag, "Exception in profile edit", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected TaskResult doInBackground(SignupRequest... params) {
            return sendEdit(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            callback.onResult(taskResult);
        }
    }
}
