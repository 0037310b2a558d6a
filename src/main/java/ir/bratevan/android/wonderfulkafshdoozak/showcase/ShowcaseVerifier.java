package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;

import java.io.IOException;

/**
 * The "not verified" badge on the owner's own cartoon card. While the cartoon is unverified
 * (UNVERIFY) the badge is drawn over the card's corner and can be tapped (it leads to the guide) or
 * dragged along the card. A disabled verifier reports NONE, so the card behaves as a plain one.
 */
public class ShowcaseVerifier {

    private static final String TAG = ShowcaseVerifier.class.getName();

    public enum VerifierState {
        NONE, UNVERIFY, VERIFIED
    }

    /** Shared by every card; loaded on first use. */
    private static Bitmap badge;

    private final float margin;
    private final float cardWidth;
    private final float cardHeight;
    private VerifierState state = VerifierState.NONE;
    private boolean enabled = true;
    private boolean pressed;
    private float cardX, cardY;
    private float offsetX, offsetY;

    public ShowcaseVerifier(boolean small) {
        // Same card sizes as ShowcaseView: 224x134 dp when small, 280x168 dp otherwise.
        cardWidth = small ? Dimens.scale(224) : Dimens.scale(280);
        cardHeight = small ? Dimens.scale(134) : Dimens.scale(168);
        margin = small ? Dimens.scale(8) : Dimens.scale(10);
        offsetX = margin;
        offsetY = margin;
    }

    private Bitmap getBadge() {
        if (badge == null || badge.isRecycled()) {
            try {
                badge = ImageLoader.load(
                        AppSession.getInstance().dbHelper.getAsset("showcase_badge_user_unverify"),
                        AppSession.getInstance().game);
            } catch (IOException e) {
                Log.e(TAG, "could not load the unverified badge", e);
            }
        }
        return badge;
    }

    /**
     * null: no verification state; false: unverified, the badge shows; true: verified.
     */
    public void setVerified(Boolean verified) {
        if (verified == null) {
            state = VerifierState.NONE;
        } else if (!verified) {
            state = VerifierState.UNVERIFY;
        } else {
            state = VerifierState.VERIFIED;
        }
        pressed = false;
    }

    public VerifierState getState() {
        return enabled ? state : VerifierState.NONE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The card's top-left corner; the badge keeps its place relative to it.
     */
    public void setPosition(float x, float y) {
        cardX = x;
        cardY = y;
    }

    public float getLeft() {
        return cardX + offsetX;
    }

    public float getTop() {
        return cardY + offsetY;
    }

    public float getWidth() {
        Bitmap b = getBadge();
        return b == null ? 0 : b.getWidth();
    }

    public float getHeight() {
        Bitmap b = getBadge();
        return b == null ? 0 : b.getHeight();
    }

    /**
     * A touch went up or down; hit tells whether it was on the badge, which then shows pressed.
     */
    public void click(boolean hit, float x, float y) {
        pressed = hit && getState() == VerifierState.UNVERIFY;
    }

    /**
     * Drags the badge so that its centre follows the pointer, kept inside the card.
     */
    public void move(float x, float y) {
        float maxX = cardWidth - getWidth() - margin;
        float maxY = cardHeight - getHeight() - margin;
        offsetX = Math.max(margin, Math.min(maxX, x - cardX - getWidth() / 2));
        offsetY = Math.max(margin, Math.min(maxY, y - cardY - getHeight() / 2));
    }

    public void draw(Canvas2 canvas) {
        if (getState() != VerifierState.UNVERIFY) {
            return;
        }
        Bitmap b = getBadge();
        if (b != null) {
            // A pressed badge is drawn one unit lower, like a pushed button.
            float shift = pressed ? Dimens.scale(1) : 0;
            canvas.drawBitmap(b, getLeft(), getTop() + shift);
        }
    }
}
