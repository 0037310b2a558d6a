/*
 * Draws the default card with the loading icon centred over it, for a reward slot whose image is
 * still being fetched. The icon bitmap is loaded on the first layout change and freed on release.
 */
package ir.bratevan.android.wonderfulkafshdoozak.redeem;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.ImageSprite;

/**
 * Stands in a reward slot while its image is fetched: the default card with the loading icon in
 * its middle.
 */
class Placeholder extends ImageSprite {

    private final AssetPath loadingIcon;
    private Bitmap iconBitmap;

    Placeholder(AssetPath defaultCard, AssetPath loadingIcon) {
        super(defaultCard);
        this.loadingIcon = loadingIcon;
    }

    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        super.onLayoutChange(assetManager);
        // Loaded once and reused on later layout changes. Release sets it back to null, so the
        // next layout change loads it again.
        if (iconBitmap == null) {
            iconBitmap = ImageLoader.load(loadingIcon, assetManager);
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        if (visible && iconBitmap != null) {
            // Centres the icon on the card: a 200-pixel card and a 40-pixel icon put the icon 80
            // pixels in from x.
            canvas.drawBitmap(iconBitmap, x + (width - iconBitmap.getWidth()) / 2,
                    y + (height - iconBitmap.getHeight()) / 2);
        }
    }

    @Override
    public void release() {
        super.release();
        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }
}
