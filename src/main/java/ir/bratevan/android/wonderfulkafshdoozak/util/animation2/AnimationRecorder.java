/*
 * Records a stage animation as a series of segments and saves them under a chosen name. start
 * opens a temporary text file, writes a JPEG preview of the stage and begins the first segment.
 * Each segment gets its own stage header and its own ActionRecorder file. flushFrame appends
 * frames of elapsed time, slot ids and actor coordinates. pause closes the segment and records its
 * duration, and resume opens another. save finishes with a .kaf file made of headers plus the temp
 * body, and copies the segment files and snapshot next to it. The methods share the writer, the
 * recording flag, startTime and the segment counters, so start must come before the others.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.ImageEntity;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.basic.AndroidGame;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.tools.ActionRecorder;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.util.Dimens;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class AnimationRecorder implements Recorder {
    /**
     * First line of every saved .kaf file; CodecVersion.toString is not involved here because
     * getKey is called directly.
     */
    public static final String VERSION_HEADER =  "version:" + CodecVersion.V_2_1_0.getKey();
    public static final int SNAPSHOT_WIDTH = (int) Dimens.scale(250);
    public static final int SNAPSHOT_HEIGHT = (int) Dimens.scale(150);
    /**
     * Width and height at which each actor is loaded into the snapshot.
     */
    public static final int DUMMY_SIZE = (int) Dimens.scale(50);
    private static final String TAG = AnimationRecorder.class.getName();

    /**
     * Listener passed in by the creator of the recorder
     */
    private final ProgressIndicator listener;

    private final AndroidGame game;

    /**
     * Current stage
     */
    private final Stage stage;

    /**
     * Output stream and writer into the temp file
     */
    private OutputStreamWriter writer;

    /**
     * Segment of the animation
     */
    private ActionRecorder segment;

    /**
     * Temp file which the animation is recorded
     */
    private AssetPath tempAnimationFile;

    /**
     * Animation first frame image
     */
    private AssetPath snapshotFile;

    /**
     * Whether the recorder is recording or not
     */
    private boolean recording = false;

    /**
     * Animation segment times
     */
    private List<Long> segmentTimes;

    /**
     * Time that the last start of the recording had happened
     */
    private long startTime = 0;

    /**
     * Total duration of all recorded segments
     */
    private long totalTime = 0;

    /**
     * Total number of segments
     */
    private int segmentCount = 0;

    /**
     * Text of the last frame written, used to skip unchanged frames; every built frame ends with a
     * newline, so the "EMPTY" sentinel never matches and the first flush always writes.
     */
    private StringBuffer lastFrame = new StringBuffer("EMPTY");

    /**
     * Set once start has succeeded; release checks it before pausing and closing the writer.
     */
    private boolean started = false;

    /**
     * Records the animation
     *
     * @param listener  event listener
     */
    public AnimationRecorder(AppSession appSession, ProgressIndicator listener) {

        this.game = appSession.game;
        this.stage = appSession.syncer;
        this.segmentTimes = new ArrayList<Long>();
        this.listener = listener;
    }

    /**
     * @return file of the recorded data
     */
    private CacheFile segmentFile(int i) {
        //--- first we write all actions onto a file
        String path = "/animations/temp/tempAnimation" + "__" + i + ".amrr";
        // One file per segment index, e.g. index 2 gives "/animations/temp/tempAnimation__2.amrr";
        // exportFrames later rebuilds the same paths to copy them.
        return new CacheFile(path, StorageType.EXT_FILE, true);
    }

    /**
     * Appends all ten slot ids joined by "@" plus a newline, e.g. 3, 0, 5, ... gives
     * "3@0@5@...\n"; the array length is fixed, so the count never changes.
     */
    private void writeSlotIds(StringBuffer actorsBody) {
        boolean first = true;
        for (int i : stage.slotIds) {
            if (first) first = false;
            else actorsBody.append("@");
            actorsBody.append(i);
        }
        actorsBody.append('\n');
    }

    /**
     * The temp file is read here, so its writer must already be closed, as save does. The temp
     * file is deleted only if every step before the delete succeeds.
     */
    private void writeAnimationFile(String name) {
        CacheFile outFile = //
                new CacheFile("/animations/" + name + ".kaf", StorageType.EXT_FILE, true);

        OutputStream os = null;
        InputStream tempIs = null;
        try {
            os = game.getStorage().openOutput(outFile);
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(VERSION_HEADER + "\n");
            osw.write("total:" + totalTime + "\n");
            StringBuilder tbody = new StringBuilder("times:");
            boolean first = true;

            // Segment durations joined by "@", e.g. two segments of 1200 and 3400 ms give
            // "times:1200@3400".
            for (Long t : segmentTimes) {
                if (first) first = false;
                else tbody.append("@");
                tbody.append(t);
            }

            osw.write(tbody.append("\n").toString());
            osw.write("--END-HEADERS--");
            osw.write("\n");

            FileIO storage = game.getStorage();
            tempIs = storage.openInput(tempAnimationFile);

            Scanner scanner = new Scanner(tempIs);

            // Copies the body line by line, so the last line always ends with a newline even if
            // the temp file did not.
            while (scanner.hasNextLine())
                osw.write(scanner.nextLine() + "\n");

            osw.close();
            os.close();

            scanner.close();
            tempIs.close();
            storage.delete(tempAnimationFile);
        } catch (Exception e) {
            Log.e(TAG, "Could not finish animation file", e);
        } finally {
            // Closes the streams again in case an exception skipped the closes above; errors from
            // this second close are ignored.
            try {
                if (tempIs != null) tempIs.close();
            } catch (IOException ignored) {
            }
            try {
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies segment files 0 to segmentCount-1 and the snapshot to paths that carry the recording
     * name, e.g. "name__0.amrr" and "name.jpgg".
     */
    private void exportFrames(String name) {
        for (int i = 0; i < segmentCount; i++) {
            CacheFile in = segmentFile(i);
            String path =
                    "/animations/" + name + "__" + i + ".amrr";
            CacheFile out = new CacheFile(path, StorageType.EXT_FILE, true);
            game.getStorage().copy(in, out);
        }

        CacheFile snapshotOutFile =
                new CacheFile("/animations/" + name + ".jpgg", StorageType.EXT_FILE,
                        true
                );

        game.getStorage().copy(snapshotFile, snapshotOutFile);
    }

    /**
     * Take the snapshot of the first frame of the animation to save as preview icon
     */
    private void takeSnapshot() {
        Log.i(TAG, "taking snapshot");
        snapshotFile =
                new CacheFile("/animations/temp/tempAnimation" + ".jpgg",
                        StorageType.EXT_FILE, true
                );
        try {
            ImageEntity backgroundEntity = stage.background;
            Bitmap thumbBitmap = Bitmap.createBitmap(SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbBitmap);

            //--- draw the background
            if (backgroundEntity == null) canvas.drawRGB(0, 0, 0);
            else {
                Bitmap bgBitmap = ImageLoader.load(backgroundEntity, game, SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT);
                canvas.drawBitmap(bgBitmap, 0, 0, null);
                bgBitmap.recycle();
            }

            //--- get the characters bitmap and write them into the canvas
            for (DummyActor actor : stage.characters) {
                if (actor == null) continue;
                Bitmap actorBitmap = ImageLoader.load(actor.getActor(), game, DUMMY_SIZE, DUMMY_SIZE);
                // Stage coordinates are quartered and then scaled, e.g. a stage x of 400 becomes
                // 100 and is drawn at Dimens.scale(100).
                float snapshotX = stage.toStageX(actor.getX()) / 4;
                float snapshotY = stage.toStageY(actor.getY()) / 4;
                canvas.drawBitmap(actorBitmap, Dimens.scale(snapshotX), Dimens.scale(snapshotY), null);
                actorBitmap.recycle();
            }

            //--- now save the bitmap to a file
            //--- finally we write the snapshot's files
            OutputStream out = game.getStorage().openOutput(snapshotFile);
            // Written as JPEG at quality 60 into the fixed temp path that exportFrames copies
            // from.
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
            thumbBitmap.recycle();
            System.gc();
        } catch (IOException e) {
            Log.e(TAG, "Error on creating snapshot from animation's first frame", e);
        }
    }

    /**
     * Starts recording a new segment
     */
    private synchronized void startSegment() {
        // segmentCount is used as the index and then incremented even if opening fails, so
        // exportFrames still expects a file for that index.
        CacheFile recFile = segmentFile(segmentCount);
        try {
            segment = new ActionRecorder(game.getStorage().openOutput(recFile));
            segment.start();
        } catch (IOException e) {
            Log.e(TAG, "Cannot open segment file", e);
        }
        segmentCount++;
    }

    /**
     * Append stage information onto the animation temp file
     */
    private void writeStageHeader() {
        try {
            ImageEntity backgroundEntity = stage.background;

            // CHARS_NUM is the array length, always ten. A null slot is written as "--DUMMY--" so
            // the slot positions keep their order.
            writer.write("--STAGE--\n");
            if (backgroundEntity != null) {
                writer.write("BACKGROUND:" + backgroundEntity.getName() + "\n");
            }

            StringBuilder chars = new StringBuilder();

            int charNum = stage.characters.length;
            for (DummyActor charEntity : stage.characters) {
                if (charEntity == null) {
                    chars.append("--DUMMY--").append("\n");
                    continue;
                }

                chars.append(charEntity.getActor().getName());
                chars.append("\n");
            }

            writer.write("CHARS_NUM:" + charNum);
            writer.write("\n");
            writer.write(chars.toString());
            writer.write("--ANIMATION--\n");
        } catch (IOException e) {
            Log.e(TAG, "Exception occurred in appending stage director", e);
        }
    }

    /**
     * Save the stopped recording
     *
     * @param name name of the recording file
     */
    @Override public synchronized void save(String name) {

        // Ends the current segment; if not recording it does nothing and save continues.
        pause();
        try {
            // Closing first flushes the temp body so writeAnimationFile can read all of it.
            writer.close();
            writeAnimationFile(name);
            exportFrames(name);
        } catch (IOException e) {
            Log.e(TAG, "Could not finish animation recording", e);
        }
        writer = null;
    }

    @Override public synchronized void flushFrame(boolean force) {
        if (!recording) {
            return;
        }

        long now = System.currentTimeMillis();
        // Delta is measured from the segment start, not from the previous frame, so each frame
        // holds its offset within the segment.
        long delta = (now - startTime);

        // Calls within 10 ms of the segment start are dropped even when force is true.
        if (delta < 10) return;

        try {

            StringBuilder out;
            StringBuffer frame;
            out = new StringBuilder();

            frame = new StringBuffer();
            out.append(delta);
            out.append("\n");

            writeSlotIds(frame);

            for (DummyActor actor : stage.characters) {
                if (actor != null) {

                    // Null and invisible actors add no line, so the number of coordinate lines per
                    // frame varies.
                    if (!actor.isVisible()) continue;
                    //--- append coordinates of the character
                    frame.append(stage.toStageX(actor.getX()));
                    frame.append("@");
                    frame.append(stage.toStageY(actor.getY()));
                    frame.append("\n");
                }
            }

            // The delta line is not part of the comparison, so a frame whose positions have not
            // changed is skipped unless forced.
            if (force || !lastFrame.toString().equals(frame.toString())) {
                writer.write(out.toString());
                writer.write(frame.toString());
                lastFrame = frame;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException in flushing frame", e);
        }
    }

    /**
     * @return : false if recording process has already been started or could not be started
     * true if process has been started
     */
    @Override public synchronized boolean start() {
        if (recording) {
            return false;
        }

        //--- create the temporary file
        tempAnimationFile =
                new CacheFile("/animations/temp/tempAnimation" + ".kaf",
                        StorageType.EXT_FILE, true
                );

        OutputStream os = null;
        try {
            os = game.getStorage().openOutput(tempAnimationFile);
            writer = new OutputStreamWriter(os);
            // The snapshot is taken once, before the first segment, from the stage as it is at
            // that moment.
            takeSnapshot();
            started = true;
            beginRecording();
        } catch (Exception e) {
            Log.e(TAG, "Could not start recorder", e);
            return false;
        }

        return true;
    }

    /**
     * Pause the recorder
     */
    @Override public synchronized boolean pause() {
        if (!recording) {
            return false;
        }

        // -- dispose the director and write it into the file
        flushFrame(true);

        long now = System.currentTimeMillis();
        long delay = now - startTime;

        // A segment shorter than a second is stretched, e.g. a pause at 300 ms sleeps 1000 ms and
        // then writes another frame at about 1300 ms.
        if (delay < 1000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "animation record pause interrupted", e);
            }

            flushFrame(true);
        }

        recording = false;
        segment.stop();

        now = System.currentTimeMillis();
        // The duration is taken before the next one-second sleep, so that sleep is not counted in
        // totalTime.
        long segmentDelay = now - startTime;

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {

        }

        totalTime += segmentDelay;
        segmentTimes.add(segmentDelay);
        segment = null;

        try {
            // Marks the end of this segment in the temp body; the next resume writes a new stage
            // header after it.
            writer.write("--END-OF-ANIMATION-SEGMENT--");
            writer.write("\n");
        } catch (Exception e) {
            Log.e(TAG, "Could not write into the stream", e);
        }

        return true;
    }

    /**
     * Resume the recorder
     *
     * @return resume state, true if process resumed false not resumed
     */
    @Override public synchronized boolean resume() {
        if (recording) {
            return false;
        }

        // Each resumed segment starts with a fresh stage header, so later segments record
        // background and character changes.
        beginRecording();

        return true;
    }

    @Override public long getTotalTime() {
        return totalTime;
    }

    /**
     * Not synchronized; if start ever succeeded it pauses any open segment and closes the writer,
     * logging errors instead of throwing.
     */
    @Override public void release() {
        if (started) {
            pause();

            try {
                writer.close();
            } catch (Exception e) {
                Log.e(TAG, "Could not terminate AnimationRecorder", e);
            }
            writer = null;
        }
    }

    /**
     * startTime is set after the 500 ms sleep so the sleep is not counted. recording becomes true
     * only after the segment is open, so flushFrame ignores calls until then.
     */
    protected synchronized void beginRecording() {
        //-- stagedirector initialization
        writeStageHeader();
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while sleeping", e);
        }

        startTime = System.currentTimeMillis();
        startSegment();
        recording = true;
    }
}
