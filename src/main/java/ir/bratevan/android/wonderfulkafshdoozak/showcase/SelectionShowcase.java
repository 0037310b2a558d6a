/*
 * A gallery that can also draw a badge sprite at an offset from its origin and report taps on it.
 * bind loads the sprite from the badge tag's resource and keeps that tag for both the offsets and
 * the click callback. Layout, drawing, release and touch handling each run the parent's work
 * first, then the sprite's, but only while the inherited decorated flag is set.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.Sprite;

public class SelectionShowcase<T extends Loadable> extends ShowcaseListener {

    Sprite badgeSprite;
    ShowcaseTag itemPosition;

    /**
     * Y of a touch-down that hit the sprite, or NaN otherwise; NaN makes the slop check in
     * onTouchUp fail, so a press that began off the sprite never counts as a tap.
     */
    private float lastY;

    public SelectionShowcase(float width, float height, float itemPositionHeight, float itemHorizontalMargin,
	    float height2, float distance, AssetManager2 am, boolean vertical, boolean active, float paddingVertical, float paddingHorizontal,
	    float inertiaSpeed, boolean infinite) {
	super(width, height, itemPositionHeight, itemHorizontalMargin,
		height2, distance, am, vertical, active, paddingVertical, paddingHorizontal,
		inertiaSpeed, infinite);
    }

    private void loadSprite(ShowcaseTag account) {
	badgeSprite = new Sprite(AppSession.getInstance().dbHelper.getAsset(account.getResource().getName()));
    }

    @Override
    protected void updateLayout() {
	super.updateLayout();
	if (decorated) {
	    badgeSprite.setPosition(getX() + itemPosition.getOffsetX(), getY() + itemPosition.getOffsetY());
	}
    }

    @Override
    public void bind(ShowcaseTag account, ShowcaseTag badgeAccount) {

	// A null badge tag skips the sprite and tag, binding the gallery like its parent.
	if (badgeAccount != null) {
	    loadSprite(badgeAccount);
	    this.itemPosition = badgeAccount;
	}
	super.bind(account, badgeAccount);
    }

    @Override
    public void onLayoutChange(AssetManager2 am) throws Exception {
	super.onLayoutChange(am);
	if (decorated) {
	    badgeSprite.onLayoutChange(am);
	}
    }

    @Override
    public void drawContent(Canvas2 ga) {

	super.drawContent(ga);
	if (decorated) {
	    if (badgeSprite != null && !badgeSprite.isEmpty()) {
		badgeSprite.drawContent(ga);
	    }
	}

    }

    @Override
    public void release() {
	super.release();
	if (decorated) {
	    badgeSprite.release();
	}
    }

    @Override
    protected void onTouchDown(float x, float y) {
	super.onTouchDown(x, y);
	if (decorated) {
	    lastY = Float.NaN;
	    if (badgeSprite.contains(x, y)) {
		// Marking the touch consumed keeps a press on the badge from being treated by the parent
		// as the start of a scroll.
		touchConsumed = true;
		badgeSprite.onClick(true, x, y);
		lastY = y;
	    }
	}
    }

    @Override
    protected void onTouchUp(float x, float y) {
	super.onTouchUp(x, y);
	if (decorated) {
	    // Example: down at y 100 on the sprite and up at y 104 inside it with touchSlop 8 fires
	    // onTagClick; any release resets the sprite's pressed state either way.
	    if (badgeSprite.contains(x, y) && Math.abs(lastY - y) < touchSlop) {
		badgeSprite.onClick(false, x, y);
		if (callback != null) {
		    callback.onTagClick(getContainer(), itemPosition.getResource());
		}
	    } else {
		badgeSprite.onClick(false, x, y);
	    }
	}
    }

}
