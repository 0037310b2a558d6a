package ir.bratevan.android.wonderfulkafshdoozak.util.cartoon;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.AnimationRecorder;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;

import java.io.IOException;

/**
 * One cartoon of a list: its snapshot in the shared frame, its name below, and, while selected,
 * the edit, delete and export icons on the frame.
 */
public class AnimationItem {

    private static final String TAG = AnimationItem.class.getName();

    /**
     * What a touch on a selected item hits.
     */
    public enum Action {
        EDIT, DELETE, EXPORT, NONE
    }

    /**
     * Bitmaps shared by all items of a list; the owning screen loads and recycles them.
     */
    public static class CommonImages {
        public Bitmap bitmap;
        public Bitmap editCartoon;
        public Bitmap deleteCartoon;
        public Bitmap exportIcon;
    }

    private final CommonImages images;
    private final Paint namePaint;
    private Account account;
    private Bitmap snapshot;
    private boolean selected;
    private float x;
    private float y;

    public AnimationItem(Account account, CommonImages images) {
        this.account = account;
        this.images = images;
        namePaint = new Paint(AppSession.getInstance().paints.getPaint());
        namePaint.setTextAlign(Paint.Align.CENTER);
        namePaint.setTextSize(Dimens.scale(22.0F));
    }

    public Account getAnimation() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Loads the cartoon's snapshot. Without one (a missing .jpgg) the frame is drawn empty.
     */
    public void load(AssetManager2 assets) {
        try {
            snapshot = ImageLoader.load(account.getImagePath(), assets,
                    AnimationRecorder.SNAPSHOT_WIDTH, AnimationRecorder.SNAPSHOT_HEIGHT);
        } catch (IOException e) {
            Log.e(TAG, "no snapshot for " + account.getName(), e);
        }
    }

    public void release() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    public boolean isReleased() {
        return snapshot == null;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private float frameWidth() {
        return images.bitmap != null ? images.bitmap.getWidth() : AnimationRecorder.SNAPSHOT_WIDTH;
    }

    private float frameHeight() {
        return images.bitmap != null ? images.bitmap.getHeight() : AnimationRecorder.SNAPSHOT_HEIGHT;
    }

    /**
     * The frame's area plus the line of the name below it.
     */
    boolean contains(float px, float py) {
        return px >= x && px < x + frameWidth() && py >= y && py < y + frameHeight() + Dimens.scale(35.0F);
    }

    public void draw(Canvas2 canvas) {
        float w = frameWidth();
        float h = frameHeight();
        if (snapshot != null) {
            canvas.drawBitmap(snapshot, x + (w - snapshot.getWidth()) / 2, y + (h - snapshot.getHeight()) / 2);
        }
        if (images.bitmap != null) {
            canvas.drawBitmap(images.bitmap, x, y);
        }
        canvas.drawText(account.getName(), x + w / 2, y + h + Dimens.scale(28.0F), namePaint);
        if (selected) {
            if (images.editCartoon != null) {
                canvas.drawBitmap(images.editCartoon, x, y);
            }
            if (images.deleteCartoon != null) {
                canvas.drawBitmap(images.deleteCartoon, x + w - images.deleteCartoon.getWidth(), y);
            }
            if (images.exportIcon != null) {
                canvas.drawBitmap(images.exportIcon, x + w - images.exportIcon.getWidth(), y + h - images.exportIcon.getHeight());
            }
        }
    }

    /**
     * The icon under (px, py): edit at the frame's top left, delete at its top right, export at
     * its bottom right; NONE elsewhere.
     */
    public Action getTouchedAction(float px, float py) {
        float w = frameWidth();
        float h = frameHeight();
        if (hits(images.editCartoon, x, y, px, py)) {
            return Action.EDIT;
        }
        if (images.deleteCartoon != null && hits(images.deleteCartoon, x + w - images.deleteCartoon.getWidth(), y, px, py)) {
            return Action.DELETE;
        }
        if (images.exportIcon != null && hits(images.exportIcon, x + w - images.exportIcon.getWidth(),
                y + h - images.exportIcon.getHeight(), px, py)) {
            return Action.EXPORT;
        }
        return Action.NONE;
    }

    private static boolean hits(Bitmap icon, float left, float top, float px, float py) {
        return icon != null && px >= left && px < left + icon.getWidth() && py >= top && py < top + icon.getHeight();
    }
}
