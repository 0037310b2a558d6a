/*
 * Fetches remote resources in background tasks and returns a TaskResult through a callback.
 * downloadImage fills a URL template, keeps the given user in a field and schedules an
 * ImageFetchTask. That task sends an authenticated GET, decodes the Base64 image in the JSON
 * reply, and accepts it only when its MD5 hex digest matches the server's. downloadFile schedules
 * a FileDownloadTask, which streams a URL to a local file without auth headers and reports SUCCESS
 * or ERROR. Both task types are queued on the serial executor and deliver their result on the main
 * thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.codec.Base64Codec;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ArtworkType;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ArtworkData;
import ir.bratevan.frameroid.common.callback.Callback;

public class ImageLoader {

    private static final String LOG_TAG = ImageLoader.class.getName();

    /**
     * Written by downloadImage and read by ImageFetchTask when it runs, to supply the email and
     * server key for the auth header.
     */
    private User storage;

    public void downloadImage(ArtworkType type, String name, int revision, User user, final Callback<TaskResult> callback) {

        Log.i(LOG_TAG, "downloading imageType : " + type + " , with name : " + name);

        String url = "http://www.service.example/api/image/{image_type}_V2/{image_name}?rev={rev}";
        // Placeholders are replaced as plain text; for example, type string cover, name a1 and
        // revision 3 give .../image/cover_V2/a1?rev=3.
        url = url.replace("{image_type}", type.getType())
                .replace("{image_name}", name)
                .replace("{rev}", String.valueOf(revision));

        storage = user;

        try {
            // Runs on the serial executor; if scheduling throws, the error is logged and a new
            // task falls back to execute().
            new ImageFetchTask(callback, url).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "error occurred in executing async task", ex);
            new ImageFetchTask(callback, url).execute();
        }

    }

    private class ImageFetchTask extends AsyncTask<Void, Integer, TaskResult> {

        private final String tag = ImageFetchTask.class.getName();
        private String url = null;
        private final Callback<TaskResult> callback;

        public ImageFetchTask(Callback<TaskResult> callback, String url) {
            this.callback = callback;
            this.url = url;
        }

        protected TaskResult doFetch(Void... params) {

            TaskResult result = new TaskResult();
            HttpClient client = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(url);

            try {
                httpGet.setHeader("KafshKey", KafshCrypto.buildAuthHeader(storage.getEmail(), storage.getServerKey()));
                httpGet.setHeader("Content-Type", "application/json");
                httpGet.setHeader("Cache-Control", "no-cache");
                httpGet.setHeader("evaluation", "premium");

                HttpResponse response = client.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode) {

                    case HttpStatus.SC_OK:

                        // A 200 body is JSON with a Base64 imageData string and a messageDigest
                        // string; a missing key makes get throw JSONException and a non-string
                        // value fails the cast, and both end as ERROR through the Exception
                        // handler.
                        String content = ResponseParser.readEntity(response.getEntity());

                        final JSONObject jobj = new JSONObject(content);

                        String encodedData = (String) jobj.get("imageData");

                        byte[] imageData = Base64Codec.decode(encodedData);

                        // The digest is the hex MD5 of the decoded bytes, and it is compared with
                        // the server's value as an exact, case-sensitive string.
                        final String digest = KafshCrypto.md5Hex(imageData);

                        // the image is accepted only if its digest matches the one sent by the server
                        if (((String) jobj.get("messageDigest")).equals(digest)) {
                            ArtworkData artwork = new ArtworkData();
                            artwork.setData(imageData);
                            result.setAccount(artwork);
                            result.setStatus(ResultStatus.SUCCESS);
                        } else {
                            Log.i(tag, "image is corrupted for path: " + url);
                            result.setStatus(ResultStatus.ERROR);
                        }
                        // Consuming the entity here releases it whether or not the digest matched.
                        response.getEntity().consumeContent();
                        break;

                    // 1404 and 1401 become NOT_FOUND and UNAUTHORIZED; any other status, including
                    // other 2xx codes, is ERROR.
                    case 1404:

                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;

                    case 1401:

                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;

                    default:

                        result.setStatus(ResultStatus.ERROR);
                }

            } catch (UnsupportedEncodingException e) {

                // This is listed before IOException because it is a subclass of it; placed after,
                // encoding errors would be reported as NETWORK_ERROR.
                Log.e(tag, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR);

            } catch (IOException e) {

                Log.e(tag, "IO Exception in user login");
                result.setStatus(ResultStatus.NETWORK_ERROR);

            } catch (Exception e) {

                Log.e(tag, "Exception in user login", e);
                result.setStatus(ResultStatus.ERROR);

            } finally {
                // Each fetch has its own client, which is shut down here after success or failure.
                client.getConnectionManager().shutdown();
            }

            return result;
        }

        protected void deliverResult(TaskResult result) {
            callback.onResult(result);

        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            return doFetch(params);
        }

        @Override
        protected void onPostExecute(TaskResult params) {
            deliverResult(params);
        }

    }

    public void downloadFile(String downloadUrl, String destPath, Callback<TaskResult> callback) {

        try {
            // SERIAL_EXECUTOR is shared across the process, so file downloads and image fetches
            // queue behind each other and run one at a time.
            new FileDownloadTask(downloadUrl, destPath, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "error occurred in executing async task", ex);
            new FileDownloadTask(downloadUrl, destPath, callback).execute();
        }

    }


    private class FileDownloadTask extends AsyncTask<Void, Integer, TaskResult> {

        private final String tag = FileDownloadTask.class.getName();
        private String url = null;
        private String destPath = null;
        private final Callback<TaskResult> callback;
        public FileDownloadTask(String downloadUrl, String destinationPath, Callback<TaskResult> callback) {
            this.callback = callback;
            this.url = downloadUrl;
            this.destPath = destinationPath;
        }
        protected TaskResult doDownload(Void... params) {

            TaskResult result = new TaskResult();
            // ERROR is set in advance, so every exit except reaching the end of the stream reports
            // ERROR.
            result.setStatus(ResultStatus.ERROR);
            try {
                URL url = new URL(this.url);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // The stream comes from a plain URLConnection, so no auth headers are sent;
                    // for an HTTP URL, an error status makes getInputStream throw IOException.
                    inputStream = url.openConnection().getInputStream();
                    File destFile = new File(this.destPath);
                    // Missing parent directories are created first; if mkdirs fails, the thrown
                    // FileNotFoundException is an IOException and ends as ERROR.
                    if (!destFile.getParentFile().exists()) {
                        if (!destFile.getParentFile().mkdirs()) {
                            throw new FileNotFoundException();
                        }
                    }
                    fileOutputStream = new FileOutputStream(this.destPath);
                    // Data is copied in chunks of up to 2048 bytes; read returns -1 only at the
                    // end of the stream, which is the one place SUCCESS is set.
                    byte[] buffer = new byte[2048];
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) {
                            result.setStatus(ResultStatus.SUCCESS);
                            break;
                        }
                        fileOutputStream.write(buffer, 0, count);
                    }
                } finally {
                    // The output stream is closed before the input stream; if a close throws, the
                    // outer catch replaces SUCCESS with ERROR.
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                result.setStatus(ResultStatus.ERROR);
            }
            return result;
        }

        protected void deliverResult(TaskResult result) {

            callback.onResult(result);

        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            return doDownload(params);
        }

        @Override
        protected void onPostExecute(TaskResult params) {
            // The callback runs on the main thread with the finished result.
            deliverResult(params);
        }

    }


}
