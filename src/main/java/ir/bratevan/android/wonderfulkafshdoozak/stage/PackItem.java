/*
 * A selectable pack icon that draws either a normal or a selected bitmap. Both icons are loaded at
 * 60 scaled units square on the first layout change and recycled by release. needsLoad tracks
 * which of these states they are in and also serves as isEmpty. A selected item first draws the
 * holder's image, offset by -18 and -12 scaled units, and then its selected icon on top.
 */
package ir.bratevan.android.wonderfulkafshdoozak.stage;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;

class PackItem extends ClickableView implements Loadable {
    private static final String TAG = PackItem.class.getName();
    private final Pack pack;
    private Bitmap normalBitmap;
    private boolean needsLoad = true;
    /**
     * Read on every selected draw rather than copied, so its image may be set or swapped after
     * construction.
     */
    private final BitmapHolder holder;
    private boolean selected = false;
    private Bitmap selectedBitmap;
    private static final float bitmapOffsetX;
    private static final float bitmapOffsetY;
    private static final int itemSize;

    static {
        bitmapOffsetX = (float) Dimens.scale((float) (-18));
        itemSize = (int) Dimens.scale((float) 60);
        bitmapOffsetY = (float) Dimens.scale((float) (-12));
    }

    public PackItem(Pack pack, BitmapHolder holder) {
        this.pack = pack;
        this.holder = holder;
    }

    public Pack getPack() {
        return this.pack;
    }

    @Override
    public void onMove(float screenX, float screenY) {
    }

    @Override
    public void onLayoutChange(AssetManager2 assets) throws Exception {
        try {
            // needsLoad is cleared only after both loads succeed; if either fails, the error is
            // logged and the next layout change loads both again.
            if (this.needsLoad) {
                this.normalBitmap = ImageLoader.load(pack.getNormalIcon(), assets, itemSize, itemSize);
                this.selectedBitmap = ImageLoader.load(pack.getSelectedIcon(), assets, itemSize, itemSize);
                needsLoad = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not initialize pack items", e);
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        // The holder image is drawn first so the selected icon sits on top of it.
        if (selected) {
            canvas.drawBitmap(this.holder.image, this.x + bitmapOffsetX, this.y + bitmapOffsetY);
            canvas.drawBitmap(this.selectedBitmap, this.x, this.y);
        } else {
            canvas.drawBitmap(normalBitmap, this.x, this.y);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onClick(boolean success, float offsetX, float offsetY) {
        super.onClick(success, offsetX, offsetY);
    }

    /**
     * Recycles only loaded bitmaps. Resetting needsLoad makes isEmpty report true and the next
     * layout change reload them.
     */
    @Override
    public void release() {
        if (!this.needsLoad) {
            this.normalBitmap.recycle();
            this.selectedBitmap.recycle();
            needsLoad = true;
        }
    }

    @Override
    public boolean isEmpty() {
        return needsLoad;
    }
}
