/*
 * Downloads several images in one background task and reports a single TaskResult. downloadAll
 * walks the requests in order, asks the game's storage for each entity's path and lets
 * downloadFile copy the URL's bytes there. A failure is logged and marks the result ERROR, and the
 * loop moves on to the next request. onPostExecute then gives the result to the callback on the
 * main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ImageRequest;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Downloads a batch of plain (unauthenticated) image URLs, each to its entity's storage path.
 * SUCCESS only when every file was stored; otherwise ERROR, and the files already stored stay.
 */
public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getName();

    public void download(List<ImageRequest> requests, Callback<TaskResult> callback) {
        try {
            new DownloadTask(callback, requests).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            new DownloadTask(callback, requests).execute();
        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, TaskResult> {

        private final String tag = DownloadTask.class.getName();
        private final Callback<TaskResult> callback;
        private final List<ImageRequest> requests;

        DownloadTask(Callback<TaskResult> callback, List<ImageRequest> requests) {
            this.callback = callback;
            this.requests = requests;
        }

        protected TaskResult downloadAll(Void... params) {
            TaskResult result = new TaskResult();
            // The result starts as SUCCESS, so an empty request list reports SUCCESS; any single
            // failure turns it to ERROR for good.
            result.setStatus(ResultStatus.SUCCESS);
            for (ImageRequest request : requests) {
                try {
                    String destPath = AppSession.getInstance().game.getStorage().getPath(request.getEntity());
                    downloadFile(request.getUrl(), new File(destPath));
                } catch (Exception e) {
                    Log.e(tag, "could not download " + request.getUrl(), e);
                    result.setStatus(ResultStatus.ERROR);
                }
            }
            return result;
        }

        private void downloadFile(String url, File destFile) throws IOException {
            File parent = destFile.getParentFile();
            // Missing parent directories are made first; if mkdirs fails, the request fails before
            // any connection is opened.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // The input stream is opened before the output file, so a failed connection leaves any
            // existing file at the path untouched.
            InputStream in = new URL(url).openConnection().getInputStream();
            try {
                OutputStream out = new FileOutputStream(destFile);
                try {
                    // Bytes are copied in 2048-byte chunks until read returns -1 at the end of the
                    // stream.
                    byte[] buffer = new byte[2048];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // a partial file would count as cached later
                destFile.delete();
                throw e;
            } finally {
                // The input is closed last, after the output's own finally and any delete, on both
                // success and failure.
                in.close();
            }
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            return downloadAll(params);
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            callback.onResult(taskResult);
        }
    }
}
