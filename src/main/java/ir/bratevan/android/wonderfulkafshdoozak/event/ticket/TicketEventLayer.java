/*
 * Draws one event entry on the ticket screen: a background image, a looping shared animation, send
 * and info buttons, an optional badge, and two optional direct buttons with an overlay.
 * onLayoutChange loads the layer's images once and release frees them; the initialized flag
 * decides whether either does any work and what isEmpty reports. Each drawContent call recomputes
 * child positions from the layer's x and y, so moving the layer moves its buttons. Touch handling
 * is split: onMove picks the button under the finger and records it, and the next onClick is
 * forwarded only to that button.
 */
package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.ImageButton;

public class TicketEventLayer extends ImageSprite {

    private static final String TAG = TicketEventLayer.class.getName();
    private boolean initialized;
    /**
     * Button picked by the last onMove; touchPending tells onClick whether a forward is still
     * owed.
     */
    private Loadable touchedButton;
    private boolean touchPending;
    /**
     * Chooses the event image over the background at load time and suppresses the animation.
     */
    private boolean eventMode;
    private boolean showBadge;
    private Event animation;
    /**
     * Zero means the animation has not started; the first draw sets it.
     */
    private long startTime;
    private ImageButton sendButton;
    private ImageSprite infoButton;
    private Loadable directPackButton;
    private Loadable directLinkButton;
    private AssetPath event;
    private static final float halfDp = Dimens.scale(.5f);

    /**
     * Shared animation and images drawn by every event layer.
     */
    public static class Assets {
        /**
         * Static and shared, so every layer advances and draws the same Movie; drawAnimation reads
         * it without a null check, so it must be assigned before the first visible draw.
         */
        public static Movie movie;
        public static Bitmap badge;
        public static Bitmap overlay;
    }

    public TicketEventLayer(AssetPath background, AssetPath share, AssetPath info, Event animation) {
        super(background);
        this.animation = animation;
        clickable = false;
        sendButton = new ImageButton(share);
        infoButton = new ImageButton(info);
    }

    private void drawAnimation(Canvas2 canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = Assets.movie.duration();
        // Wraps elapsed time into the loop. For example, 2350 ms elapsed with a 1000 ms movie
        // gives 350. A zero duration stays at 0.
        int relTime = duration > 0 ? (int) ((now - startTime) % duration) : 0;

        // Set before the visibility check, so the shared Movie's time is updated even when this
        // layer does not draw it.
        Assets.movie.setTime(relTime);

        if (visible && !eventMode) {
            canvas.draw(Assets.movie, x + Dimens.scale(389), y + Dimens.scale(127), halfDp);
        }
    }

    /**
     * Runs on every draw so the buttons follow the layer's current x and y.
     */
    private void layoutItems() {

        sendButton.setPosition(x + Dimens.scale(40), y + Dimens.scale(242));
        // The info button shares the send button's position; only the send button takes part in
        // hit testing.
        infoButton.setPosition(x + Dimens.scale(40), y + Dimens.scale(242));
        if (directLinkButton != null) {
            directLinkButton.setPosition(x + Dimens.scale(668), y + Dimens.scale(247));
        }
        if (directPackButton != null) {
            directPackButton.setPosition(x + Dimens.scale(768), y + Dimens.scale(247));
        }
    }

    public ImageButton getSendButton() {
        return sendButton;
    }

    @Override
    public void onMove(float x, float y) {
        super.onMove(x, y);
        touchedButton = findButtonAt(x, y);
        // Re-evaluated on every move, so a finger that slides off all buttons cancels the pending
        // forward.
        touchPending = touchedButton != null;
        if (touchedButton != null) {
            touchedButton.onMove(x, y);
        }
    }

    @Override
    public void onLayoutChange(AssetManager2 assets) throws Exception {
        if (!initialized) {
            //do all load io stuff here
            bitmap = ImageLoader.load((eventMode ? event : source), assets);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            sendButton.onLayoutChange(assets);
            infoButton.onLayoutChange(assets);
            if (directPackButton != null) {
                directPackButton.onLayoutChange(assets);
            }
            if (directLinkButton != null) {
                directLinkButton.onLayoutChange(assets);
            }
            initialized = true;
        }
    }

    public void initItem(AssetManager2 assets, Loadable item) {
        try {
            item.onLayoutChange(assets);
        } catch (Exception e) {
            // The failure is logged and swallowed, so the caller is not told that the item did not
            // load.
            Log.e(TAG, "exception in initializing event item image");
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        if (visible) {
            drawAnimation(canvas);
            layoutItems();
            sendButton.drawContent(canvas);
            infoButton.drawContent(canvas);
            // Drawn 30 scaled units above the layer's top edge, so it overhangs the background.
            if (showBadge)
            if (Assets.badge != null) {
                canvas.drawBitmap(Assets.badge, x + Dimens.scale(825), y - Dimens.scale(30));
            }

            // Hidden or unloaded direct buttons are skipped rather than drawn.
            if (directLinkButton != null && directLinkButton.isVisible() && !directLinkButton.isEmpty()) {
                directLinkButton.drawContent(canvas);
            }
            if (directPackButton != null && directPackButton.isVisible() && !directPackButton.isEmpty()) {
                directPackButton.drawContent(canvas);
                // The overlay goes on top of the pack button, and only while its bitmap has not
                // been recycled.
                if (Assets.overlay != null && !Assets.overlay.isRecycled()) {
                    canvas.drawBitmap(Assets.overlay, x + Dimens.scale(771), y + Dimens.scale(325));
                }
            }
        }
    }

    public void setEvent(AssetPath event) {
        this.event = event;
    }

    public void recycleItem(Loadable button) {
        // Null or unloaded items are left alone.
        if (button != null && !button.isEmpty()) {
            button.release();
        }
    }

    public void setEventMode(boolean eventMode) {
        this.eventMode = eventMode;
    }

    @Override
    public void onClick(boolean inside, float x, float y) {
        super.onClick(inside, x, y);
        // forward the click to the button that received the last move
        if (touchPending && touchedButton.isVisible()) {
            touchedButton.onClick(touchedButton.contains(x, y), x, y);
            touchPending = false;
        }
    }

    public Loadable findButtonAt(float x, float y) {
        // Priority is send, then direct link, then direct pack; the first visible button
        // containing the point wins.
        return sendButton.contains(x, y) && sendButton.isVisible() ? sendButton :
                (directLinkButton != null && directLinkButton.contains(x, y) && directLinkButton.isVisible()) ? directLinkButton :
                        (directPackButton != null && directPackButton.contains(x, y) && directPackButton.isVisible()) ? directPackButton : null;
    }

    @Override
    public void release() {
        // Guarded, so a second release or a release before loading does nothing; clearing
        // initialized lets the next onLayoutChange reload.
        if (initialized) {
            bitmap.recycle();
            sendButton.release();
            infoButton.release();
            if (directPackButton != null) {
                directPackButton.release();
            }
            if (directLinkButton != null) {
                directLinkButton.release();
            }
            initialized = false;
        }
    }

    public void setDirectPackButton(Loadable directPackButton) {
        this.directPackButton = directPackButton;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public enum HitResult {
        SEND, DIRECT_LINK, DIRECT_PACK, NONE
    }

    /**
     * Same checks and order as findButtonAt, reported as an enum so callers need not compare
     * button instances.
     */
    public HitResult hitTest(float x, float y) {
        return sendButton.contains(x, y) && sendButton.isVisible() ? HitResult.SEND :
                (directLinkButton != null && directLinkButton.contains(x, y) && directLinkButton.isVisible()) ? HitResult.DIRECT_LINK :
                        (directPackButton != null && directPackButton.contains(x, y) && directPackButton.isVisible()) ?
                                HitResult.DIRECT_PACK : HitResult.NONE;
    }

    public void setDirectLinkButton(Loadable directLinkButton) {
        this.directLinkButton = directLinkButton;
    }

    @Override
    public boolean isEmpty() {
        return !initialized;
    }

    public Event getAnimation() {
        return animation;
    }

    public Loadable getDirectPackButton() {
        return directPackButton;
    }

    public Loadable getDirectLinkButton() {
        return directLinkButton;
    }

    public ImageSprite getInfoButton() {
        return infoButton;
    }
}
