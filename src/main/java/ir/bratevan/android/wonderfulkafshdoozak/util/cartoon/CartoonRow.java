/*
 * Lays out a fixed-size row of AnimationItems side by side and forwards loading, releasing,
 * hit-testing and drawing to them. Positions come from the row's current x and y before each draw
 * and each hit test, so items follow the row as it moves without any stored layout. Snapshots are
 * loaded on a layout change only for items without one.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.cartoon;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.util.Dimens;

/**
 * A row of up to three cartoons, the item of the cartoon lists' sliders.
 */
public class CartoonRow extends UiElement implements Loadable {

    public static final float WIDTH = Dimens.scale(1000.0F);
    public static final float HEIGHT = Dimens.scale(230.0F);
    private static final float CELL_WIDTH = WIDTH / 3;
    private static final float MARGIN_TOP = Dimens.scale(15.0F);

    private final AnimationItem[] items;

    public CartoonRow(AnimationItem[] items) {
        this.items = items;
        setSize(WIDTH, HEIGHT);
    }

    /**
     * Places each item at the left of its third of the row, centred for a frame of the snapshot's
     * width.
     */
    private void layout() {
        for (int i = 0; i < items.length; i++) {
            // Example: the third item (i = 2) sits two thirds of WIDTH plus 40 scaled units from
            // the row's left, 15 scaled units below its top.
            items[i].setPosition(x + i * CELL_WIDTH + Dimens.scale(40.0F), y + MARGIN_TOP);
        }
    }

    public AnimationItem getItemAt(float px, float py) {
        layout();
        for (AnimationItem item : items) {
            if (item.contains(px, py)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onLayoutChange(AssetManager2 assets) {
        for (AnimationItem item : items) {
            if (item.isReleased()) {
                item.load(assets);
            }
        }
    }

    @Override
    public void release() {
        for (AnimationItem item : items) {
            item.release();
        }
    }

    @Override
    public boolean isEmpty() {
        // Only the first item is checked, so a row counts as loaded once item 0 has a snapshot,
        // even if the others have none.
        return items.length == 0 || items[0].isReleased();
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        layout();
        for (AnimationItem item : items) {
            item.draw(canvas);
        }
    }
}
