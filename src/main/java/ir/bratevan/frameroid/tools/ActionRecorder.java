package ir.bratevan.frameroid.tools;

import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as AMR audio into a stream, from {@link #start()} to {@link #stop()}.
 */
public class ActionRecorder {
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
     *
     * @throws IOException if the recorder could not be started
     */
    public void start() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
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
            recorder.release();
            recorder = null;
            finish();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * Stops recording and closes the stream.
     *
     * @throws IOException if the recording could not be written completely
     */
    public void stop() throws IOException {
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
        finish();
    }

    private void finish() throws IOException {
        if (writeEnd != null) {
            writeEnd.close();
            writeEnd = null;
        }
        if (copier != null) {
            try {
                copier.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            copier = null;
        }
        out.close();
        if (copyError != null)
            throw copyError;
    }
}
