package ir.bratevan.frameroid.ui;

import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@code GifSprite} represents a graphical sprite that can load and display an animated GIF.
 * <p>
 * This class extends {@link DashedBox} for UI representation and implements {@link Loadable}
 * for managing its asset lifecycle.
 * </p>
 */
public class GifSprite extends DashedBox implements Loadable {
    /** Tag used for logging messages from this class. */
    private static final String TAG = GifSprite.class.getName();

    /** The source of the GIF to be loaded. */
    private AssetPath source;

    /** The Movie object representing the loaded GIF. */
    private Movie movie;

    /** The input stream used to load the GIF from assets. */
    private InputStream stream;

    /** The scale factor for the GIF. */
    private float scale;

    /** The start time of the GIF animation in milliseconds. */
    private long startTime;

    /**
     * Constructs a new {@code GifSprite} with the specified source.
     *
     * @param source The {@link AssetPath} of the GIF to be loaded.
     */
    public GifSprite(AssetPath source) {
        // Starts with zero size and clickable; load sets the real size.
        super(0, 0, 0, 0, false, true);
        this.source = source;
        // The default scale is one dp in pixels, so the GIF is drawn scaled to screen density.
        this.scale = Dimens.scale(1);
    }

    /**
     * Draws the next frame of the GIF animation onto the given canvas.
     *
     * @param canvas The {@link Canvas2} on which the GIF frame will be drawn.
     */
    private void drawFrame(Canvas2 canvas) {
        final long now = SystemClock.uptimeMillis();
        // Zero marks "not started", so the animation clock begins at the first drawn frame, not at
        // load.
        if (startTime == 0) {
            startTime = now;
        }
        // Elapsed time wraps into the movie's duration so the animation loops. Example: duration
        // 1000 ms and 2500 ms elapsed shows the frame at 500.
        final int duration = movie.duration();
        int relTime = duration > 0 ? (int) ((now - startTime) % duration) : 0;
        movie.setTime(relTime);
        canvas.draw(movie, x, y, scale);
    }

    /**
     * Sets the scale factor for the GIF.
     *
     * @param scale The scale factor to apply.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * This implementation does nothing.
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     */
    @Override
    public void onMove(float x, float y) {
    }

    /**
     * Loads the GIF asset and initializes the Movie object.
     *
     * @param assetManager The {@link AssetManager2} used for loading assets.
     * @throws Exception If there is an error loading the GIF.
     */
    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        // The stream stays open after decoding and is closed only by release.
        stream = assetManager.getStorage().openInput(source);
        movie = Movie.decodeStream(stream);
        // Size uses the scale in effect at load time; a later setScale does not change width or
        // height.
        width = scale * movie.width();
        height = scale * movie.height();
    }

    /**
     * Draws the GIF frame if the sprite is visible.
     *
     * @param canvas The {@link Canvas2} on which the GIF will be drawn.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        // load must have run before the sprite is visible, because drawFrame reads movie.
        if (visible) {
            drawFrame(canvas);
        }
    }

    /**
     * Called when the sprite is clicked.
     *
     * @param isTouchDown Indicates whether the touch event is a press (true) or release (false).
     * @param x The x-coordinate of the click event.
     * @param y The y-coordinate of the click event.
     */
    @Override
    public void onClick(boolean isTouchDown, float x, float y) {
        super.onClick(isTouchDown, x, y);
    }

    /**
     * Releases resources associated with the GIF.
     * Closes the input stream if there is one.
     */
    @Override
    public void release() {
        // stream is closed but not cleared, so isEmpty keeps returning false after release.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "error in loading gif stream " + e.getMessage());
        }
    }

    /**
     * Checks whether the GIF sprite is empty (no stream loaded).
     *
     * @return {@code true} if no GIF has been loaded, {@code false} otherwise.
     */
    @Override
    public boolean isEmpty() {
        return stream == null;
    }
}
