/*
 * Uploads a cartoon's metadata together with its zip archive and snapshot image as one multipart
 * POST, and reports the created cartoon or a failure status through a callback. upload resolves
 * both asset paths to storage paths, stores them in fields, and then schedules an UploadTask. Each
 * task copies those paths when it is constructed, so a later upload call does not change a task
 * that is already queued. In the background, doUpload checks both files, builds and sends the
 * request, and maps the status to a ResultStatus. onPostExecute then hands the result to the
 * callback on the main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonData;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.common.callback.Callback;

public class CartoonUploader {

    private String zipPath;
    private String snapshotPath;

    public void upload(CartoonData cartoon, AssetPath zipPath, AssetPath snapshotPath,
                       Callback<TaskResult> callback) {

        // Both paths must be resolved before the task is built, because UploadTask copies these
        // fields in its field initializers.
        this.zipPath = AppSession.getInstance().game.getStorage().getPath(zipPath);
        this.snapshotPath = AppSession.getInstance().game.getStorage().getPath(snapshotPath);

        try {
            // Tasks run one after another on the serial executor; if scheduling throws, a new task
            // falls back to execute().
            new UploadTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, cartoon);
        } catch (Exception ex) {
            new UploadTask(callback).execute(cartoon);
        }

    }

    private class UploadTask extends AsyncTask<CartoonData, Void, TaskResult> {

        private final String tag = UploadTask.class.getName();

        private Callback<TaskResult> callback;

        /**
         * Field initializers run during construction, so these copies are taken inside upload,
         * after the outer fields are set.
         */
        private final String zipPath = CartoonUploader.this.zipPath;
        private final String snapshotPath = CartoonUploader.this.snapshotPath;

        /**
         * True only when both paths are non-empty and both files exist; for example, an empty
         * snapshot path fails the check before any File is created.
         */
        private boolean filesExist() {
            return !(TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(snapshotPath))
                    && new File(zipPath).exists() && new File(snapshotPath).exists();
        }

        UploadTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        protected TaskResult doUpload(CartoonData... params) {

            TaskResult result = new TaskResult();

            CartoonData cartoon = params[0];

            AppSession app = AppSession.getInstance();

            // Unlike the other tasks, this client comes from HttpClientFactory with the values
            // 240000 (4 * 60 * 1000) and 20000 (20 * 1000); it is still shut down in finally.
            HttpClient client = HttpClientFactory.createClient(4 * 60 * 1000, 20 * 1000);
            try {

                HttpPost httpPost = new HttpPost("http://www.service.example/api/cartoon?action=addCartoon");

                httpPost.setHeader("KafshKey", KafshCrypto.buildAuthHeader(app.getUser().getEmail(), app.getUser().getServerKey()));
                httpPost.setHeader("Cache-Control", "no-cache");
                httpPost.setHeader("evaluation", "premium");

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntityBuilder.setCharset(Charset.forName("UTF-8"));

                // The metadata travels as a JSON text part named cartoonInfo, added ahead of the
                // two binary parts.
                multipartEntityBuilder.addTextBody("cartoonInfo", cartoon.toJson().toString(), ContentType.APPLICATION_JSON);

                // If either file is missing, the RuntimeException is caught by the Throwable
                // handler below, so no request is sent and the result is ERROR.
                if (filesExist()) {
                    multipartEntityBuilder.addBinaryBody("cartoonFile", new File(zipPath));
                    multipartEntityBuilder.addBinaryBody("cartoonSnapshot", new File(snapshotPath));
                } else {
                    throw new RuntimeException("cartoonZipPath is empty!");
                }

                httpPost.setEntity(multipartEntityBuilder.build());

                HttpResponse response = client.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode) {

                    // Both 200 and 201 count as success; the body is parsed into a Cartoon, which
                    // becomes the result's account.
                    case HttpStatus.SC_OK:
                    case HttpStatus.SC_CREATED:

                        String content = ResponseParser.readEntity(response.getEntity());
                        JSONObject json = new JSONObject(content);

                        Cartoon newCartoon = new Cartoon();
                        newCartoon.fromJson(json);

                        result.setAccount(newCartoon);
                        result.setStatus(ResultStatus.SUCCESS);

                        break;

                    // The custom codes 1404, 1405 and 1403 map to NOT_FOUND, INVALID_STATE and
                    // PERMISSION; any other status is ERROR.
                    case 1404:

                        result.setStatus(ResultStatus.NOT_FOUND);

                        break;

                    case 1405:

                        result.setStatus(ResultStatus.INVALID_STATE);

                        break;

                    case 1403:

                        result.setStatus(ResultStatus.PERMISSION);

                        break;

                    default:

                        result.setStatus(ResultStatus.ERROR);

                }

            } catch (UnsupportedEncodingException e) {

                // This is caught before IOException because it is a subclass of it; otherwise
                // encoding failures would be reported as NETWORK_ERROR.
                Log.e(tag, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR);

            } catch (IOException e) {

                Log.e(tag, "IO Exception in AddCartoon");
                result.setStatus(ResultStatus.NETWORK_ERROR);

            } catch (Throwable t) {

                // Covers JSON parsing failures and the missing-file exception above, all reported
                // as ERROR.
                Log.e(tag, "Unknown Exception in AddCartoon", t);
                result.setStatus(ResultStatus.ERROR);

            } finally {
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {

            // The base onPostExecute is called first, then the callback receives the result on the
            // main thread.
            super.onPostExecute(result);
            callback.onResult(result);

        }

        @Override
        protected TaskResult doInBackground(CartoonData... params) {
            return doUpload(params);
        }

        @Override
        protected void onPostExecute(TaskResult params) {
            deliverResult(params);
        }
    }
}
