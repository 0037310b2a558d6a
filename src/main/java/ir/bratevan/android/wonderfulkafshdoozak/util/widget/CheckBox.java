/*
 * Clickable view that draws a box image, a tick over it while checked, and a text label beside it.
 * onLayoutChange must load both bitmaps before drawContent can draw them. release recycles them,
 * and isEmpty then reports true until they are reloaded. Each click flips the checked state, and
 * setChecked sets it directly.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.widget;

import android.graphics.Bitmap;
import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;

public class CheckBox extends ClickableView implements Loadable {

    private AssetCatalog assets;
    private Bitmap checkBoxImage;
    private Bitmap tickImage;
    private boolean checked;
    private Paint paint;
    private String text;
    private float textX;
    private float textY;

    public CheckBox(AssetCatalog assets, String text, Paint paint, float x, float y) {
        super();
        this.x = x;
        this.y = y;
        this.assets = assets;
        this.paint = paint;
        this.text = text;
        // The label sits 8 scaled units left of and 20 scaled units below the box origin, fixed at
        // construction, so later changes to x and y do not move it.
        textX = this.x - Dimens.scale(8.0F);
        textY = this.y + Dimens.scale(20.0F);
    }

    public float getTextX() {
        return textX;
    }

    public float getTextY() {
        return textY;
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);

        // super.drawContent runs before the visibility check, so only this view's own drawing is
        // skipped when hidden.
        if (!visible)
            return;


        canvas.drawBitmap(checkBoxImage, x, y);

        if (checked) {
            // The tick is drawn 4 scaled units right of the box, at the same y.
            canvas.drawBitmap(tickImage, x + Dimens.scale(4.0F), y);
        }

        canvas.drawText(text, getTextX(), getTextY(), paint);

    }

    @Override
    public void onClick(boolean isLong, float x, float y) {
        super.onClick(isLong, x, y);
        // Toggles on every click, whether long or short and wherever it lands.
        checked = !checked;
    }

    @Override
    public void release() {
        if (checkBoxImage != null) {
            // Nulling after recycle makes isEmpty true and lets the next onLayoutChange reload the
            // image.
            checkBoxImage.recycle();
            checkBoxImage = null;
        }

        if (tickImage != null) {
            tickImage.recycle();
            tickImage = null;
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isEmpty() {
        return checkBoxImage == null || tickImage == null;
    }

    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {


        // The null checks make repeated layout changes load each bitmap only once; the view's
        // width and height come from the box image, not the tick.
        if (checkBoxImage == null) {
            checkBoxImage = ImageLoader.load(assets.getAsset(AssetName.CHECK_BOX.getName()), assetManager);
            width = checkBoxImage.getWidth();
            height = checkBoxImage.getHeight();
        }

        if (tickImage == null) {
            tickImage = ImageLoader.load(assets.getAsset(AssetName.TICK.getName()), assetManager);
        }

    }

    /**
     * Names looked up in the AssetCatalog passed to the constructor.
     */
    enum AssetName {
        CHECK_BOX("checkbox"),
        TICK("tick");

        private String name;

        AssetName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
