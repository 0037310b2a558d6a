/*
 * Shows a horizontally scrolling grid of cartoon thumbnails, three per group, and loads more as
 * the user scrolls. An inner pager keeps every cartoon known so far, cuts it into pages of thirty
 * and, once the local pages run out, asks the server for up to ninety more through a call chosen
 * by the request type. New cartoons are filtered against those already held, paged, and the next
 * page is handed back through a callback. The scene turns each page into slider groups whose
 * images are fetched from a cache asynchronously. The flags loadingFromServer, hasMoreItems and
 * exhausted are shared between scene and pager, and decide when the loading indicator shows and
 * whether another server request is sent.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.more;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.BadgeType;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.BaseShowcaseView;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.NameType;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseView;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.CartoonHolder;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseHelper;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseSource2;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheFileType;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CachedFile;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ListDiffer;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonFinder;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.EventStatisticsClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonSearch;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SelectedCartoonsRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonList;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.EventStatistics;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TextLabel;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.ui.slider.Slider;
import ir.bratevan.frameroid.ui.slider.SliderListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This scene is responsible for listing cartoons in grid
 */
public class MoreCartoonScene extends AbstractScreen
        implements TouchListener<ItemListView>,SliderListener
{
    private static final String TAG=MoreCartoonScene.class.getName();
    /**
     * Every ShowcaseView created by populateItem, in creation order; handed whole to
     * ShowcaseHelper.loadCartoon when a thumbnail is tapped.
     */
    private List<ShowcaseView> cartoonItems;
    /**
     * Compares the cartoons already held with a server response; the size it reports feeds the
     * exhaustion test and the follow-up limit in a cartoon-name search.
     */
    private ListDiffer<Cartoon> seenFilter;
    /**
     * Children are ItemListView groups of at most three thumbnails; appendCartoons tops up the
     * last child before adding new ones.
     */
    private Slider<ItemListView> cartoonBoard;
    private ImageSprite backButton;
    private ImageSprite headerSprite;
    private TextLabel titleLabel;
    private TouchOffsetContainer<UiElement> layers;
    /**
     * Chooses the title, the badges and which server call requestMore makes; its search object has
     * its offset and limit changed in place and may be replaced by a user-name search.
     */
    private ShowcaseSource2 request;
    /**
     * Set true by nextPage just before requestMore; cleared only in the callback of
     * initialize(ItemListView), and only when the loading indicator is showing. While it is true,
     * no further page is requested.
     */
    private boolean loadingFromServer;
    private ImageSprite adminMarkSprite;
    private TextLabel unvisitedLabel;
    private TextLabel allLabel;
    /**
     * Vertical space taken by the title or header; set in initTitle and used for the slider start
     * offset once the first page holds more than three cartoons.
     */
    private float scrollOffset;
    private CartoonPager cartoonPager;
    /**
     * Decides whether initialize(ItemListView) shows the loading indicator; written by nextPage,
     * addNewCartoons, fetchPage and the user-name branch of initTitle.
     */
    private boolean hasMoreItems;
    /**
     * The same list object becomes the pager's allCartoons, so later additions also appear in it.
     */
    private List<Cartoon> initialCartoons;
    /**
     * Only set by the second constructor and stays null otherwise; initTitle treats null as
     * exhausted for user-name searches, and fetchPage appends every result it receives.
     */
    private List<Cartoon> loadedCartoons;

    public MoreCartoonScene(AppSession session, final List<Cartoon> initialCartoons, ShowcaseSource2 request)
    {
        super(session);
        this.initialCartoons = initialCartoons;
        this.request = request;
        // Must run after request and initialCartoons are assigned, because initCounters, initTitle
        // and the pager read them.
        initialize();
    }

    public MoreCartoonScene(AppSession session, List<Cartoon> items, ShowcaseSource2 request, List<Cartoon> allSearchedCartoons)
    {
        super(session);
        this.initialCartoons = items;
        this.request = request;
        this.loadedCartoons = allSearchedCartoons;
        initialize();
    }

    /**
     * Sets badges according to the request type and registers the view in cartoonItems. In an
     * event admin view the candidate badge shows only for a candidate that is not already
     * selected. A user request also marks the view's verification state.
     */
    private void populateItem(ShowcaseView cartoonSprite,Cartoon cartoon)
    {
        cartoonSprite.setStatus(BadgeType.TOP,cartoon.getTop());
        cartoonSprite.setStatus(BadgeType.SELECTED,cartoon.getSelected());
        cartoonItems.add(cartoonSprite);

        switch (request.getType())
        {
            case EVENT: {
                if(request.getEvent().isAdminView())
                {
                    cartoonSprite.setStatus(BadgeType.CANDIDATE_SELECTION,cartoon.isCandidateSelection() && !cartoon.getSelected());
                    cartoonSprite.setStatus(BadgeType.VERIFIED,cartoon.getVerified());
                }
                cartoonSprite.setStatus(BadgeType.POPULAR,BaseShowcaseView.hasBadge(cartoon));
                break;
            }
            case USER: {
                cartoonSprite.setStatus(BadgeType.VERIFIED,cartoon.getVerified());
                cartoonSprite.setStatus(BadgeType.POPULAR,BaseShowcaseView.hasBadge(cartoon));
                cartoonSprite.setVerification(cartoon.getVerified());
                break;
            }
            default:{
                cartoonSprite.setStatus(BadgeType.POPULAR,BaseShowcaseView.hasBadge(cartoon));
                break;
            }
        }
    }

    // arrange the cartoons in every slider tab
    private void groupIntoRows(final java.util.List<Cartoon> list) {
        // Full groups of three first. For eight cartoons rows is 2, covering indexes 0 to 5, and
        // restFrames is 2, so a third group holds indexes 6 and 7.
        int rows = list.size() / 3;
        for (int i = 0; i < rows; i++) {
            List<ShowcaseView> cartoonGroup = new ArrayList<ShowcaseView>();
            for (int j = 0; j < 3; j++) {
                addCartoonSprite(cartoonGroup, list.get(i * 3 + j));
            }
            ItemListView item = new ItemListView(cartoonGroup);
            cartoonBoard.addItem(item);
        }
        // check if there are remain frames to add in last row
        int restFrames = list.size() % 3;
        if (restFrames != 0) {
            List<ShowcaseView> cartoonGroup = new ArrayList<ShowcaseView>();
            for (int i = 0; i < restFrames; i++) {
                addCartoonSprite(cartoonGroup, list.get(rows * 3 + i));
            }
            ItemListView item = new ItemListView(cartoonGroup);
            cartoonBoard.addItem(item);
        }
    }
    /**
     * Builds a thumbnail with its view and like counts and badges, then adds it to the given
     * group. Its image is requested only when the model's image path contains a slash.
     * setCartoonMode(true), which onTouchUp checks before acting on a tap, runs only when that
     * image load succeeds.
     */
    private void addCartoonSprite(final List<ShowcaseView> cartoonGroup, final Cartoon cartoon) {
        ShowcaseView cartoonSprite = new ShowcaseView(new CartoonHolder(cartoon), false);
        cartoonSprite.setViewCount(cartoon.getViewCount());
        cartoonSprite.setLikeCount(cartoon.getLikeCount());
        populateItem(cartoonSprite, cartoon);
        cartoonGroup.add(cartoonSprite);
        final String cartoonFileName = cartoonSprite.getCartoon().getModel().getImagePath();
        if (cartoonFileName != null && cartoonFileName.contains("/")) {
            loadSnapshot(cartoonSprite,cartoon);
        }
    }

    /**
     * Fetches the cached image asynchronously. On SUCCESS it attaches the cached file to the view,
     * switches the view to cartoon mode and lays it out again. A layout failure is logged rather
     * than thrown, and any other status leaves the view unchanged.
     */
    private void loadSnapshot(final ShowcaseView showcaseView,Cartoon cartoon)
    {
        CacheManager.fetchCachedFile(CacheFileType.CARTOON_IMAGE,
                cartoon.getImagePath(), new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult taskResult) {
                        switch (taskResult.getStatus()) {
                            case SUCCESS: {
                                CachedFile cachedFile = (CachedFile) taskResult.getAccount();
                                AssetPath asset = cachedFile.getCacheFile();
                                // Releases the view before the cached asset is attached and laid
                                // out again.
                                showcaseView.release();
                                showcaseView.getCartoon().setFile(asset);
                                showcaseView.setCartoonMode(true);
                                try {
                                    showcaseView.onLayoutChange(session.game);
                                }catch (Exception ex)
                                {
                                    Log.e(TAG,"error in initializing the snapshot Bitmap"+ex.getMessage(),ex);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

    }

    /**
     * Fills the slider's last group up to three, then groups the rest. If the last group has two
     * and five cartoons arrive, remainedCartoons is 1, one cartoon joins that group, and the other
     * four become one group of three and one of one. Expects the slider to already hold a group.
     */
    private void appendCartoons(final List<Cartoon> cartoons)
    {
        final ItemListView lastGroup=cartoonBoard.getChildren().get(cartoonBoard.getChildren().size()-1);
        int remainedCartoons=3-lastGroup.getItems().size();
        if(remainedCartoons >0)
        {
            // Bounded by both counts, so fewer arrivals than free slots only partly fill the
            // group, and the remaining list is then empty.
            for(int i=0;i<remainedCartoons && i<cartoons.size();i++)
            {
                final Cartoon cartoon=cartoons.get(i);
                addCartoonSprite(lastGroup.getItems(),cartoon);
            }
            List<Cartoon> nextGroups=new ArrayList<>();
            for(int i=remainedCartoons;i<cartoons.size();i++)
                nextGroups.add(cartoons.get(i));
            groupIntoRows(nextGroups);
        }
        else
        {
            groupIntoRows(cartoons);
        }
    }

    /**
     * Order matters here. initCounters reads the event first. The lists exist before any sprite is
     * made. The pager is built before initTitle, whose user-name branch writes its exhausted flag.
     * layers exists before initTitle adds the title to it. The slider is built after initTitle,
     * because the first page's callback uses the scrollOffset set there.
     */
    private void initialize()
    {
        initCounters();
        cartoonItems=new ArrayList<>();
        seenFilter=new ListDiffer<>();
        //get back button
        backButton=ButtonFactory.create(SceneButton.BACK.getName(),true,true, images,session);
        adminMarkSprite=ButtonFactory.create(SceneButton.ADMIN_MARK.getName(),false,false,images,session);

        // Pages the initial cartoons immediately, so the first nextPage below can answer from
        // memory without a server call.
        cartoonPager=new CartoonPager(initialCartoons);
        ButtonFactory.place(backButton,12f,508f);
        ButtonFactory.place(adminMarkSprite, 890, 0);
        // Holds the back button and the title or header; its listener reacts only to the back
        // button.
        layers=new TouchOffsetContainer<>();
        layers.add(backButton);


        //listen for back button touch
        layers.setListener(new SceneTouchListener());


        //create the title label or header sprite
        initTitle();

        //create Group
        cartoonBoard =new Slider<>(0,Dimens.scale(0),
                Dimens.scale(1000),
                Dimens.scale(600),
                ItemListView.LIST_WIDTH,
                ItemListView.LIST_HEIGHT,
                session.game,
                false,false,false);
        // Registers this scene for touches on the thumbnail groups; addListener below routes
        // slider events such as onItemsRequested and onItemsChanged here.
        cartoonBoard.setListener(this);
        //channel the events to scene
        cartoonBoard.addListener(((SliderListener) this));

        // Default offset, replaced in the first page's callback when that page has more than one
        // group.
        cartoonBoard.setStartOffset(Dimens.scale(250));
        cartoonBoard.setBackgroundColor(0xFFECECEC);
        // With a title label scrollOffset is scale(40), so a first page of more than three
        // cartoons gives a start offset of scale(40) plus scale(20).
        cartoonPager.nextPage(new Callback<List<Cartoon>>() {
            @Override
            public void onResult(List<Cartoon> cartoons) {
                groupIntoRows(cartoons);
                if(cartoons.size() >3)
                    cartoonBoard.setStartOffset((int) (scrollOffset + Dimens.scale(20)));
            }
        });

        // Both the header layer and the slider receive input from the scene.
        listeners.add(layers);
        listeners.add(cartoonBoard);
        //push the scene shown into analytic
        session.trackScreen(AnalyticsLabels.ScreenName.MORE_CARTOON);
    }

    /**
     * Picks the heading. A player's own cartoons get a red label with the user name. A search gets
     * a red label with a fixed prefix followed by the quoted query or user name. Any other request
     * type shows its title image.
     */
    private void initTitle()
    {
        switch (request. getType())
        {
            case KAFSHDOOZAK_USER: {
                Paint paint=new Paint(AppSession.getInstance().paints.getPaint());
                paint.setColor(0xFFBF1E2E);
                paint.setTextSize(Dimens.scale(35));
                String userName=request.getSearch().getUserName();
                String title=session.game.getString(R.string.showcase_player_user_cartoons);
                titleLabel=new TextLabel(Dimens.scale(500),Dimens.scale(45),false,title+" "+userName,paint);
                layers.add(titleLabel);
                scrollOffset=Dimens.scale(40);
                break;
            }
            case SEARCH:{
                Paint paint=new Paint(AppSession.getInstance().paints.getPaint());
                paint.setColor(0xFFBF1E2E);
                paint.setTextSize(Dimens.scale(35));
                String title="";
                switch (request.getNameType())
                {
                    case CARTOON_NAME:
                        title=request.getSearch().getQuery();
                        break;
                    case USER_NAME:
                        title=request.getSearch().getUserName();
                        //fewer loaded cartoons than the search limit means there is nothing more to get
                        cartoonPager.exhausted=loadedCartoons ==null || loadedCartoons.size()<request.getSearch().getLimit();
                        hasMoreItems=!cartoonPager.exhausted;
                        break;
                    default:
                        break;
                }
                // A fixed prefix string followed by the title in double quotes.
                titleLabel=new TextLabel(Dimens.scale(500),Dimens.scale(45),false,"\u0646\u062a\u06cc\u062c\u0647 \u062c\u0633\u062a\u062c\u0648 \u0628\u0631\u0627\u06cc"+'"'+title+'"',paint);
                layers.add(titleLabel);
                scrollOffset=Dimens.scale(40);

                break;
            }
            default:
            {
                headerSprite=new ImageSprite(request.getTitleImage());
                images.add(headerSprite);
                ButtonFactory.place(headerSprite,0,15);
                layers.add(headerSprite);
                // Twice the header's top plus its height, leaving as much space below the header
                // as above it.
                scrollOffset= headerSprite.getY()*2+ headerSprite.getHeight();
            }
        }

    }

    /**
     * Runs only for an admin view of an event; otherwise both counter labels stay null, and the
     * draw method checks the same condition before using them. When the event has statistics, the
     * total and unvisited counts are loaded asynchronously and appended to the label texts.
     */
    private void initCounters()
    {
        Event event=request.getEvent();
        if(event!=null && event.isAdminView())
        {
            Paint paint=new Paint(session.paints.getPaint());
            paint.setTextSize(Dimens.scale(18));
            paint.setColor(0xFF555555);
            paint.setTextAlign(Paint.Align.RIGHT);
            String unvisitedText=session.game.getString(R.string.more_cartoon_unvisited_label);
            String allText=session.game.getString(R.string.more_cartoon_all_label);
            unvisitedLabel=new TextLabel(Dimens.scale(860),Dimens.scale(30),false,unvisitedText,paint);
            allLabel=new TextLabel(Dimens.scale(860),Dimens.scale(60),false,allText,paint);
            if(event.hasStatistics())
                new EventStatisticsClient().loadEventStatistics(event.getId(), new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult taskResult) {
                        switch (taskResult.getStatus())
                        {
                            case SUCCESS:{
                                EventStatistics eventStatistic=(EventStatistics)taskResult.getAccount();
                                allLabel.setText(allLabel.getText()+" "+eventStatistic.getTotalCount());
                                unvisitedLabel.setText(unvisitedLabel.getText()+" "+eventStatistic.getUnvisitedCount());
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
        }
    }

    private void reportRequest()
    {
        // Estimated from rows times three, so a partly filled last group counts as full.
        int cartoonCounter=cartoonBoard.getRowCount()*3;
        if(cartoonCounter>2000)
        {
            session.trackEvent(AnalyticsLabels.EventCategory.DEVELOPER,
                    AnalyticsLabels.EventAction.REQUESTED_MORE_CARTOON,">1000",0);
        }
        else
        {
            // Buckets of 90: 40 rows give 120 cartoons, group 1, label "90 - 180".
            int group=cartoonCounter/90;
            String label=String.format("%d - %d",group*90,(group+1)*90);
            session.trackEvent(AnalyticsLabels.EventCategory.DEVELOPER,
                    AnalyticsLabels.EventAction.REQUESTED_MORE_CARTOON,label,0);
        }
    }
    @Override
    public void onTick(float gameTime) {
        super.onTick(gameTime);
        cartoonBoard.onTouchMove(session.game.getInput());
        updateLoop.update();
    }

    /**
     * this method is to send request to get more items,
     * the items are loaded in another method {@link #initialize(ItemListView)}
     *
     * @param originator item that asks for more items
     */
    @Override
    public void onItemsRequested(Object originator) {
        // The slider passes the group that asked for more; the cast relies on the slider only
        // holding ItemListView children.
        initialize((ItemListView) originator);
    }

    /**
     *
     * @param items added items to slider
     */
    public void initialize(final ItemListView items) {
        // nextPage sets hasMoreItems once the last local page has been handed out, so the
        // indicator appears when the coming request is likely to reach the server. While a server
        // load is in flight nothing is requested.
        if(hasMoreItems && !updateLoop.isShowing())
            updateLoop.show();
        if(!loadingFromServer)
        {
            cartoonPager.nextPage(new Callback<List<Cartoon>>() {
                @Override
                public void onResult(List<Cartoon> cartoons) {
                    // A null or empty result adds nothing but still hides the indicator.
                    if(cartoons!=null && !cartoons.isEmpty())
                        appendCartoons(cartoons);
                    if(updateLoop.isShowing())
                    {
                        updateLoop.hide();
                        // Cleared only when the indicator was showing, so a server load started
                        // while it was hidden leaves the flag set.
                        loadingFromServer=false;
                    }
                }
            });
        }
    }

    public void onItemsReady(ItemListView originator) {

    }

    @Override
    public void onTouchDown(ItemListView sender, float x, float y, int touchOrder) {
    }

    /**
     * Acts only on live touches that land on a thumbnail in cartoon mode, that is, one whose image
     * has loaded. A cartoon tap opens it through ShowcaseHelper, with the admin flag taken from
     * the event. A tap on the unverified-user mark opens a guide page in the browser and records
     * an analytics event.
     */
    @Override
    public void onTouchUp(ItemListView sender, boolean isAlive, float x, float y) {
        if(isAlive)
        {
            ShowcaseView selectedItem=sender.findItemAt(x,y);
            if(selectedItem!=null && selectedItem.isCartoonMode())
            {
                switch (selectedItem.onClick(x,y))
                {
                    case CARTOON:
                        final Event event=request.getEvent();
                        ShowcaseHelper.loadCartoon(sender.findItemAt(x, y), this, updateLoop, event != null && event.isAdminView(), cartoonItems,request);
                        break;
                    case USER_UNVERIFIED: {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cartoon-studio.example/guide-to-make-better-cartoon.html"));
                        session.game.startActivity(browserIntent);
                        session.trackEvent(AnalyticsLabels.EventCategory.SHOWCASE,AnalyticsLabels.EventAction.USER_UNVERIFIED_SPRITE,null,0);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draw order is paint order: the slider first, then a translucent band of the slider's
     * background color over the top eighty scaled units. The admin mark and counters come next,
     * only in an event admin view. Then come the back button and title, and the loading indicator
     * last so it covers everything.
     */
    @Override
    protected void initialize(Canvas2 c) {
        cartoonBoard.drawContent(c);
        c.fillRect(Dimens.scale(0), Dimens.scale(0), Dimens.scale(1000), Dimens.scale(80),0xAAECECEC);
        if(request.getEvent()!=null && request.getEvent().isAdminView())
        {
            adminMarkSprite.drawContent(c);
            allLabel.drawContent(c);
            unvisitedLabel.drawContent(c);
        }
        layers.drawContent(c);

        updateLoop.draw(c);

    }

    @Override
    public void onItemsChanged(Object newValue) {
        // Forwards slider change notifications to onItemsReady.
        onItemsReady((ItemListView) newValue);
    }

    @Override
    protected void suspend() {
        ShowcaseView.ShowcaseImages.bottomLarge.recycle();
        ShowcaseView.ShowcaseImages.backgroundLarge.recycle();
        reportRequest();
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.MORE_CARTOON;
    }

    @Override
    public void onBackPressed() {
        session.game.setScreen(getParentScreen());
    }

    @Override
    protected void onEnter() {
        ShowcaseHelper.playBackgroundMusic();
        try{
            ShowcaseView.ShowcaseImages.bottomLarge= ImageLoader.load(session.dbHelper.getAsset(SceneButton.FRAME.getName()), session.game);
            ShowcaseView.ShowcaseImages.backgroundLarge= ImageLoader.load(session.dbHelper.getAsset(SceneButton.LOADING_FRAME.getName()), session.game);
        }catch (IOException ioe){
            Log.i(TAG,"error in initializing image");
        }
    }

    /**
     * Facilitates retrieving pages
     */
    private class CartoonPager
    {
        /**
         * Every cartoon known so far; its size is the offset for the next server request, and
         * contains() on it filters out repeats.
         */
        private List<Cartoon> allCartoons;
        /**
         * Pages of at most thirty cartoons; pageIndex is the next one to hand out, and new pages
         * are appended so unread pages keep their order.
         */
        private List<List<Cartoon>> pages;
        private int pageIndex;
        /**
         * Counts pages created by splitIntoPages.
         */
        private int totalPages=0;
        // no more item exists to get
        private boolean exhausted;
        /**
         * An empty initial list creates no pages, so the first nextPage goes to the server unless
         * the pager is already exhausted.
         */
        private CartoonPager(final List<Cartoon> initialCartoons)
        {
            this.allCartoons = initialCartoons;
            pages = new ArrayList<>();
            if(!initialCartoons.isEmpty())
            {
                // create pages
                splitIntoPages(initialCartoons);
            }
        }

        /**
         * Used for user-name searches. On success the response is added to loadedCartoons and
         * passed to addNewCartoons. The exhaustion flag set there is then overwritten: the pager
         * is exhausted only when the response is shorter than the limit and the ListDiffer size is
         * also below it. A failure delivers null to the listener.
         */
        private void fetchPage(CartoonSearch search,final Callback<List<Cartoon>> listener)
        {
            new CartoonFinder().findCartoons(search, new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult taskResult) {
                    switch (taskResult.getStatus()) {
                        case SUCCESS: {
                            CartoonList cartoonList = (CartoonList) taskResult.getAccount();
                            loadedCartoons.addAll(cartoonList.getCartoons());
                            addNewCartoons(cartoonList.getCartoons(), listener, search.getLimit());
                            // Written after addNewCartoons has already called nextPage, so it only
                            // affects later requests.
                            exhausted=cartoonList.getCartoons().size()<  search.getLimit() &&
                                    seenFilter.difference(allCartoons,cartoonList.getCartoons()).size()<search.getLimit();
                            hasMoreItems=!exhausted;
                            break;
                        }
                        default: {
                            Log.e(TAG, "Error in getting more animations");
                            listener.onResult(null);
                            break;
                        }
                    }
                }
            });
        }

        /**
         * offset is the batch size that was asked for; addNewCartoons compares the response length
         * with it to decide exhaustion.
         */
        private void fetchFromResponse(final TaskResult taskResult,final Callback<List<Cartoon>> listener,long offset)
        {
            addNewCartoons(ShowcaseHelper.extractCartoonList(taskResult),listener,offset);
        }
        /**
         * Thirty per page. Seventy-five cartoons give two full pages (indexes 0 to 29 and 30 to
         * 59) and a last page of fifteen (60 to 74), adding three to totalPages.
         */
        private void splitIntoPages(final java.util.List<Cartoon> cartoons) {
            long difference=cartoons.size()/30;
            long lastPageSize = cartoons.size() % 30;
            totalPages+= difference +(lastPageSize >0? 1:0);
            long index=0;
            for (int i = 0; i < difference; i++) {
                List<Cartoon> newLoaded = new ArrayList<Cartoon>();
                for (int j = (int) index; j < 30+index; j++) {
                    newLoaded.add(cartoons.get(j));
                }
                pages.add(newLoaded);
                index+=30;
            }
            if (lastPageSize >0) {
                List<Cartoon> lastLoaded = new ArrayList<Cartoon>();
                for (int i = (int) index; i < lastPageSize +index; i++) {
                    lastLoaded.add(cartoons.get(i));
                }
                pages.add(lastLoaded);
            }
        }

        /**
         * Keeps only cartoons not already held (by equals), appends them, pages them and hands out
         * the next page at once. Because pages were just added, that nextPage answers from memory.
         * The exhausted and hasMoreItems values set afterwards replace the ones nextPage set. If
         * ninety are asked for and sixty arrive, the pager becomes exhausted.
         */
        private void addNewCartoons(final List<Cartoon> cartoons,Callback<List<Cartoon>> listener,long serverBuffer)
        {
            List<Cartoon> newList=new ArrayList<>();
            for(Cartoon cartoon:cartoons)
            {
                if(!allCartoons.contains(cartoon))
                    newList.add(cartoon);
            }
            if(!newList.isEmpty()) {
                allCartoons.addAll(newList);
                splitIntoPages(newList);
                nextPage(listener);
                // we did good, there are some items that we ask for
                exhausted = cartoons.size()< serverBuffer;
                hasMoreItems=!exhausted;
            }else {
                Log.i(TAG, "there are no more Cartoons to get");
                listener.onResult(null);
                //we probably already ask for all items that exist in our category
                exhausted=true;
                hasMoreItems=false;
            }
        }
        private boolean hasNextPage()
        {
            return pageIndex<pages.size();
        }

        /**
         * Asks the server for the next batch, starting after what is already held. Every branch
         * that makes a call delivers null to the listener on failure. An unlisted request type
         * sends nothing and does not call the listener.
         */
        private void requestMore(final Callback<List<Cartoon>> listener)
        {
            switch (request.getType())
            {
                case KAFSHDOOZAK_USER: {
                    CartoonSearch search=request.getSearch();
                    // The search object belongs to the request, so this offset and limit stay on
                    // it for the next call.
                    search.setOffset(allCartoons.size());
                    search.setLimit(90);
                    new CartoonFinder().findCartoons(search, new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult taskResult) {
                            switch (taskResult.getStatus()) {
                                case SUCCESS: {
                                    CartoonList cartoonList = (CartoonList) taskResult.getAccount();
                                    addNewCartoons(cartoonList.getCartoons(), listener, search.getLimit());
                                    break;
                                }
                                default: {
                                    Log.e(TAG, "Error in getting more animations");
                                    listener.onResult(null);
                                    break;
                                }
                            }
                        }
                    });
                    break;
                }
                case SEARCH: {
                    CartoonSearch search=request.getSearch();
                    switch (request.getNameType())
                    {
                        case CARTOON_NAME:
                            search.setOffset((int) allCartoons.size());
                            search.setLimit(90);
                            new CartoonFinder().findCartoons(search, new Callback<TaskResult>() {
                                @Override
                                public void onResult(TaskResult taskResult) {
                                    switch (taskResult.getStatus()) {
                                        case SUCCESS: {
                                            final CartoonList cartoonList = (CartoonList) taskResult.getAccount();
                                            final List<Cartoon> cartoons=cartoonList.getCartoons();
                                            // A full batch of ninety is paged as usual. A shorter
                                            // one switches the request to a user-name search for
                                            // the same text, starting at offset 0. Its limit is
                                            // ninety minus the ListDiffer size, so a size of
                                            // thirty gives a limit of sixty. The short
                                            // cartoon-name response is not passed to
                                            // addNewCartoons; only the user-name results reach the
                                            // pager.
                                            if(cartoons.size()>=90)
                                                addNewCartoons(cartoons, listener, 90);
                                            else
                                            {
                                                int requestResult= (int) (90-seenFilter.difference(allCartoons,cartoonList.getCartoons()).size());
                                                CartoonSearch newRequest=new CartoonSearch();
                                                newRequest.setOffset(0);
                                                newRequest.setLimit(requestResult);
                                                newRequest.setUserName(search.getQuery());
                                                // client asks user cartoons
                                                request.setSearch(newRequest,NameType.USER_NAME);
                                                fetchPage(newRequest,listener);
                                            }
                                            break;
                                        }
                                        default: {
                                            Log.e(TAG, "Error in getting more animations");
                                            listener.onResult(null);
                                            break;
                                        }
                                    }
                                }
                            });
                            break;
                        case USER_NAME:
                            // continue after the cartoons loaded so far
                            long size= loadedCartoons.isEmpty() ? 0 :loadedCartoons.size();
                            CartoonSearch userSearch=request.getSearch();
                            userSearch.setOffset((int) size);
                            userSearch.setLimit(90);
                            // fetchPage appends each response to loadedCartoons, so the next
                            // offset moves past it.
                            fetchPage(userSearch,listener);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case EVENT:
                    // Offset is the count already held and the batch is ninety; the event id is
                    // cast to Long for the client call.
                    new CartoonClient().loadEventCartoons((Long) request.getEvent().getId(), allCartoons.size(), 90L
                            , new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult taskResult) {
                            switch (taskResult.getStatus())
                            {
                                case SUCCESS:
                                    fetchFromResponse(taskResult, listener, 90);
                                    break;
                                default:
                                    Log.e(TAG, "Error in getting more animations");
                                    listener.onResult(null);
                                    break;
                            }

                        }
                    });
                    break;
                case USER:
                    new CartoonClient().loadUserCartoons(allCartoons.size(),90L,new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult taskResult) {
                            switch (taskResult.getStatus())
                            {
                                case SUCCESS:
                                    // add new loaded cartoons and split it into pages
                                    fetchFromResponse(taskResult,listener,90);
                                    break;
                                default:
                                    Log.e(TAG, "Error in getting more animations");
                                    listener.onResult(null);
                                    break;
                            }
                        }
                    });
                    break;
                case SELECTION:
                    // The limit stored on this request object is reused as the exhaustion
                    // threshold in the callback.
                    final SelectedCartoonsRequest cartoonRequest = new SelectedCartoonsRequest();
                    cartoonRequest.setCategory(request.getCategoryType());
                    cartoonRequest.setOffset(Long.valueOf(allCartoons.size()));
                    cartoonRequest.setLimit(90L);
                    new CartoonClient().loadSelectedCartoons(cartoonRequest, new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult taskResult) {
                            switch (taskResult.getStatus())
                            {
                                case SUCCESS:
                                    // add new loaded cartoons and split it into pages
                                    fetchFromResponse(taskResult,listener,cartoonRequest.getLimit());
                                    break;
                                default:
                                    Log.e(TAG, "Error in getting more animations");
                                    listener.onResult(null);
                                    break;
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        /**
         * Has three outcomes. It hands out the next local page synchronously. Otherwise, when the
         * pager is not exhausted, it starts a server request whose results come back later through
         * addNewCartoons, which calls this method again. Otherwise it delivers null.
         */
        protected void nextPage(Callback<List<Cartoon>>  listener)
        {
            //check if there is a page left to return
            if(hasNextPage())
            {
                List<Cartoon> newList=pages.get(pageIndex);
                pageIndex++;
                // True once the page just handed out was the last local one, that is, when the
                // next request will have to go further.
                hasMoreItems=!hasNextPage();
                listener.onResult(newList);
            }
            else
            {
                //we are waiting for server
                if(!exhausted) {
                    Log.i(TAG,"Asking Server for More Cartoons");
                    // Set before requestMore, so a second scroll request during the load is
                    // ignored by initialize(ItemListView).
                    loadingFromServer=true;
                    requestMore(listener);
                }
                else
                {
                    if(hasMoreItems)
                    {
                        hasMoreItems=false;
                        Log.d(TAG,"no request sent because last time there was no item to get from server");
                    }
                    listener.onResult(null);
                }
            }
        }
    }
    /**
     * Reacts only to a live touch release on the back button; the title and header ignore touches.
     */
    private class SceneTouchListener implements TouchListener<UiElement> {

        @Override
        public void onTouchDown(UiElement sender, float x, float y, int touchOrder) {
        }

        @Override
        public void onTouchUp(UiElement sender, boolean isAlive, float x, float y) {
            if (isAlive) {
                if (sender == backButton) {
                    onBackPressed();
                }
            }
        }
    }
    /**
     * Each constant maps to an asset name, used by ButtonFactory.create for the back and
     * admin-mark sprites and by dbHelper.getAsset for the frame images.
     */
    enum SceneButton
    {
        BACK("btn_back"),FRAME("showcase_frame"),LOADING_GIF("event_loading"),
        LOADING_FRAME("showcase_loading_frame"),ADMIN_MARK("showcase_admin_mark");
        String name;
        SceneButton(String name)
        {
            this.name=name;
        }
        public String getName() {
            return name;
        }
    }

}
