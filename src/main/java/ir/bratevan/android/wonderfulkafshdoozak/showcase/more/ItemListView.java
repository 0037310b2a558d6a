/*
 * Holds a horizontal row of showcase items inside a fixed-size clickable area, drawing them side
 * by side and routing pointer input to whichever item lies under the pointer. Item positions are
 * assigned during drawContent, so hit tests in onMove use the positions from the most recent draw.
 * onClick reuses the item found by the last onMove rather than testing again. The active flag,
 * which isEmpty reports, is cleared by onLayoutChange and set again by release.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.more;

import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseView;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;

import java.util.List;

public class ItemListView extends ClickableView implements Loadable {
    private List<ShowcaseView> items;
    private static final int TOP_OFFSET = (int) Dimens.scale(55);
    private static final int ITEM_SPACING = (int) Dimens.scale(20);
    public static final int LIST_WIDTH = (int) Dimens.scale(1000);
    public static final int LIST_HEIGHT = (int) Dimens.scale(242);
    private ShowcaseView hoveredItem;
    private boolean active = true;

    public ItemListView(List<ShowcaseView> items) {
        this.items = items;
        width = LIST_WIDTH;
        height = LIST_HEIGHT;
    }

    public List<ShowcaseView> getItems() {
        return items;
    }
    @Override
    public void onMove(float x, float y) {
        // Recomputed on every move, so it becomes null when the pointer is over no item, and a
        // following onClick then does nothing.
        hoveredItem = findItemAt(x, y);
        if (hoveredItem != null) {
            hoveredItem.onMove(x, y);
        }
    }

    @Override
    public void onClick(boolean over, float x, float y) {
        if (hoveredItem != null) {
            hoveredItem.onClick(over, x, y);
        }
    }

    @Override
    public void onLayoutChange(AssetManager2 assets) throws Exception {
        for (ShowcaseView item : items) {

            if (item != null) {
                item.onLayoutChange(assets);

            }
        }
        active = false;
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        // lay the items out in a single row
        for (int i = 0; i < items.size(); i++) {
            ShowcaseView item = items.get(i);
            if (item != null) {
                // Each slot advances by the item's own width plus the spacing; e.g. with offset
                // 55, spacing 20 and item width 200, index 2 is placed at x + 55 + 2 * 220 = x +
                // 495.
                item.setPosition(x + TOP_OFFSET + i * (item.getWidth() + ITEM_SPACING), y);
                item.drawContent(canvas);
            }
        }
    }

    @Override
    public void release() {
        for (ShowcaseView item : items) {
            if (item != null) {
                item.release();
            }
        }
        active = true;
    }

    public ShowcaseView findItemAt(float x, float y) {
        for (ShowcaseView item : items) {
            // Null entries are skipped and the first item in list order that contains the point
            // wins.
            if (item != null && item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        // True before onLayoutChange has run, and true again after release.
        return active;
    }
}
