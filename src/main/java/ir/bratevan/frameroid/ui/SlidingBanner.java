package ir.bratevan.frameroid.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;

/**
 * A UI component that displays a sliding banner at the top of the screen.
 * The banner slides in from the top and remains visible for a specified duration
 * before sliding back up.
 *
 * <p>This component implements {@link Loadable} to load its image.</p>
 */
public class SlidingBanner extends Widget implements Loadable {

    /** Tag for logging purposes */
    private static final String TAG = SlidingBanner.class.getName();

    /** Path to the banner image asset */
    private AssetPath source;

    /** Message visible on the banner */
    private String message;

    /** Loaded bitmap of the banner */
    private Bitmap bitmap = null;

    /** Paint object used for rendering text */
    private Paint paint;

    /** Y-coordinate when the banner is fully hidden */
    private float hiddenY;

    /** Y-coordinate when the banner is fully shown */
    private float shownY;

    /** Speed at which the banner slides */
    private float speed = Dimens.scale(3);

    /** Duration in milliseconds that the banner remains visible */
    private long displayDuration = 2000;

    /** Timestamp of the last time the banner was shown */
    private long lastShownTime;

    /** X-coordinate of the close area */
    private float left;

    /** Y-coordinate of the close area */
    private float top;

    /** Width of the close area */
    private float right;

    /** Height of the banner, used for the close area */
    private float bottom;

    /**
     * Constructs a new hidden {@code SlidingBanner} with the specified banner image and message.
     *
     * @param source  The path to the banner image.
     * @param message The text visible on the banner.
     * @param paint   The paint object used for rendering text.
     */
    public SlidingBanner(AssetPath source, String message, Paint paint) {
        this.source = source;
        this.message = message;
        this.paint = paint;
        // Starts hidden; the position stays as given until load places it.
        setVisible(false);
    }

    /** Gets the speed at which the banner slides. */
    public float getSpeed() {
        return speed;
    }

    /** Sets the speed at which the banner slides. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Does nothing for the banner.
     *
     * @param x X position.
     * @param y Y position.
     */
    @Override
    public void onMove(float x, float y) {
        // No specific action needed here.
    }

    /**
     * Sets the duration in milliseconds for which the banner remains visible.
     *
     * @param displayDuration The duration in milliseconds.
     */
    public void setDisplayDuration(long displayDuration) {
        this.displayDuration = displayDuration;
    }

    /**
     * Updates the message visible on the banner.
     *
     * @param message The new message text.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Loads the banner image and places the banner above its position.
     *
     * @param assetManager The {@link AssetManager2} used to load assets.
     * @throws Exception If an error occurs during loading.
     */
    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        if (bitmap == null) {
            bitmap = ImageLoader.load(source, assetManager);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // The hidden position is one banner height above y at load time, so the position
            // must be set before load.
            hiddenY = y - height;
            // Centres the banner across 1000 dp. Example: 1000 px available and a width of 600
            // gives (1000 - 600) / 2 = 200.
            x = (Dimens.scale(1000) - width) / 2;
            y = hiddenY;
            // When fully shown, the banner sits 7 dp above the top edge.
            shownY = Dimens.scale(-7);

            // The close area starts 527 dp right of the banner's left edge. right holds its width,
            // 70 dp, and bottom holds the banner height.
            left = x + Dimens.scale(527);
            // top is taken at the shown position.
            top = shownY;
            right = Dimens.scale(70);
            bottom = height;
        }
    }

    /**
     * Draws the banner on the screen with a sliding animation.
     *
     * @param canvas The {@link Canvas2} used for rendering.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible) {
            // The timer is reset on every step of sliding in, so displayDuration counts from when
            // the banner arrives. y may pass shownY by up to one speed step.
            if (y < shownY) {
                y += speed;
                lastShownTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastShownTime >= displayDuration) {
                // Hiding here starts the slide-out, which the else branch animates.
                setVisible(false);
            }
            canvas.drawBitmap(bitmap, x, y);
            // Text is anchored at the horizontal centre, 6/10 of the height down; a height of 100
            // gives 60.
            canvas.drawText(message, x + width / 2, y + height * 6 / 10, paint);
        } else if (y >= hiddenY) {
            y -= speed;
            canvas.drawBitmap(bitmap, x, y);
            canvas.drawText(message, x + width / 2, y + height * 6 / 10, paint);
        }
    }

    /**
     * Handles click events on the banner.
     * If the close area is clicked, the banner is hidden.
     *
     * @param isDown Indicates whether the touch event is a press or release.
     * @param x      X-coordinate of the click event.
     * @param y      Y-coordinate of the click event.
     */
    @Override
    public void onClick(boolean isDown, float x, float y) {
        super.onClick(isDown, x, y);
        if (x > left && x < left + right && y > top && y < top + bottom) {
            setVisible(false);
        }
    }

    /**
     * Releases the bitmap and hides the banner.
     */
    @Override
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            // The banner is hidden only when there was a bitmap to recycle.
            setVisible(false);
        }
        bitmap = null;
    }

    /**
     * Checks whether the banner is empty (i.e., the bitmap has not been loaded).
     *
     * @return {@code true} if the banner has no loaded content, {@code false} otherwise.
     */
    @Override
    public boolean isEmpty() {
        return bitmap == null;
    }

    /**
     * Resets the visibility timer for the banner.
     */
    public void resetTimer() {
        // Calling this while shown extends the visible period by a full displayDuration.
        lastShownTime = System.currentTimeMillis();
    }
}
