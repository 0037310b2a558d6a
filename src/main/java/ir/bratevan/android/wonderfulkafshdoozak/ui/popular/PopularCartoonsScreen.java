/*
 * Shows popular cartoons as three scrollable rows, for the current week, last week and month,
 * stacked in a paired gallery under a coloured header with a back button. The constructor builds
 * the layout, which creates each row, fills it with three placeholder snapshots and sends an
 * asynchronous CartoonClient request; the callback replaces the placeholders with results or a
 * no-cartoon notice. Rows, the top bar and the gallery are registered in the inherited listeners
 * list, onTick forwards touch moves to the gallery and every row, and initialize draws them.
 * Tapping a cartoon loads it through ShowcaseHelper, while the back button and system back return
 * to the showcase screen and release the gallery.
 */
package ir.bratevan.android.wonderfulkafshdoozak.ui.popular;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.BaseShowcaseView;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.NamedResource;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.SelectionShowcase;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseHelper;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseListener;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseTag;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseScreen;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseSource;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseView;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CategoryType;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SelectedCartoonsRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.ResultCallback;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.PairedGallery;
import ir.bratevan.frameroid.ui.ScrollableGallery;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;

import java.util.Collections;
import java.util.List;

public class PopularCartoonsScreen extends BaseShowcaseView {
    private static final String TAG = PopularCartoonsScreen.class
            .getName();
    private PairedGallery featuredList;
    private TouchOffsetContainer<Clickable> topBar;
    private ImageSprite backButton;


    /**
     * Resource names used as keys for button images, asset lookups and text tags.
     */
    enum Label implements NamedResource {
        BACK("btn_back"),
        EVENT_NO_CARTOON("showcase_event_no_cartoon"),
        LANDSCAPE_POPULAR("showcase_landscape_popular_desc"),
        POP_CURRENT_WEEK("showcase_category_popular_current_week"),
        POP_WEEK("showcase_category_popular_last_week"),
        POP_MONTH("showcase_category_popular_month");
        private String name;

        Label(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public PopularCartoonsScreen(AppSession session) {
        super(session);
        initLayout();
    }

    /**
     * Both branches build the same geometry; the selection flag only picks the SelectionShowcase
     * subtype. The row is registered in the screen's listeners list, with its own
     * CartoonClickListener, before it is returned.
     */
    private ShowcaseListener<ShowcaseView> createCategory(boolean selection) {
        ShowcaseListener<ShowcaseView> scrollableShowcase;
        if (selection)
            scrollableShowcase = new SelectionShowcase<ShowcaseView>(
                    -Dimens.scale(115), 0, Dimens.scale(1115), Dimens.scale(300),
                    Dimens.scale(224), Dimens.scale(134), this.session.game,
                    true, true, Dimens.scale(37), 3, 10, false);
        else
            scrollableShowcase = new ShowcaseListener<ShowcaseView>(
                    -Dimens.scale(115), 0, Dimens.scale(1115), Dimens.scale(300),
                    Dimens.scale(224), Dimens.scale(134), this.session.game,
                    true, true, Dimens.scale(37), 3, 10, false);
        scrollableShowcase.setBackgroundColor(-1250068);
        scrollableShowcase.getIndicator().setVisible(false);
        this.listeners.add(scrollableShowcase);
        scrollableShowcase.setListener(new CartoonClickListener());
        return scrollableShowcase;
    }

    private AssetPath getCategoryTexture(CategoryType category) {

        // Any category other than the three popular ones leaves key null, and null is passed to
        // getAsset.
        String key = null;
        switch (category) {
            case POPULAR_CURRENT_WEEK:
                key = Label.POP_CURRENT_WEEK.getName();
                break;
            case POPULAR_WEEK:
                key = Label.POP_WEEK.getName();
                break;

            case POPULAR_MONTH:
                key = Label.POP_MONTH.getName();
                break;

        }
        return this.session.dbHelper.getAsset(
                key);

    }

    private void loadCategory(final CategoryType categoryType, final boolean shuffle) {
        final ShowcaseListener<ShowcaseView> row;
        final SelectedCartoonsRequest request;
        request = new SelectedCartoonsRequest();
        request.setCategory(categoryType);
        request.setOffset(0L);
        // Offset 0 with limit 60000 asks for the category from its first item in a single page.
        request.setLimit(60000L);
        row = createCategory(false);
        row.getSource().setCategoryType(categoryType);
        row.setBackgroundColor(-1250068);
        // The row joins the gallery before its request is sent, so it appears with placeholders
        // even if the request fails.
        this.featuredList.addGallery(row);
        row.setTitleImage(getCategoryTexture(categoryType));
        row.getSource().setTitleImage(getCategoryTexture(categoryType));

        try {
            row.init(this.session.game);
        } catch (Exception e) {
            Log.e(TAG, "error in initializing category image",
                    e);
        }
        // Three empty snapshots stand in until the callback runs; fillSnapShots below uses the
        // same count.
        addEmptySnapShots(row, 3);
        CartoonClient client = new CartoonClient();
        client.loadSelectedCartoons(
                request,
                new ResultCallback<TaskResult>() {

                    @Override
                    public void onResult(TaskResult result) {
                        switch (result.getStatus()) {
                            case SUCCESS:
                                Log.i(TAG, request.toString());
                                // The account of a successful result must be a PackList, or the
                                // cast throws ClassCastException.
                                PackList pack = (PackList) result
                                        .getAccount();
                                List cartoons = pack
                                        .getItems();
                                // A non-empty list fills the row's snapshots; an empty one binds a
                                // no-cartoon tag to the row instead.
                                if (cartoons.size() > 0) {
                                    if (shuffle)
                                        Collections.shuffle(cartoons);
                                    fillSnapShots(
                                            ShowcaseSource.SELECTION,
                                            cartoons,
                                            row, 3);
                                    Log.i(TAG, categoryType + "cartoons downloaded successfully");
                                    break;
                                } else
                                    row.bind(
                                            new ShowcaseTag(
                                                    Label.EVENT_NO_CARTOON,
                                                    Dimens.scale(349),
                                                    Dimens.scale(50)),
                                            null);
                                break;
                            // Any status other than SUCCESS is only logged, so the placeholders
                            // stay in place.
                            default:
                                Log.e(TAG, "error in getting " + categoryType + " cartoons");
                        }

                    }
                });
    }

    private void initLayout() {
        this.topBar = new TouchOffsetContainer<Clickable>();
        // The gallery starts at y = scale(96), directly below the header band that initialize
        // paints from 0 to scale(96).
        this.featuredList = new PairedGallery(0, Dimens.scale(96),
                Dimens.scale(1000), Dimens.scale(503), Dimens.scale(1000),
                Dimens.scale(300), this.session.game, true, false, false,
                Dimens.scale(20));
        this.featuredList.setBackgroundColor(-1250068);
        this.backButton = ButtonFactory.create(Label.BACK.getName(),
                true, true, this.images, this.session);
        ButtonFactory.place(this.backButton, 12, 508);
        this.images.add(this.backButton);
        this.topBar.add(this.backButton);
        this.topBar.setListener(new BackButtonListener());
        this.listeners.add(this.topBar);
        // loadCategories runs before the gallery is added to listeners, so the rows it creates are
        // registered after the top bar and ahead of the gallery itself.
        loadCategories();
        this.listeners.add(this.featuredList);
        this.session.trackScreen(ScreenName.POPULAR);
    }

    private void loadCategories() {
        // The calls run in this order, so rows are added to the gallery as current week, last
        // week, then month.
        loadCategory(CategoryType.POPULAR_CURRENT_WEEK, false);
        initShowcase(this.featuredList, new CartoonClickListener(), new ShowcaseTag(
                Label.LANDSCAPE_POPULAR, 0, 0), null);
        loadCategory(CategoryType.POPULAR_WEEK, false);
        loadCategory(CategoryType.POPULAR_MONTH, false);

    }

    @Override
    public void onTick(float second) {
        super.onTick(second);
        // Touch moves go to the gallery first and then to each of its rows; the update loop runs
        // after them.
        this.featuredList.onTouchMove(this.session.game.getInput());

        for (ScrollableGallery category : this.featuredList.getChildren()) {
            category.onTouchMove(this.session.game.getInput());
        }
        this.updateLoop.update();
    }

    @Override
    protected void initialize(Canvas2 g) {
        this.featuredList.drawContent(g);
        for (ScrollableGallery category : this.featuredList.getChildren()) {
            category.drawContent(g);
        }
        // Painted after the gallery and rows, so the header band covers any row content drawn in
        // the top scale(96) pixels; the top bar and the update loop draw over it.
        g.fillRect(0, 0, Dimens.scale(1000), Dimens.scale(96),
                -4252114);

        this.topBar.drawContent(g);
        this.updateLoop.draw(g);
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.POPULAR_CARTOONS;
    }

    @Override
    public void onBackPressed() {
        // The screen is switched before anything is released, so the gallery and its rows are
        // released while the showcase screen is already current.
        session.game.setScreen(this.session.screens
                .get(ScreenId.SHOW_CASE));

        this.featuredList.release();
        for (ScrollableGallery category : this.featuredList.getChildren()) {
            category.release();
        }
    }

    @Override
    protected boolean isReleasable() {
        // Compares exact classes, so when the current screen is a subclass of ShowcaseScreen, this
        // screen still counts as releasable.
        return !this.session.game.getCurrentScreen().getClass()
                .equals(ShowcaseScreen.class);
    }

    /**
     * Acts only on a touch-up over a view in cartoon mode whose click resolves to CARTOON; that
     * cartoon loads with its row's children and source, and other results are ignored.
     */
    class CartoonClickListener implements Callback<ShowcaseView> {
        @Override
        public void onTouchDown(ShowcaseView clicked, float absoluteX,
                            float absoluteY, int count) {
        }

        @Override
        public void onTouchUp(ShowcaseView clicked, boolean over,
                              float absoluteX, float absoluteY) {
            if (over) {
                if (clicked.isCartoonMode()) {
                    switch (clicked.onClick(absoluteX, absoluteY)) {
                        case CARTOON:
                            ShowcaseHelper.loadCartoon(
                                    clicked,
                                    PopularCartoonsScreen.this,
                                    PopularCartoonsScreen.this.updateLoop,
                                    false, clicked.getListener().getChildren(),
                                    clicked.getListener().getSource());
                            break;
                        default:
                            break;

                    }
                }

            }
        }
    }

    private class BackButtonListener implements Callback<Clickable> {

        @Override
        public void onTouchDown(Clickable clicked, float absoluteX, float absoluteY, int count) {

        }

        @Override
        public void onTouchUp(Clickable clicked, boolean over, float absoluteX, float absoluteY) {
            // Compares by identity, so only the back button triggers navigation, taking the same
            // path as the system back key.
            if (over && clicked == backButton) {
                onBackPressed();
            }
        }
    }
}
