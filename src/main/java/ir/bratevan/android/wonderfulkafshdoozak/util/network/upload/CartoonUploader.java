/*
 * Uploads a cartoon file, with optional metadata, as a multipart POST on a background AsyncTask
 * and hands the outcome to a callback. upload packs its arguments into an UploadParams and starts
 * an UploadTask. postUpload picks the endpoint, builds and sends the request, then maps the HTTP
 * status to a ResultStatus, attaching the response body as a share link on success. cancel
 * forwards to the last started task, so it needs upload to have run first.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.upload;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ShareLinkResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResponseParser;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class CartoonUploader {

    private static final String TAG = CartoonUploader.class.getName();

    /**
     * Only the latest task is kept, so after a second upload, cancel reaches only the newer one.
     */
    private AsyncTask task;

    private class UploadTask extends AsyncTask<UploadParams, Void, TaskResult> {


        private final String TAG = UploadTask.class.getName();
        private final Callback<TaskResult> callback;

        public UploadTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }


        protected TaskResult postUpload(UploadParams... params) {

            TaskResult taskResult = new TaskResult();
            // Only the first element is read; upload passes exactly one.
            UploadParams param = params[0];

            // The argument order is socket timeout then connect timeout: 240 seconds for reads and
            // 20 seconds to connect.
            HttpClient client = HttpClientFactory.createClient(240 * 1000, 20 * 1000);
            try {


                String uri;
                // playerOnly posts to /convert/player with only cartoonId and version, so quality
                // may be null there. The other branch needs quality: a null one throws inside the
                // try and is reported as ERROR. HIGH gives "&quality=HIGH", because the enum's
                // toString returns the constant name.
                if(param.playerOnly)
                    uri = param.baseUrl +"/convert/player?cartoonId="+param.cartoonId + "&version="+param.version;
                else
                    uri = param.baseUrl + "/convert?cartoonId="+param.cartoonId + "&version="+param.version + "&quality="+param.quality.toString() + "&isForVitrin=true";

                HttpPost post = new HttpPost(uri);

                // The same three headers as the status poll in ConvertStatusChecker.
                post.setHeader("KafshKey", KafshCrypto.buildAuthHeader(KafshCrypto.randomEmail(), null));
                post.setHeader("Cache-Control", "no-cache");
                post.setHeader("evaluation", "premium");

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.setCharset(Charset.forName("UTF-8"));
                // The metadata part is added only when info is non-null; a toJson failure reaches
                // the Throwable handler as ERROR.
                if (param.info != null)
                    builder.addTextBody("cartoonInfo", param.info.toJson().toString(), ContentType.APPLICATION_JSON);
                builder.addBinaryBody("uploadedCartoon", new File(param.filePath));

                post.setEntity(builder.build());

                HttpResponse response = client.execute(post);
                switch (response.getStatusLine().getStatusCode()) {
                    case 200:
                        // On 200 the whole response body becomes the share link.
                        taskResult.setStatus(ResultStatus.SUCCESS);
                        ShareLinkResult account = new ShareLinkResult();
                        account.setLink(ResponseParser.readEntity(response.getEntity()));
                        taskResult.setAccount(account);
                        break;
                    // Three nonstandard codes map to their own statuses; any other code, including
                    // other 2xx, gives ERROR.
                    case 902:
                        taskResult.setStatus(ResultStatus.PARSE_ERROR);
                        break;
                    case 1401:
                        taskResult.setStatus(ResultStatus.PERMISSION);
                        break;
                    case 900:
                        taskResult.setStatus(ResultStatus.SERVER_BUSY);
                        break;
                    default:
                        taskResult.setStatus(ResultStatus.ERROR);
                        break;
                }
            } catch (UnsupportedEncodingException ex) {
                taskResult.setStatus(ResultStatus.ERROR);
                Log.e(TAG, "Bad encoding in posting user");
            } catch (IOException e) {
                // Connection failures and timeouts, which are IOExceptions, land here.
                taskResult.setStatus(ResultStatus.NETWORK_ERROR);
                Log.e(TAG, "IO Exception in AddCartoon");
            } catch (Throwable e) {
                taskResult.setStatus(ResultStatus.ERROR);
                Log.e(TAG, "Unknown Exception in AddCartoon", e);
            } finally {
                // The client is shut down on every path, including after a caught error.
                client.getConnectionManager().shutdown();
            }

            return taskResult;
        }


        protected void deliverResult(TaskResult taskResult) {
            // Runs on the main thread from onPostExecute, which AsyncTask skips for cancelled
            // tasks, so a cancelled upload delivers nothing.
            super.onPostExecute(taskResult);
            callback.onResult(taskResult);
        }

        @Override
        protected TaskResult doInBackground(UploadParams... params) {
            return postUpload(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            deliverResult(taskResult);
        }
    }

    private class UploadParams {

        private Quality quality;
        private String baseUrl;
        private String filePath;
        private String cartoonId;
        private String version;
        private CartoonInfo info;
        private boolean playerOnly;

        /**
         * playerOnly is unboxed into the primitive field; upload passes a primitive, so no null
         * reaches it.
         */
        public UploadParams(String filePath, String cartoonId, String version, Quality quality, String baseUrl, CartoonInfo info, Boolean playerOnly) {
            this.filePath = filePath;
            this.cartoonId = cartoonId;
            this.version = version;
            this.quality = quality;
            this.baseUrl = baseUrl;
            this.info = info;
            this.playerOnly = playerOnly;
        }

    }

    public void cancel(boolean mayInterrupt) {
        task.cancel(mayInterrupt);
    }

    public void upload(boolean playerOnly,String filePath, String baseUrl, String cartoonId, String version, Quality quality, CartoonInfo info, Callback<TaskResult> callback) {
        UploadParams params = new UploadParams(filePath, cartoonId, version, quality, baseUrl, info,playerOnly);
        try {
            task = new UploadTask(callback);
            // If executeOnExecutor throws an Exception, a new task is built, because an AsyncTask
            // instance can run only once.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new UploadParams[]{params});
        } catch (Exception e) {
            task = new UploadTask(callback);
            task.execute(new UploadParams[]{params});
        }

    }
}
