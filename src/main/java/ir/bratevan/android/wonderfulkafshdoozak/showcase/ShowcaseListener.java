package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.ScrollableGallery;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.util.Dimens;

/**
 * One showcase row: a horizontal gallery of cartoon cards under a title image, with a scroll bar
 * under the cards and a separator line at the bottom. A tap on the title reports the row's
 * container to the {@link ItemCallback} (the "more" list of the row). A bound tag replaces the
 * cards with a picture (a notice or a banner); subclasses may draw a second, tappable tag.
 */
public class ShowcaseListener<T extends Loadable> extends ScrollableGallery<T> {

    private static final String TAG = ShowcaseListener.class.getName();

    /**
     * Images shared by every row; loaded and recycled by the showcase screens.
     */
    public static class Images {
        public static Bitmap separator;
    }

    /** True while a second tag (the badge) is bound. */
    protected boolean decorated;
    protected ItemCallback callback;
    /** Set by a subclass when its own element took the press, so the row does not scroll. */
    protected boolean touchConsumed;
    /** Largest pointer drift that still counts as a tap. */
    protected float touchSlop = Dimens.scale(10);

    private final ShowcaseSource2 source = new ShowcaseSource2();
    private final ShowcaseItem container = new ShowcaseItem(this);
    private final ScrollBar indicator = new ScrollBar();
    private AssetPath titleImage;
    private ImageSprite titleSprite;
    private ImageSprite tagSprite;
    private ShowcaseTag tag;
    private boolean titlePressed;
    private float pressX, pressY;
    private int consumedPointer = -1;

    public ShowcaseListener(float x, float y, float width, float height, float itemWidth, float itemHeight,
                            AssetManager2 assetManager, boolean flipped, boolean isSquare, float gap,
                            float placeholderScale, float columns, boolean snapToItem) {
        super(x, y, width, height, itemWidth, itemHeight, assetManager, flipped, isSquare, gap,
                placeholderScale, columns, snapToItem);
    }

    public ShowcaseSource2 getSource() {
        return source;
    }

    public ShowcaseItem getContainer() {
        return container;
    }

    public UiElement getIndicator() {
        return indicator;
    }

    public void setItemCallback(ItemCallback callback) {
        this.callback = callback;
    }

    public AssetPath getTitleImage() {
        return titleImage;
    }

    /**
     * Takes effect at the next {@link #init(AssetManager2)}.
     */
    public void setTitleImage(AssetPath titleImage) {
        this.titleImage = titleImage;
    }

    /**
     * Loads the title image.
     */
    public void init(AssetManager2 game) throws Exception {
        if (titleSprite != null) {
            titleSprite.release();
            titleSprite = null;
        }
        if (titleImage != null) {
            titleSprite = new ImageSprite(titleImage);
            titleSprite.onLayoutChange(game);
        }
        updateLayout();
    }

    /**
     * Binds the row's tag, which is drawn in place of the cards, and the optional badge tag. A
     * null tag keeps the cards.
     */
    public void bind(ShowcaseTag tag, ShowcaseTag badge) {
        decorated = badge != null;
        if (tagSprite != null) {
            tagSprite.release();
            tagSprite = null;
        }
        this.tag = tag;
        if (tag != null) {
            for (T item : getChildren()) {
                item.release();
            }
            clear();
            tagSprite = new ImageSprite(AppSession.getInstance().dbHelper.getAsset(tag.getResource().getName()));
            try {
                // the row's own layout loads the tag and, in a subclass, its badge
                onLayoutChange(AppSession.getInstance().game);
            } catch (Exception e) {
                Log.e(TAG, "could not load the row tag " + tag.getResource().getName(), e);
            }
        }
        updateLayout();
    }

    /**
     * The cards are told which row they are in, so that a tapped card can open its row's list.
     */
    @Override
    public void insertItem(int index, T item) {
        if (item instanceof ShowcaseView) {
            ((ShowcaseView) item).setListener(this);
        }
        super.insertItem(index, item);
    }

    @Override
    public void refresh() {
        super.refresh();
        updateLayout();
    }

    /**
     * Places the title and the tag relative to the row; called after every layout.
     */
    protected void updateLayout() {
        if (titleSprite != null) {
            titleSprite.setPosition(getX() + Dimens.scale(130), getY() + Dimens.scale(15));
        }
        if (tagSprite != null && tag != null) {
            tagSprite.setPosition(getX() + tag.getOffsetX(), getY() + tag.getOffsetY());
        }
    }

    /**
     * Moves the scroll bar to show how far the row is scrolled.
     */
    public void animate() {
        int count = getChildren().size();
        float content = count * (itemWidth + gap) + gap;
        if (!horizontal || content <= width) {
            indicator.setSize(0, 0);
            return;
        }
        float barWidth = width * width / content;
        float scrolled = Math.max(0, Math.min(1, -(scrollOffset - startPadding) / (content - width)));
        indicator.setSize(barWidth, Dimens.scale(4));
        indicator.setPosition(getX() + scrolled * (width - barWidth),
                getY() + getHeight() - Dimens.scale(12));
    }

    @Override
    public boolean onTouchDown(int pointer, float px, float py) {
        if (!visible || !contains(px, py) || touching || consumedPointer >= 0) {
            return super.onTouchDown(pointer, px, py);
        }
        touchConsumed = false;
        onTouchDown(px, py);
        if (touchConsumed) {
            consumedPointer = pointer;
            return true;
        }
        return super.onTouchDown(pointer, px, py);
    }

    @Override
    public boolean onTouchUp(int pointer, float px, float py) {
        if (pointer == consumedPointer) {
            consumedPointer = -1;
            onTouchUp(px, py);
            touchConsumed = false;
            return true;
        }
        boolean followed = touching && pointer == pointerId;
        boolean handled = super.onTouchUp(pointer, px, py);
        if (followed) {
            onTouchUp(px, py);
        }
        return handled;
    }

    /**
     * A press inside the row, before the gallery follows it.
     */
    protected void onTouchDown(float x, float y) {
        titlePressed = titleSprite != null && titleSprite.contains(x, y);
        pressX = x;
        pressY = y;
    }

    /**
     * The release of a press inside the row. A tap on the title opens the row's list.
     */
    protected void onTouchUp(float x, float y) {
        if (titlePressed && titleSprite.contains(x, y)
                && Math.abs(pressX - x) < touchSlop && Math.abs(pressY - y) < touchSlop
                && callback != null && container.isEnabled()) {
            callback.onItemClick(container);
        }
        titlePressed = false;
    }

    @Override
    public void onLayoutChange(AssetManager2 am) throws Exception {
        super.onLayoutChange(am);
        if (titleSprite != null && titleSprite.isEmpty()) {
            titleSprite.onLayoutChange(am);
        }
        if (tagSprite != null && tagSprite.isEmpty()) {
            tagSprite.onLayoutChange(am);
        }
        updateLayout();
    }

    @Override
    public void release() {
        super.release();
        if (titleSprite != null) {
            titleSprite.release();
        }
        if (tagSprite != null) {
            tagSprite.release();
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (!visible) {
            return;
        }
        // A row not loaded, as one its screen released and shows again (the popular screen), loads
        // its cards, title and tag before it is drawn.
        if (!loaded) {
            try {
                onLayoutChange(AppSession.getInstance().game);
            } catch (Exception e) {
                Log.e(TAG, "could not load the row", e);
            }
        }
        super.drawContent(canvas);
        if (tagSprite != null && !tagSprite.isEmpty()) {
            tagSprite.drawContent(canvas);
        }
        if (titleSprite != null && !titleSprite.isEmpty()) {
            titleSprite.drawContent(canvas);
        }
        if (indicator.isVisible()) {
            indicator.drawContent(canvas);
        }
        if (Images.separator != null && !Images.separator.isRecycled()) {
            canvas.drawBitmap(Images.separator, getX(), getY() + getHeight() - Images.separator.getHeight());
        }
    }

    /**
     * A plain bar in the showcase header colour.
     */
    private static class ScrollBar extends UiElement {

        @Override
        public void drawContent(Canvas2 canvas) {
            if (width > 0) {
                canvas.fillRect(x, y, width, height, 0xFFBF1E2E);
            }
        }
    }
}
