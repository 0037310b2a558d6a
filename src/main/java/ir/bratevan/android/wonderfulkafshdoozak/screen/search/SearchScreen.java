/*
 * Lets the user type a search term and shows the matching cartoons on a results screen. An
 * ExpandableText box and the keyboard share the query buffer. Done, or the keyboard's done key,
 * runs a two-stage lookup. Cartoons matching the query are fetched first, up to 90. If fewer than
 * 90 come back, a user-name search fills the remaining slots and its results are appended to the
 * first list. Results open in a registered MoreCartoonScene with this screen as its parent. The
 * progress indicator shows during the requests and is hidden on each way out.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.search;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.NameType;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.more.MoreCartoonScene;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonFinder;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonSearch;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonList;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.StringUtils;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ExpandableText;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.common.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class SearchScreen extends AbstractScreen implements TouchListener<UiElement>, KeyboardListener {

    private static final String logTag6 = SearchScreen.class.getName();

    private ImageSprite backgroundLabel;
    private ImageSprite backButton;
    private ImageSprite doneButton;
    private ExpandableText searchBox;
    private DashedBox dismissArea;

    private TouchOffsetContainer<UiElement> uiGroup;
    private KeyboardSet keyboard;
    /**
     * Shared with the keyboard and the search box; getQuery reads it trimmed.
     */
    private StringBuffer query;
    private Paint textPaint;
    private Paint hintPaint;


    public SearchScreen(AppSession session) {
        super(session);
        initViews();
    }

    private void initViews() {
        // Runs first because the search box constructor needs hintPaint and textPaint.
        initPaints();

        uiGroup = new TouchOffsetContainer<UiElement>();

        query = new StringBuffer();
        keyboard = new KeyboardSet(session);
        keyboard.setBuffer(query);
        // Input is capped at 26 characters.
        keyboard.setMaxLength(26);
        keyboard.setListener(this);


        // Each ButtonFactory call takes an asset key, two flags, the images list to register into,
        // and the session.
        backButton = ButtonFactory.create(ViewName.BACK.getName(), true, true, images, session);
        doneButton = ButtonFactory.create(ViewName.DONE.getName(), true, true, images, session);
        backgroundLabel = ButtonFactory.create(ViewName.BACKGROUND.getName(), false, false, images, session);

        String hint = session.game.getString(R.string.search_hint);
        // The box shows the hint text with hintPaint while the query is empty, and takes the
        // keyboard it works with.
        searchBox = new ExpandableText(session.dbHelper.getAsset(ViewName.TEXT_BOX.getName()),
                query, hint, hintPaint,
                textPaint, keyboard);
        searchBox.addChild(backButton);

        DashedBox.Builder builder = new DashedBox.Builder();
        // An unfilled, undashed 1000 by 600 box at the origin; a touch-up on it collapses the
        // search box.
        dismissArea = builder.setFilled(false).setPosition(0, 0).setSize(1000, 600).setDashed(false).build();

        // Coordinates come from the Position enum in layout units.
        ButtonFactory.place(backButton, Position.BACK.getX(), Position.BACK.getY());
        ButtonFactory.place(searchBox, Position.TEXT_BOX.getX(), Position.TEXT_BOX.getY());
        ButtonFactory.place(doneButton, Position.DONE.getX(), Position.DONE.getY());

        uiGroup.add(backButton);
        uiGroup.add(doneButton);
        uiGroup.add(searchBox);
        uiGroup.add(dismissArea);

        images.add(keyboard);
        images.add(searchBox);

        listeners.add(keyboard);
        listeners.add(uiGroup);
        // The listener is set once every control has been added.
        uiGroup.setListener(this);

        session.trackScreen(AnalyticsLabels.ScreenName.SEARCH);
    }

    private void initPaints() {
        // Both paints are copies of the shared paint. The hint paint gets its own colour, and the
        // text paint is centred in Arial; both use a scaled size of 30.
        hintPaint = new Paint(session.paints.getPaint());
        hintPaint.setColor(0xffedbdbc);
        hintPaint.setTextSize(ir.bratevan.frameroid.util.Dimens.scale(30));

        textPaint = new Paint(session.paints.getPaint());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.createFromAsset(session.game.getAssets(), FontType.ARIAL.getFont()));
        textPaint.setTextSize(ir.bratevan.frameroid.util.Dimens.scale(30));
    }

    private void search() {
        // Shows progress before the request. The trimmed query goes out with offset 0 and a limit
        // of 90. The request object is passed to the callback so the second stage can reuse its
        // query.
        updateLoop.show();
        String queryString = getQuery();
        final CartoonSearch search = new CartoonSearch();
        search.setQuery(queryString);
        search.setOffset(0);
        search.setLimit(90);
        CartoonFinder cartoonFinder = new CartoonFinder();
        cartoonFinder.findCartoons(search, new ir.bratevan.frameroid.common.callback.Callback<TaskResult>() {
            @Override
            public void onResult(final TaskResult taskResult) {
                handleCartoonResponse(taskResult, search);
            }
        });
    }

    private String getQuery() {
        // Trims the text, so " cat " becomes "cat" and input of only spaces becomes empty.
        return query.toString().trim();
    }

    /**
     * Getting 90 or more name matches is a full page, so they are shown at once with no second
     * list; showResults replaces the null with an empty list. Fewer matches go on to the user-name
     * search, with progress still showing. Any other status hides progress and shows the
     * connection error.
     */
    private void handleCartoonResponse(final TaskResult taskResult, final CartoonSearch search) {
        switch (taskResult.getStatus()) {
            case SUCCESS:
                final CartoonList cartoonResults = ((CartoonList)taskResult.getAccount());
                final List<Cartoon> cartoons = cartoonResults.getCartoons();
                if (cartoons.size() >= 90) {
                    showResults(search, NameType.CARTOON_NAME, cartoons, null);
                } else {
                    searchUserCartoons(search, cartoonResults, cartoons);
                }
                return;
            default:
                final String s = logTag6;
                updateLoop.hide();
                Log.e(s, "error in getting cartoons");
                showSecondaryNotice(R.string.error_connection);
                return;
        }
    }

    /**
     * The limit is 90 minus the first-stage count; for example, 30 name matches leave 60 user-name
     * slots. User results are appended in place to the first list. A non-empty total opens the
     * results as user-name matches, with the user results as the second list. Zero in both stages
     * shows the no-match notice. On failure the server error shows, and any first-stage matches
     * still open as cartoon-name results.
     */
    private void searchUserCartoons(final CartoonSearch cartoonSearch,
                                    final CartoonList cartoonList,  final List<Cartoon> cartoons) {
        final CartoonSearch userSearch = new CartoonSearch();
        userSearch.setOffset(0);
        // fill the slots left over by the cartoon-name matches with user-name matches
        userSearch.setLimit((int)(90 - cartoonList.getCartoons().size()));
        userSearch.setUserName(cartoonSearch.getQuery());
        CartoonFinder cartoonFinder = new CartoonFinder();
        cartoonFinder.findCartoons(userSearch, new Callback<TaskResult>() {
            @Override
            public void onResult(final TaskResult taskResult) {
                switch (taskResult.getStatus()) {
                    case SUCCESS:
                        CartoonList userResults;
                        userResults = ((CartoonList)taskResult.getAccount());
                        if (userResults.getCartoons() != null) {
                            cartoons.addAll(userResults.getCartoons());
                        }
                        if (cartoons.size() > 0) {
                            showResults(userSearch, NameType.USER_NAME, cartoons,
                                    userResults.getCartoons() == null ? new ArrayList() : userResults.getCartoons());
                            break;
                        }
                        updateLoop.hide();
                        Log.e(logTag6, "no match found");
                        showSecondaryNotice(R.string.search_no_match_found);
                        break;
                    default:
                        final String s = logTag6;
                        updateLoop.hide();
                        showNotice(R.string.error_server);
                        if (cartoonList.getCartoons() != null && cartoonList.getCartoons().size() > 0) {
                            showResults(cartoonSearch, NameType.CARTOON_NAME, cartoons, new ArrayList());
                        }
                        Log.e(s, "error in searching for user cartoons");
                }
            }
        });
    }

    /**
     * Hides progress, gives the source the search and the kind of name it matched, and swaps a
     * null second list for an empty one. It sets this screen as parent before registering the new
     * scene and switching to it.
     */
    private void showResults(final CartoonSearch search, final NameType nameType,
                             final List<Cartoon> cartoons, final List<Cartoon> otherCartoons) {
        updateLoop.hide();
        ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseSource2 source
                = new ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseSource2();
        source.setSearch(search, nameType);
        AbstractScreen moreScene = new MoreCartoonScene(session, cartoons, source,
                otherCartoons == null ? new ArrayList<Cartoon>(): otherCartoons);
        moreScene.setParentScreen(this);
        session.registerScreen(moreScene);
        session.game.setScreen(moreScene);
    }

    @Override
    public void onTick(float elapsedGameTime) {
        super.onTick(elapsedGameTime);
        // Advances the progress indicator's animation every tick.
        updateLoop.update();
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        // Background first, then the controls, then the keyboard, with the progress indicator
        // drawn last on top.
        backgroundLabel.drawContent(canvas);
        uiGroup.drawContent(canvas);
        keyboard.drawContent(canvas);
        updateLoop.draw(canvas);
    }

    @Override
    public void onLayoutChange(LayoutChangeKey.Layout newLayout) {
        // Persian layouts switch the box's paint to the Koodak font and every other layout
        // switches it back to Arial, creating a new Typeface on each change.
        if ((newLayout == LayoutChangeKey.Layout.PERSIAN) || (newLayout == LayoutChangeKey.Layout.PERSIAN_SYM)) {
            searchBox.getPaint().setTypeface(Typeface.createFromAsset(session.game.getAssets(),
                    FontType.KOODAK.getFont()));
        } else {
            searchBox.getPaint().setTypeface(Typeface.createFromAsset(session.game.getAssets(),
                    FontType.ARIAL.getFont()));
        }
    }

    @Override
    public void onTouchDown(UiElement eventSource, float localX, float localY, int pointer) {
    }

    @Override
    public void onTouchUp(UiElement eventSource, boolean bln, float localX, float localY) {
        // Back and Done reuse the hardware-back and keyboard-done handlers, so each has a single
        // code path.
        if (bln) {
            if (eventSource == backButton) {
                onBackPressed();
            } else if (eventSource == doneButton) {
                onDone();
            } else if (eventSource == dismissArea) {
                searchBox.setExpanded(false);
            }
        }
    }

    @Override
    protected void suspend() {
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.SEARCH;
    }

    @Override
    public void onBackPressed() {
        // With the keyboard open, back only collapses the box; otherwise it hides any running
        // progress and returns to the parent screen.
        if (keyboard.isVisible()) {
            searchBox.setExpanded(false);
        } else {
            if (updateLoop.isShowing()) updateLoop.hide();
            session.game.setScreen(getParentScreen());
        }
    }

    @Override
    protected void onEnter() {
        // Expands the box on every entry, so the keyboard is ready at once.
        searchBox.updateLayout();
        searchBox.setExpanded(true);
    }

    @Override
    public void onDone() {
        // Only a trimmed query that StringUtils.isNotBlank accepts starts a search; anything else
        // shows the search_empty notice without a request.
        if (StringUtils.isNotBlank(getQuery())) {
            search();
        } else {
            showSecondaryNotice(R.string.search_empty);
        }
    }

    /**
     * Asset keys for the images this screen loads.
     */
    private static enum ViewName {
        BACK("btn_back"), BACKGROUND("background"), TEXT_BOX("textbox"), DONE("search_btn_search");

        String name;

        private ViewName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Layout-unit coordinates that ButtonFactory.place uses to position the controls.
     */
    private static enum Position {
        BACK(12, 508), TEXT_BOX(220, 68), DONE(435, 200);
        private float x;
        private float y;

        private Position(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
