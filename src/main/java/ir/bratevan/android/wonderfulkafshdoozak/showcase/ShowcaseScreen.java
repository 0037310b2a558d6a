/*
 * Builds the showcase screen, a vertically scrolling container of horizontal cartoon rows under a
 * fixed header of buttons. The constructor calls initButtons, which creates the status view and
 * the row container, starts loadShowcaseData and then creates and places the header buttons. When
 * the event request succeeds and the version matches, addAllRows builds every row and each row
 * fills itself later from its own request callback. Touches reach ItemListener (row-level "more"
 * and tag actions), CartoonTouchListener (a single cartoon) or ButtonListener (header). onEnter
 * and suspend add and remove the rows from input, and onTick and initialize drive animation and
 * drawing.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.more.MoreCartoonScene;
import ir.bratevan.android.wonderfulkafshdoozak.ui.popular.PopularCartoonsScreen;
import ir.bratevan.android.wonderfulkafshdoozak.event.ticket.EventScreen;
import ir.bratevan.android.wonderfulkafshdoozak.gallery.GalleryScreen;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.screen.search.SearchScreen;
import ir.bratevan.android.wonderfulkafshdoozak.stage.StageScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheFileType;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CachedFile;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.EventSyncer;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.EventsCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ShareHelper;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.EventClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CategoryType;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SelectedCartoonsRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.PairedGallery;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ShowcaseScreen extends BaseShowcaseView {
    /**
     * Log tag used by every Log call in this class.
     */
    protected static final String TAG4 = ShowcaseScreen.class.getName();
    /**
     * Distance the triangle indicator moves on each tick of moveTriangle.
     */
    public static final float SCROLL_STEP = Dimens.scale(40);

    /**
     * Each constant carries an asset name that session.dbHelper.getAsset or ButtonFactory.create
     * looks up, and the same constants act as tag identities that come back to onTagClick.
     */
    enum ShowcaseLabel implements NamedResource {
        OLD_VERSION_MESSAGE("showcase_old_version_message"),
        OLD_VERSION_BUTTON("btn_lets_go"),
        SHOW_CASE("showcase_icon_on"),
        GALLERY("gallery_icon_off"),
        SEARCH("showcase_btn_search"),
        BACK("btn_back"),
        TRIANGLE("triangle_indicator"),
        ERROR_CONNECTION("showcase_error_connection"),
        DOWNLOADING1("showcase_downloading1"),
        DOWNLOADING2("showcase_downloading2"),
        USER_NO_CARTOON("showcase_user_no_cartoon"),
        EVENT_NO_CARTOON("showcase_event_no_cartoon"),
        SEND_CARTOON("showcase_btn_send_cartoon"),
        EVENT("showcase_btn_event"),
        STAGE("gallery_btn_car"),
        ADMIN_MORE("showcase_btn_admin_more"),
        POPULAR("showcase_btn_popular"),
        LANDSCAPE_ADMIN("showcase_landscape_admin"),
        LANDSCAPE_STAGE("showcase_landscape_stage"),
        LANDSCAPE_EVENT_SCREEN("showcase_landscape_event"),
        LANDSCAPE_POPULAR_SCREEN("showcase_landscape_popular"),
        CAT_NEW("showcase_category_new"),
        CAT_TOP("showcase_category_top"),
        CAT_POPULAR_DAY("showcase_category_popular_day"),
        CAT_SELECTION("showcase_category_selection"),
        CAT_USER("showcase_category_user");
        private String name;

        /**
         * Stores the asset key that getName returns.
         */
        private ShowcaseLabel(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Listener used to define how touches on showcase items must be handled
     */
    private class ItemListener implements ItemCallback {

        /**
         * Opens the full list behind a row: the row source's type picks the request, each request
         * asks for up to 90 cartoons, and a non-empty result opens MoreCartoonScene with this
         * screen as parent. An empty result shows the no-cartoon notice instead.
         */
        @Override
        public void onItemClick(ShowcaseItem item) {
            // Clicks are ignored until the rows have loaded, and also in the ERROR and OLD_VERSION
            // states.
            if (StatusView.State.DOWNLOADED != ShowcaseScreen.this.statusView.getState())
                return;
            // Final because the request callbacks below capture it.
            final ShowcaseSource2 source = item.getRow().getSource();
            switch (source.getType()) {
                case USER:
                    updateLoop.show();
                    // Passes 0 and 90, the same pair that the SELECTION branch sets as offset and
                    // limit on its request.
                    new CartoonClient().loadUserCartoons(0, 90, new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            // Hidden first so that the loading indicator also goes away when the
                            // request fails.
                            updateLoop.hide();
                            switch (result.getStatus()) {
                                case SUCCESS:
                                    // The cast relies on a successful result carrying a PackList.
                                    List<Cartoon> showcaseItems = ((PackList) result.getAccount()).getItems();
                                    if (!showcaseItems.isEmpty()) {
                                        AbstractScreen scene = new MoreCartoonScene(session, showcaseItems, source);
                                        scene.setParentScreen(ShowcaseScreen.this);
                                        session.registerScreen(scene);
                                        session.game.setScreen(scene);
                                        // Setting the parent screen lets MoreCartoonScene return
                                        // here. isReleasable keeps this screen alive while that
                                        // scene is current.
                                        session.trackEvent(EventCategory.SHOWCASE,EventAction.MORE,"TV User",0L);
                                    } else {
                                        // The second argument is the notice duration, 3000 ms.
                                        showNotifyError(session.game.getString(R.string.showcase_no_cartoon), 3000L);
                                    }
                                    break;
                                // On failure the error is only logged, so the user sees the loader
                                // disappear with no message.
                                default:
                                    Log.e(TAG4, "error in getting user's cartoons");
                            }
                        }
                    });
                    break;
                case EVENT:
                    updateLoop.show();
                    // The event comes from the source set on the row in addEventCategories.
                    new CartoonClient().loadEventCartoons(source.getEvent().getId(),0, 90, new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            updateLoop.hide();
                            switch (result.getStatus()) {
                                case SUCCESS:

                                    List<Cartoon> showcaseItems = ((PackList) result.getAccount()).getItems();

                                    if (!showcaseItems.isEmpty()) {
                                        AbstractScreen scene = new MoreCartoonScene(session, showcaseItems, source);
                                        scene.setParentScreen(ShowcaseScreen.this);
                                        session.registerScreen(scene);
                                        session.game.setScreen(scene);
                                    } else {
                                        showNotifyError(session.game.getString(R.string.showcase_no_cartoon), 3000L);
                                    }
                                    // Admin events are not tracked. Unlike the USER branch, this
                                    // tracking also runs when the list is empty.
                                    if (!source.getEvent().isAdmin()){
                                        session.trackEvent(EventCategory.SHOWCASE, EventAction.MORE,source.getEvent().getName(), 0L);
                                    }
                                    break;
                                default:
                                    Log.e(TAG4, "error in getting event's cartoons");
                            }
                        }
                    });
                    break;
                case SELECTION:
                    // The daily-popular row opens the popular screen directly instead of
                    // requesting a list.
                    if (source.getCategoryType() == CategoryType.POPULAR_DAY) {
                        updateLoop.hide();
                        openPopularCartoons();
                        return;
                    }
                    updateLoop.show();
                    final SelectedCartoonsRequest request = new SelectedCartoonsRequest();
                    request.setCategory(source.getCategoryType());
                    request.setOffset(0L);
                    request.setLimit(90L);
                    new CartoonClient().loadSelectedCartoons(request, new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            updateLoop.hide();
                            switch (result.getStatus()) {
                                case SUCCESS:

                                    List<Cartoon> showcaseItems = ((PackList) result.getAccount()).getItems();

                                    if (!showcaseItems.isEmpty()) {
                                        AbstractScreen scene = new MoreCartoonScene(session, showcaseItems, source);
                                        scene.setParentScreen(ShowcaseScreen.this);
                                        session.registerScreen(scene);
                                        session.game.setScreen(scene);
                                        // The analytics label is the category type's toString.
                                        session.trackEvent(EventCategory.SHOWCASE, EventAction.MORE,source.getCategoryType().toString(), 0L);
                                    } else {
                                        showNotifyError(session.game.getString(R.string.showcase_no_cartoon), 3000L);
                                    }
                                    break;
                                default:
                                    Log.e(TAG4, "error in getting selection's cartoons");
                            }
                        }
                    });
                    break;
            }
        }

        /**
         * Handles taps on ShowcaseTag buttons bound to rows. The cast holds because every tag
         * created here is built from a ShowcaseLabel, and the background and no-cartoon tags fall
         * through to default.
         */
        @Override
        public void onTagClick(ShowcaseItem item, NamedResource selectedObject) {
            AbstractScreen screen;
            switch ((ShowcaseLabel) selectedObject) {
                case POPULAR:
                    session.trackEvent(EventCategory.SHOWCASE, EventAction.SLIDER_EXTRA_WIDGET,"TV Popular Cartoons" ,0L);
                    openPopularCartoons();
                    break;
                case EVENT:
                    // EVENT and SEND_CARTOON both open the event list and differ only in their
                    // tracking label.
                    loadEventList();
                    session.trackEvent(EventCategory.SHOWCASE, EventAction.SLIDER_EXTRA_WIDGET,"TV Festival #1" ,0L);
                    break;
                case SEND_CARTOON:
                    loadEventList();
                    session.trackEvent(EventCategory.SHOWCASE,EventAction.SLIDER_EXTRA_WIDGET, "TV Send First Cartoon" ,0L);
                    break;
                case STAGE:
                    session.trackEvent(EventCategory.SHOWCASE,EventAction.SLIDER_EXTRA_WIDGET, "TV Create Cartoon #1" ,0L);
                    // The stage screen gets no parent screen, unlike the search and more screens.
                    screen = new StageScreen(session);
                    session.registerScreen(screen);
                    session.game.setScreen(screen);
                    break;
                case ADMIN_MORE:
                    // The admin "more" tag reuses the row click path, so it loads that event's
                    // cartoons and is also subject to the DOWNLOADED check.
                    onItemClick(item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Listener used to open a cartoon or the cartoon guide after touching on a showcase item.
     */
    private class CartoonTouchListener implements TouchListener<ShowcaseView> {

        @Override
        public void onTouchDown(ShowcaseView showcaseSprite, float localX, float localY, int pointer) {
        }

        /**
         * Acts only on a release inside the row and while the row is in cartoon mode. onClick
         * reports which part of the row was hit.
         */
        @Override
        public void onTouchUp(ShowcaseView showcaseSprite, boolean isInside, float localX, float localY) {
            if (!isInside)
                return;
            if (!showcaseSprite.isCartoonMode())
                return;
            switch (showcaseSprite.onClick(localX, localY)) {
                case USER_UNVERIFIED:
                    // An unverified-user item opens an external guide page through an ACTION_VIEW
                    // intent.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://www.cartoon-guide.example/guide-to-make-better-cartoon.html"));
                    session.game.startActivity(i);
                    session.trackEvent(EventCategory.SHOWCASE, EventAction.USER_UNVERIFIED_SPRITE,null ,0L);
                    break;
                case CARTOON:
                    // Passes the row's own children and source so that the cartoon opens in the
                    // context of its row.
                    ShowcaseHelper.loadCartoon(showcaseSprite, ShowcaseScreen.this, updateLoop, false, showcaseSprite.getListener().getChildren(), showcaseSprite.getListener().getSource());
                    break;
            }
        }
    }

    /**
     * Identifies the touched button by reference comparison with the fields.
     */
    class ButtonListener implements TouchListener<Clickable> {
        @Override
        public void onTouchDown(final Clickable object, float localX, float localY, int pointer) {
        }

        @Override
        public void onTouchUp(final Clickable object, boolean isInside, float localX, float localY) {
            if (!isInside)
                return;
            AbstractScreen screen;
            if (object == galleryButton) {
                // The gallery button does nothing while the triangle is still sliding. The new
                // GalleryScreen gets MOVE_TRIANGLE as its mode.
                if (!triangleMoving) {
                    MoveMode mode = MoveMode.MOVE_TRIANGLE;
                    screen = new GalleryScreen(session, mode);
                    session.registerScreen(screen);
                    session.game.setScreen(screen);
                }
            } else if (object == backButton) {
                onBackPressed();
            } else if (object == oldVersionButton) {
                // This button is visible only in the OLD_VERSION state set by loadShowcaseData.
                ShareHelper.openStorePage();
            } else if (object == searchButton) {
                screen = new SearchScreen(session);
                // The parent screen is set so that the search screen can come back to this screen.
                screen.setParentScreen(ShowcaseScreen.this);
                session.registerScreen(screen);
                session.game.setScreen(screen);
            }
        }
    }

    /**
     * Adds the row of user's cartoons to Showcase List
     */
    private void addUserCategory() {
        final ShowcaseListener<ShowcaseView> category = new SelectionShowcase<ShowcaseView>(
                -Dimens.scale(115), 0, Dimens.scale(1115), Dimens.scale(300), Dimens.scale(224), Dimens
                .scale(134), session.game, true, true, Dimens.scale(37),
                3.0F, 10.0F, false);
        // Uses the same background value as the screen fill in initialize.
        category.setBackgroundColor(-1250068);
        category.setListener(new CartoonTouchListener());
        category.setItemCallback(new ItemListener());
        // The USER type routes later clicks on this row to the USER branch of onItemClick.
        category.getSource().setType(ShowcaseSource.USER);
        cartoonRows.add(category);
        scene.addGallery(category);
        // Three placeholders show until the request returns.
        addEmptySnapShots(category, 3);
        category.setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_USER.getName()));
        category.getSource().setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_USER.getName()));
        try {
            // A failed init is only logged, and the row stays in the list.
            category.init(session.game);
        } catch (Exception e) {
            Log.e(TAG4, "error in initializing category image", e);
        }


        // Requests 5 cartoons, while fillSnapShots is given 3.
        new CartoonClient().loadUserCartoons(0, 5, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        List<Cartoon> showcaseItems = ((PackList) result.getAccount()).getItems();
                        if (showcaseItems.size() > 0) {
                            fillSnapShots(ShowcaseSource.USER, showcaseItems, category, 3);
                        } else {
                            // Tag positions are scaled coordinates inside the row.
                            ShowcaseTag noCartoon = new ShowcaseTag(
                                    ShowcaseLabel.USER_NO_CARTOON,
                                    Dimens.scale(250),
                                    Dimens.scale(50));
                            ShowcaseTag sendCartoon = new ShowcaseTag(
                                    ShowcaseLabel.SEND_CARTOON,
                                    Dimens.scale(495),
                                    Dimens.scale(220));
                            // SEND_CARTOON is the clickable tag, and onTagClick opens the event
                            // list for it.
                            category.bind(noCartoon, sendCartoon);
                        }
                        break;
                    default:
                        Log.e(TAG4, "error in getting user's cartoons");
                }
            }
        });
    }

    /**
     * Adds each of current event's category to Showcase List
     */

    private void addEventCategories() {
        // Iterates the events stored by setCategories, which loadShowcaseData calls before
        // addAllRows. A non-admin event named "free" gets no row.
        for (int i = 0; i < categories.size(); i++) {
            final Event event = categories.get(i);
            boolean admin = event.isAdmin();
            if (event.getName().equals("free") && (!admin))
                continue;
            // Admin events get a SelectionShowcase row, others a plain ShowcaseListener row.
            final ShowcaseListener<ShowcaseView> row = createItem(admin);
            cartoonRows.add(row);
            // Gives the row's source its event so that onItemClick can read its id and name.
            row.getSource().setEvent(categories.get(i));
            scene.addGallery(row);
            // Admin rows skip addEmptySnapShots. They are filled with landscape tags below instead of
            // cartoon items.
            if (!admin)
                addEmptySnapShots(row, 3);
            // The title image arrives asynchronously from the cache, and row.init runs only after
            // it arrives. If the download fails, the row keeps no title image.
            CacheManager.fetchCachedFile(CacheFileType.EVENT_IMAGE, event.getImageUrl(),
                    new Callback<TaskResult>() {

                        @Override
                        public void onResult(TaskResult result) {
                            switch (result.getStatus()) {
                                case SUCCESS:
                                    AssetPath bitmap = ((CachedFile) result.getAccount()).getCacheFile();
                                    row.setTitleImage(bitmap);
                                    // The source gets the same image as the row.
                                    row.getSource().setTitleImage(row.getTitleImage());
                                    try {
                                        row.init(session.game);
                                    } catch (Exception e) {
                                        Log.e(TAG4, "error in initializing category image", e);
                                    }
                                    break;
                                default:
                                    Log.e(TAG4, "problem in downloading " + event.getName() + "category Image");
                            }
                        }
                    });
            if (!admin) {
                // Non-admin rows request a 5-cartoon preview and fill 3 slots.
                new CartoonClient().loadEventCartoons(event.getId(), 0, 5, new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult result) {
                        switch (result.getStatus()) {
                            case SUCCESS:
                                List<Cartoon> showcaseItems = ((PackList) result.getAccount()).getItems();
                                if (showcaseItems.size() > 0) {
                                    fillSnapShots(ShowcaseSource.EVENT, showcaseItems, row, 3);
                                } else {
                                    // Only a message tag is bound, with no button.
                                    row.bind(new ShowcaseTag(
                                                    ShowcaseLabel.EVENT_NO_CARTOON,
                                                    Dimens.scale(349),
                                                    Dimens.scale(50)),
                                            null);
                                }
                                break;
                            default:
                                Log.e(TAG4, "error in getting event cartoons of " + event.getName());
                        }
                    }
                });
            } else {
                // Admin rows show a full-row landscape at (0,0) and an ADMIN_MORE button at
                // (700,192). That button goes through onTagClick to onItemClick.
                row.bind(new ShowcaseTag(
                                ShowcaseLabel.LANDSCAPE_ADMIN,
                                Dimens.scale(0),
                                Dimens.scale(0)),
                        new ShowcaseTag(
                                ShowcaseLabel.ADMIN_MORE,
                                Dimens.scale(700),
                                Dimens.scale(192)));
            }
        }
    }


    /**
     * Randomly adds a row linking to the event list or to the stage
     */
    private void addEventOrStageRow() {
        final ShowcaseListener<ShowcaseView> row = createItem(true);
        cartoonRows.add(row);
        scene.addGallery(row);
        ShowcaseTag background;
        ShowcaseTag button;
        if (!new Random().nextBoolean() && session.getSettings().getBoolean(PrefKey.FIRST_CARTOON, false)) {
            background = new ShowcaseTag(
                    ShowcaseLabel.LANDSCAPE_EVENT_SCREEN,
                    Dimens.scale(0),
                    Dimens.scale(0));
            button = new ShowcaseTag(
                    ShowcaseLabel.EVENT,
                    Dimens.scale(756),
                    Dimens.scale(168));
        } else {
            background = new ShowcaseTag(
                    ShowcaseLabel.LANDSCAPE_STAGE,
                    Dimens.scale(0),
                    Dimens.scale(0));
            button = new ShowcaseTag(
                    ShowcaseLabel.STAGE,
                    Dimens.scale(142),
                    Dimens.scale(170));
        }
        row.bind(background, button);
    }

    /**
     * Added to the header but given no action in ButtonListener.
     */
    private ImageSprite showCaseButton;
    private ImageSprite oldVersionButton;
    private ImageSprite galleryButton;
    private ImageSprite backButton;
    /**
     * Header indicator that slides from the gallery position to the showcase position in
     * MOVE_TRIANGLE mode.
     */
    private ImageSprite triangle;
    private ImageSprite searchButton;
    /**
     * Container that holds all rows and scrolls them together.
     */
    private PairedGallery scene;
    /**
     * Its state gates both row clicks and row drawing.
     */
    private StatusView statusView;
    /**
     * Rows handed to input. It is filled once the rows load, then replayed in onEnter and removed
     * in suspend.
     */
    List<ir.bratevan.frameroid.common.TouchListener> items;
    private TouchOffsetContainer<Clickable> buttons;
    /**
     * Rows in the order they were added. The container's scroll index refers to this order.
     */
    private List<ShowcaseListener> cartoonRows;
    /**
     * True between onEnter and suspend. It decides whether rows that finish loading are registered
     * with input at once.
     */
    private boolean visible;
    private List<Event> categories;
    /**
     * True while the triangle slides. It also blocks the gallery button.
     */
    private boolean triangleMoving;
    /**
     * Sets the triangle's start position and the initial scroll target.
     */
    private final MoveMode mode;

    /**
     * initButtons needs session, so it runs after super and after mode is set.
     */
    public ShowcaseScreen(AppSession session, MoveMode mode) {
        super(session);
        this.mode = mode;
        initButtons();
    }

    /**
     * Both row kinds use the same geometry, background and listeners, and only the class differs.
     */
    private ShowcaseListener<ShowcaseView> createItem(boolean admin) {
        ShowcaseListener<ShowcaseView> row;
        if (admin) {
            row = new SelectionShowcase<ShowcaseView>(-Dimens.scale(115),
                    0, Dimens.scale(1115), Dimens.scale(300), Dimens.scale(224),
                    Dimens.scale(134),
                    session.game, true, true, Dimens.scale(37),
                    3.0F, 10.0F, false);
        } else {
            row = new ShowcaseListener<ShowcaseView>(-Dimens.scale(115),
                    0, Dimens.scale(1115), Dimens.scale(300), Dimens.scale(224),
                    Dimens.scale(134),
                    session.game, true, true, Dimens.scale(37),
                    3.0F, 10.0F, false);
        }
        row.setBackgroundColor(-1250068);
        row.setListener(new CartoonTouchListener());
        row.setItemCallback(new ItemListener());
        return row;
    }

    /**
     * Creates Buttons and Row container and Status View
     */
    private void initButtons() {
        // The status view starts in DOWNLOADING and gates row clicks and drawing until the load
        // finishes.
        statusView = new StatusView();
        buttons = new TouchOffsetContainer<>();
        // create row container
        scene = new PairedGallery(0, Dimens.scale(96), Dimens.scale(1000),
                Dimens.scale(503), Dimens.scale(1000), Dimens.scale(300), session.game,
                true, false, false, Dimens.scale(20));
        scene.setBackgroundColor(-1250068);
        cartoonRows = new ArrayList<ShowcaseListener>();
        // Chooses one of two loading messages, each with its own x position (240 or 150).
        boolean alternate = new Random().nextBoolean();
        final ShowcaseLabel downloadLabel = alternate ? ShowcaseLabel.DOWNLOADING1 : ShowcaseLabel.DOWNLOADING2;

        statusView.setState(StatusView.State.DOWNLOADING, session.dbHelper.getAsset(downloadLabel.getName()));
        statusView.setPosition(alternate ? Dimens.scale(240) : Dimens.scale(150), Dimens.scale(140));

        items = new ArrayList<ir.bratevan.frameroid.common.TouchListener>();
        // The button container is registered with input directly here and also added to listeners
        // further down.
        session.game.getInput().add(buttons);
        // Starts the event request that decides between building the rows, the old-version message
        // and the error state.
        loadShowcaseData();
        //create buttons
        showCaseButton = ButtonFactory.create(ShowcaseLabel.SHOW_CASE.getName(), true, false, images, session);
        galleryButton = ButtonFactory.create(ShowcaseLabel.GALLERY.getName(), true, true, images, session);
        backButton = ButtonFactory.create(ShowcaseLabel.BACK.getName(), true, true, images, session);
        triangle = ButtonFactory.create(ShowcaseLabel.TRIANGLE.getName(), false, false, images, session);
        searchButton = ButtonFactory.create(ShowcaseLabel.SEARCH.getName(), true, true, images, session);
        oldVersionButton = ButtonFactory.create(ShowcaseLabel.OLD_VERSION_BUTTON.getName(), true, true, images, session);
        // Stays hidden until an outdated version is detected.
        oldVersionButton.setVisible(false);

        ButtonFactory.place(showCaseButton, 287, 5);
        ButtonFactory.place(galleryButton, 605, 5);
        ButtonFactory.place(searchButton, 8, 29);
        ButtonFactory.place(backButton, 12, 508);
        // In MOVE_TRIANGLE mode the triangle starts under the gallery button and moveTriangle
        // slides it toward the showcase button.
        if (mode == MoveMode.MOVE_TRIANGLE) {
            triangleMoving = true;
            ButtonFactory.place(triangle, 632, 96);
        } else {
            ButtonFactory.place(triangle, 318, 96);
        }

        buttons.setListener(new ButtonListener());

        buttons.add(showCaseButton);
        buttons.add(galleryButton);
        buttons.add(searchButton);
        buttons.add(backButton);
        buttons.add(triangle);
        buttons.add(oldVersionButton);

        listeners.add(buttons);
        // Reports the screen view once per construction.
        session.trackScreen(ScreenName.SHOWCASE);


    }

    /**
     * Loads new cartoons, adds and downloads them to the Screen
     * shows an update message if an outdated version is running
     */
    private void loadShowcaseData() {
        // Requests the valid events. All row building and the final status state depend on this
        // single callback.
        new EventClient().loadValidEvents(new Callback<TaskResult>() {

            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        PackList valueResult = (PackList) result.getAccount();
                        //noinspection unchecked
                        List<Event> categories = valueResult.getItems();
                        // An empty or non-matching version string stops here in OLD_VERSION with a
                        // centred message and button, so no rows are ever built.
                        if (TextUtils.isEmpty(valueResult.getVersion()) || !ShowcaseScreen.this.session.matchesVersion(valueResult.getVersion())) {
                            // Centres horizontally: (scaled width 1000 − button width) / 2.
                            oldVersionButton.setPosition((Dimens.scale(1000) - oldVersionButton.getWidth()) / 2, Dimens.scale(362));
                            oldVersionButton.setVisible(true);
                            statusView.addButton(oldVersionButton);
                            statusView.setState(StatusView.State.OLD_VERSION, session.dbHelper.getAsset(ShowcaseLabel.OLD_VERSION_MESSAGE.getName()));
                            statusView.setPosition((Dimens.scale(1000) - statusView.getWidth()) / 2, Dimens.scale(273));
                            return;
                        }
                        // Must precede addAllRows, because addEventCategories reads the stored
                        // list.
                        setCategories(categories);
                        addAllRows();
                        statusView.setState(StatusView.State.DOWNLOADED, null);
                        // Rows always go into items. They reach input now only if the screen is
                        // visible, otherwise onEnter adds them.
                        for (ShowcaseListener category : cartoonRows) {
                            items.add(category);
                            if (visible) {
                                session.game.getInput().add(category);
                            }
                        }
                        // EVENT mode scrolls to the last row, which addAllRows adds as the user
                        // row. With 2 event rows there are 2 + 7 = 9 rows, so scrollTo(8).
                        if (mode == MoveMode.EVENT)
                            scene.scrollTo(cartoonRows.size() - 1);
                        else
                            scene.scrollTo(0);
                        break;
                    default:
                        // Any non-success status leaves the screen in the ERROR state with the
                        // connection message.
                        Log.i(TAG4, "couldn't connect to server");
                        statusView.setPosition(Dimens.scale(90), Dimens.scale(160));
                        statusView.setState(StatusView.State.ERROR, session.dbHelper.getAsset(ShowcaseLabel.ERROR_CONNECTION.getName()));
                        break;
                }
            }
        });
    }

    /**
     * Adds all showcase rows to the row container (scene)
     */

    private void addAllRows() {
        // Call order sets the vertical order of rows and therefore the scroll indices.
        addEventCategories();
        addCategoryRow(CategoryType.POPULAR_DAY, true);
        addPopularRow();
        addCategoryRow(CategoryType.SELECTED, false);
        addCategoryRow(CategoryType.TOP, false);
        addEventOrStageRow();
        addCategoryRow(CategoryType.NEW, false);
        addUserCategory();
    }

    /**
     * adds link to popular cartoon to showcase scene
     */
    private void addPopularRow() {
        // A landscape row whose POPULAR button at (706,11) goes through onTagClick to
        // openPopularCartoons.
        final ShowcaseListener<ShowcaseView> row = createItem(true);
        cartoonRows.add(row);
        scene.addGallery(row);
        row.bind(new ShowcaseTag(
                        ShowcaseLabel.LANDSCAPE_POPULAR_SCREEN,
                        Dimens.scale(0),
                        Dimens.scale(0)),
                new ShowcaseTag(
                        ShowcaseLabel.POPULAR,
                        Dimens.scale(706),
                        Dimens.scale(11)));
    }


    /**
     * Slides the triangle indicator left until it reaches its showcase position
     */
    private void moveTriangle() {
        // Steps left by SCROLL_STEP each tick and snaps to 318 once it reaches or passes that
        // point. If start and step share one scale, 632 goes 592, 552 and so on to 312 after eight
        // ticks, and the ninth tick snaps to 318 and stops.
        if (triangle.getX() > Dimens.scale(318)) {
            triangle.setX(triangle.getX() - SCROLL_STEP);
        } else {
            triangle.setX(Dimens.scale(318));
            triangleMoving = false;
        }
    }

    /**
     * sends request for getting current event list
     * and opens EventScreen with the result
     */
    private void loadEventList() {
        // Shows the loading indicator until the sync callback hides it. On success it opens
        // EventScreen with the upcoming value, the in-event flag and the event list.
        updateLoop.show();
        new EventSyncer().syncEvents(new EventsCallback() {

            @Override
            public void onEventsLoaded(boolean success, boolean inEvent,
                                       long upcomming, List<Event> events) {
                updateLoop.hide();
                if (success) {
                    AbstractScreen screen = new EventScreen(session, upcomming, inEvent, events);
                    // Stored straight into session.screens under EVENT instead of through
                    // registerScreen.
                    session.screens.put(ScreenId.EVENT, screen);
                    session.game.setScreen(screen);
                } else {
                    showNotifyError(session.game.getString(R.string.error_connection_server),
                            3000L);
                }
            }
        });
    }


    /**
     * Adds a titled row for one selection category, shows three placeholders and fills them from a
     * request with offset 0 and limit 5. POPULAR_DAY raises the limit to 60000 and is shuffled, so
     * its three slots are random picks from the whole set.
     */
    private void addCategoryRow(final CategoryType categoryType, final boolean shuffle) {
        final SelectedCartoonsRequest request = new SelectedCartoonsRequest();
        request.setCategory(categoryType);
        request.setOffset(0L);
        request.setLimit(5L);
        final ShowcaseListener<ShowcaseView> row = createItem(false);
        // The category type routes later clicks on this row to the SELECTION branch of
        // onItemClick.
        row.getSource().setCategoryType(categoryType);
        row.setBackgroundColor(-1250068);
        cartoonRows.add(row);
        scene.addGallery(row);
        switch (categoryType) {
            case SELECTED:
                row.setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_SELECTION.getName()));
                row.getSource().setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_SELECTION.getName()));
                break;
            case NEW:
                row.setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_NEW.getName()));
                row.getSource().setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_NEW.getName()));
                break;
            case TOP:
                row.setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_TOP.getName()));
                row.getSource().setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_TOP.getName()));
                break;
            case POPULAR_DAY:
                row.setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_POPULAR_DAY.getName()));
                row.getSource().setTitleImage(session.dbHelper.getAsset(ShowcaseLabel.CAT_POPULAR_DAY.getName()));
                request.setLimit(60000L);
                break;
        }
        try {
            row.init(session.game);
        } catch (Exception e) {
            Log.e(TAG4, "error in initializing category image", e);
        }
        // Placeholders show until the request below returns.
        addEmptySnapShots(row, 3);
        new CartoonClient().loadSelectedCartoons(request, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        Log.i(TAG4, request.toString());

                        List<Cartoon> showcaseItems = ((PackList) result.getAccount()).getItems();
                        if (showcaseItems.size() > 0) {
                            if (shuffle)
                                Collections.shuffle(showcaseItems);
                            fillSnapShots(ShowcaseSource.SELECTION, showcaseItems, row, 3);
                            Log.i(TAG4, categoryType + "cartoons downloaded successfully");
                        } else {
                            // An empty category shows the same no-cartoon message tag as an empty
                            // event row.
                            row.bind(new ShowcaseTag(
                                            ShowcaseLabel.EVENT_NO_CARTOON,
                                            Dimens.scale(349),
                                            Dimens.scale(50)),
                                    null);
                        }
                        break;
                    default:
                        Log.e(TAG4, "error in getting " + categoryType + " cartoons");
                }
            }
        });

    }

    private void setCategories(List<Event> categories) {
        this.categories = categories;
    }

    @Override
    public void onTick(float deltaTime) {
        // Each tick passes input to the container and to every row for scrolling, animates the
        // rows, advances the triangle and updates the loader.
        super.onTick(deltaTime);
        scene.onTouchMove(session.game.getInput());
        for (int i = 0; i < cartoonRows.size(); i++) {
            cartoonRows.get(i).onTouchMove(session.game.getInput());
            cartoonRows.get(i).animate();
        }

        if (triangleMoving)
            moveTriangle();
        updateLoop.update();
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        // Clears the whole scaled 1000×600 area before anything else is drawn.
        canvas.fillRect(0, 0, Dimens.scale(1000), Dimens.scale(600),
                -1250068);
        // Rows are drawn only after a successful load, so the ERROR and OLD_VERSION states show
        // just the status view.
        if (statusView.getState() == StatusView.State.DOWNLOADED) {
            scene.drawContent(canvas);
            for (int i = 0; i < cartoonRows.size(); i++) {
                cartoonRows.get(i).drawContent(canvas);
            }
        }
        // The header bar is 96 high, the container's top y, and is drawn after the rows so that
        // rows scrolled upward are covered.
        canvas.fillRect(0, 0,
                Dimens.scale(1000), Dimens.scale(96),
                -4252114);
        buttons.drawContent(canvas);
        // The status view and the loader are drawn last so that they sit above the rows and the
        // header.
        statusView.draw(canvas);
        updateLoop.draw(canvas);
    }


    /**
     * Lets other code start or stop the triangle slide.
     */
    public void setTriangleMoving(boolean triangleMoving) {
        this.triangleMoving = triangleMoving;
    }

    @Override
    protected void suspend() {
        // Cleared first so that a load finishing while suspended does not add rows to input.
        visible = false;
        super.suspend();
        // Removes every loaded row from input. onEnter adds them back.
        for (int i = 0; i < items.size(); i++) {
            session.game.getInput().remove(items.get(i));
        }
    }

    @Override
    protected boolean isReleasable() {
        // The screen stays alive while the current screen is exactly a PopularCartoonsScreen or a
        // MoreCartoonScene. Comparison uses equals on the class, so subclasses do not match.
        for (Class type : new Class[]{PopularCartoonsScreen.class, MoreCartoonScene.class}) {
            if (session.game.getCurrentScreen().getClass().equals(type))
                return false;
        }
        return true;
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.SHOW_CASE;
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new main menu screen instead of returning to a parent.
        AbstractScreen screen = new MainMenuScreen(session);
        session.registerScreen(screen);
        session.game.setScreen(screen);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        visible = true;
        // Re-registers the loaded rows. Before loading finishes items is empty and the load
        // callback adds them.
        for (int i = 0; i < items.size(); i++) {
            session.game.getInput().add(items.get(i));
        }
        // Resets the triangle to its start position if it is still meant to slide.
        if (triangleMoving)
            ButtonFactory.place(triangle, 632, 96);
    }

    /**
     * Reuses the PopularCartoonsScreen cached in session.screens, creating and storing one only on
     * first use.
     */
    protected void openPopularCartoons() {
        AbstractScreen screen = session.screens.get(ScreenId.POPULAR_CARTOONS);
        if (null == screen) {
            screen = new PopularCartoonsScreen(ShowcaseScreen.this.session);
            session.screens.put(ScreenId.POPULAR_CARTOONS, screen);
        }
        session.game.setScreen(screen);

    }

}
