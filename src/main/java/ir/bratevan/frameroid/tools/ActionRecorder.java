package ir.bratevan.frameroid.tools;

import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as AMR audio into a stream, from {@link #start()} to {@link #stop()}.
 * A recording that fails is logged and leaves the stream with what was written.
 */
public class ActionRecorder {
    private static final String TAG = ActionRecorder.class.getName();
    private final OutputStream out;
    private MediaRecorder recorder;
    private ParcelFileDescriptor writeEnd;
    private Thread copier;
    private IOException copyError;

    public ActionRecorder(OutputStream out) {
        this.out = out;
    }

    /**
     * Starts recording.
     */
    public void start() {
        ParcelFileDescriptor[] pipe;
        try {
            pipe = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            Log.e(TAG, "Cannot start recording", e);
            return;
        }
        final ParcelFileDescriptor readEnd = pipe[0];
        writeEnd = pipe[1];
        // AMR needs no seeking, so the recorder can write into a pipe that is copied to the stream.
        copier = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(readEnd);
                byte[] buffer = new byte[4096];
                try {
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1)
                            out.write(buffer, 0, n);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    copyError = e;
                }
            }
        }, "ActionRecorder");
        copier.start();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(writeEnd.getFileDescriptor());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot start recording", e);
            recorder.release();
            recorder = null;
            finish();
        }
    }

    /**
     * Stops recording and closes the stream.
     */
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Thrown when nothing was recorded yet; the stream is closed all the same.
                Log.e(TAG, "Recording stopped without data", e);
            } finally {
                recorder.release();
                recorder = null;
            }
        }
        finish();
    }

    private void finish() {
        try {
            if (writeEnd != null) {
                writeEnd.close();
                writeEnd = null;
            }
            if (copier != null) {
                copier.join();
                copier = null;
            }
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot close recording", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (copyError != null)
            Log.e(TAG, "Recording not written completely", copyError);
    }
}
