/*
 * Shows a horizontal slider of event cards, one TicketEventLayer per Event, each starting with a
 * default card while its image is fetched in the background; when an image arrives the layer is
 * reconfigured and its director link and pack buttons are set up. The countdown ticket
 * (crossButton) gates sending a cartoon: a tap on a layer's send area opens the cartoon selection
 * screen while the ticket is unexpired, and otherwise switches the controller stack to the
 * purchase controller. A ticket is regained by watching an ad or by spending coins, and both paths
 * reset the stored free-ticket time to 0, set the ticket count to 1 and hide the free-ticket
 * button. onChanged records the active controller, which onBackPressed uses to choose between
 * leaving for the main menu and returning to the main controller. onEnter loads static assets
 * shared by every TicketEventLayer, and suspend closes or recycles them.
 */
package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import android.content.Intent;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardFrame;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.screen.event.cartoon.CartoonEventScreen;
import ir.bratevan.android.wonderfulkafshdoozak.export.CountdownTicket;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.packdetail.PackDetailsScreen;
import ir.bratevan.android.wonderfulkafshdoozak.stage.TimeoutListener;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationStore;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheFileType;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CachedFile;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerStack;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.TapsellAdLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CoinManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.CoinResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.DirectorInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.LazyImage;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.ui.slider.Slider;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.util.coin.CoinConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventScreen extends AbstractScreen implements TimeoutListener, ControllerListener, AdListener {
	private static final String TAG = EventScreen.class.getName();
	/**
	 * Design units scaled to the screen; used to size the director pack button once its card or
	 * cover image is ready.
	 */
	public static final float CARD_WIDTH = Dimens.scale(91);
	public static final float CARD_HEIGHT = Dimens.scale(82);

	/**
	 * Each constant carries the asset name it is stored under; getResource resolves it through the
	 * session's dbHelper, while some callers pass only getName() to ButtonFactory or dbHelper.
	 */
	enum ResourceKey {
		BACK("btn_back"), DEF_CARD("event_def_card"), CROSS("golden_ticket_cross"), TICKET("golden_ticket"), SEND_CARTOON("event_btn_send_cartoon"), FINISH_LABEL("event_lbl_finish"), TICKET_WINDOW(
				"golden_ticket_window"), FREE_TICKET("golden_ticket_free"), LOADING_GIF("event_loading"), PURCHASE_TICKET("event_btn_purchase_ticket"), DIRECTOR_DEF(
				"event_btn_def_director"), PACK_DIRECTOR_GUIDE("event_pack_director_guide"), NEW_EVENT_TAG("lanpg_new_packs_tag");
		private String name;

		ResourceKey(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public AssetPath getResource() {
			return AppSession.getInstance().dbHelper.getAsset(getName());
		}
	}

	/**
	 * Keys for buttonMap, the element map handed to both view controllers.
	 */
	enum ViewId {
		BACK, TICKET, CROSS, TICKET_WINDOW, DUMMY_CANCELER, FREE_TICKET, SLIDER, PURCHASE_TICKET, COIN_CONTAINER
	}

	/**
	 * Describes one of the pack's cards as a downloadable frame in external storage, carrying the
	 * item's name and version, so it can be both a download target for CacheManager and an image
	 * source for a LazyImage.
	 */
	private CardFrame createPackCard(CardItem item, Pack pack) {
		CardFrame card = new CardFrame();
		card.setStorageType(StorageType.EXT_FILE);
		card.setName(item.getName());
		card.setDownloadable(true);
		card.setPack(pack);
		card.setVersion(item.getVersion());
		return card;
	}

	/**
	 * Sets up the director buttons of one layer. Each button is first installed with the default
	 * director sprite and later reinitialized when its real image is ready: the link button shows
	 * the fetched director image, and the pack button shows the pack cover when the pack is
	 * already downloaded and up to date, otherwise one of its cards after the missing cards are
	 * downloaded.
	 */
	private void initialize(final TicketEventLayer layer) throws Exception {
		DirectorInfo directorInfo = layer.getAnimation().getDirectorInfo();
		if (directorInfo != null) {
			if (directorInfo.getLink() != null && !directorInfo.getLink().isEmpty()) {
				ImageSprite directLinkSprite = new ImageSprite(ResourceKey.DIRECTOR_DEF.getResource());
				final LazyImage lazyImage = new LazyImage(directLinkSprite);

				layer.setDirectLinkButton(lazyImage);
				layer.initItem(getGame(), layer.getDirectLinkButton());
				CacheManager.fetchCachedFile(CacheFileType.EVENT_IMAGE, layer.getAnimation().getDirectorImage(), new Callback<TaskResult>() {
					@Override
					public void onResult(TaskResult result) {
						switch (result.getStatus()) {
							case SUCCESS:
								CachedFile cachedFile = (CachedFile) result.getAccount();
								AssetPath asset = cachedFile.getCacheFile();
								lazyImage.setSource(asset);
								lazyImage.setFallback(true);
								// The item is recycled before initItem so the image loaded from
								// the previous source is released and the new source is loaded in
								// its place.
								layer.recycleItem(layer.getDirectLinkButton());
								layer.initItem(getGame(), layer.getDirectLinkButton());
								break;
							default:
								Log.i(TAG, "problem in downloading the image of event");
								break;
						}
					}
				});

			}
			if (directorInfo.getPackId() != null && !directorInfo.getPackId().isEmpty()) {
				ImageSprite directPackSprite = new ImageSprite(ResourceKey.DIRECTOR_DEF.getResource());
				final LazyImage lazyImage = new LazyImage(directPackSprite);

				layer.setDirectPackButton(lazyImage);
				layer.initItem(getGame(), layer.getDirectPackButton());
				// The pack is looked up only after the button is already shown with the default
				// sprite, so the default stays visible until one of the branches below replaces
				// it.
				final Pack pack = session.dataCache.findGroup(directorInfo.getPackId());
				Set<CardFrame> cardFrames = new HashSet<CardFrame>();
				CardFrame topCrad = null;
				for (CardItem item : pack.getCardItems()) {
					// Only items whose names end in "_card" are collected for download; when
					// several match, topCrad ends as the last one iterated, and that one becomes
					// the button image after the download.
					if (item.getName().endsWith("_card")) {
						topCrad = createPackCard(item, pack);
						cardFrames.add(topCrad);
					}
				}
				if (!pack.needsDownload() && !pack.isUpdatePending()) {
					// the pack's own cover can be shown without downloading the cards
					lazyImage.setSource(session.dataCache.findGroup(directorInfo.getPackId()).getCover());
					lazyImage.setSize(CARD_WIDTH, CARD_HEIGHT);
					lazyImage.setFallback(true);
					layer.recycleItem(layer.getDirectPackButton());
					layer.initItem(getGame(), layer.getDirectPackButton());
				} else {
					// Copied into a final local so the callback can use it.
					final CardFrame frame = topCrad;
					CacheManager.downloadMissing(null, null, cardFrames, new Callback<TaskResult>() {
						@Override
						public void onResult(TaskResult result) {
							switch (result.getStatus()) {
								case SUCCESS:
									lazyImage.setSource(frame);
									lazyImage.setSize(CARD_WIDTH, CARD_HEIGHT);
									lazyImage.setFallback(true);
									layer.recycleItem(layer.getDirectPackButton());
									layer.initItem(getGame(), layer.getDirectPackButton());
									break;
								default:
									Log.e(TAG, "error in downloading Image of packs");
									break;
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Callback target for each event image fetch. eventIndex is the slider child position, which
	 * matches the event list index because loadCartoons adds one layer per event in list order.
	 * isFree chooses which of the send and info buttons becomes visible; both were hidden when the
	 * layer was created.
	 */
	private void onEventImageLoaded(TaskResult result, int eventIndex, boolean isFree) {
		switch (result.getStatus()) {
			case SUCCESS:
				try {
					CachedFile cachedFile = (CachedFile) result.getAccount();
					AssetPath asset = cachedFile.getCacheFile();
					TicketEventLayer layer = (TicketEventLayer) slider.getChildren().get(eventIndex);
					// This runs before release. If it throws, the error is logged and the layer
					// is still shown, without the director buttons that failed to set up.
					try {
						initialize(layer);
					} catch (Exception e) {
						Log.e(TAG, "exception in initializing director buttons", e);
					}
					if (layer != null) {
						layer.release();
						layer.setEventMode(true);
						layer.setEvent(asset);
						// The layer is re-laid out after its content changes and the slider
						// refreshed so the new image and button visibility are drawn.
						layer.onLayoutChange(session.game);
						layer.getSendButton().setVisible(isFree);
						layer.getInfoButton().setVisible(!isFree);
						slider.refresh();
					}
				} catch (Exception e) {
					Log.e(TAG, "exception in initializing event image", e);
				}
				break;
			default:
				Log.i(TAG, "problem in downloading the image of event");
				break;
		}
	}

	/**
	 * Switches the controller stack; the switch is reported through onChanged, which keeps
	 * currentTarget in step.
	 */
	private void addTouchable(ViewController controller) {
		cartoonScroller.navigateTo(controller);
	}

	/**
	 * Records the element under its key for the controllers; only when a container is given is the
	 * element also registered for touches. The slider and ticket window are mapped without one,
	 * the slider getting its own listener instead.
	 */
	private void putButton(UiElement element, ViewId key, ElementCallback<UiElement> listener) {
		buttonMap.put(key, element);
		if (listener != null) {
			listener.add(element);
		}
	}

	/**
	 * Set at the end of initUi; added to duration to get the elapsed time passed to
	 * CartoonEventScreen.
	 */
	private long startTime;
	private Slider<TicketEventLayer> slider;
	private boolean isFree;
	/**
	 * Read from settings with 0 as the default when nothing is stored, and passed to the countdown
	 * ticket.
	 */
	private long lastFreeTicketTime;
	private ImageSprite backButton, ticketButton, ticketWindowButton, freeTicketButton, purchaseTicketButton;
	private DashedBox dummyCanceler;
	private CountdownTicket crossButton;
	private TapsellAdLoader goldenTicketHandler;
	/**
	 * Shared with both view controllers; hideFreeTicket removes the free-ticket entry from it.
	 */
	private Map<ViewId, UiElement> buttonMap;
	/**
	 * Opened in onEnter for decoding the loading animation and closed in suspend.
	 */
	private InputStream loadingGifStream;
	private long duration;

	private List<Event> eventList;
	private Paint textPaint;
	private Paint coinPaint;

	private ControllerStack cartoonScroller;
	private ViewController touchHandler;
	private ViewController directorHandler;
	private ViewController currentTarget;

	/**
	 * The UI is built right away, so eventList must be non-null: loadCartoons iterates it during
	 * construction.
	 */
	public EventScreen(AppSession session, long duration, boolean isFree, List<Event> eventList) {
		super(session);
		this.isFree = isFree;
		this.duration = duration;
		this.eventList = eventList;
		initUi();
	}

	/**
	 * Order matters here: paints are created before the countdown ticket that draws with them, the
	 * ticket exists before its expiry is checked, and the slider exists before loadCartoons adds
	 * layers. The stack's listener is attached before the first navigateTo, so onChanged is in
	 * place for that first switch.
	 */
	private void initUi() {
		initPaints();

		final TouchOffsetContainer container = new TouchOffsetContainer();
		slider = new Slider<TicketEventLayer>(0, Dimens.scale(96), Dimens.scale(1000), Dimens.scale(600), Dimens.scale(878), Dimens.scale(356), session.game, false, false, true);
		goldenTicketHandler = new TapsellAdLoader();
		slider.setLooping(false);
		lastFreeTicketTime = session.getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0L);

		buttonMap = new HashMap<ViewId, UiElement>();
		backButton = ButtonFactory.create(ResourceKey.BACK.getName(), true, true, images, session);
		ticketButton = ButtonFactory.create(ResourceKey.TICKET.getName(), true, true, images, session);
		ticketWindowButton = ButtonFactory.create(ResourceKey.TICKET_WINDOW.getName(), true, true, images, session);
		freeTicketButton = ButtonFactory.create(ResourceKey.FREE_TICKET.getName(), true, true, images, session);
		purchaseTicketButton = ButtonFactory.create(ResourceKey.PURCHASE_TICKET.getName(), true, true, images, session);
		dummyCanceler = new DashedBox.Builder().setFilled(false).setSize(1000, 600).build();
		// The period argument is 7 * 24 * 3600 * 1000 = 604,800,000 ms, seven days, which still
		// fits in an int (limit about 2.147 billion).
		crossButton = new CountdownTicket(session.dbHelper.getAsset(ResourceKey.CROSS.getName()), 1, 7 * 24 * 3600 * 1000, lastFreeTicketTime, textPaint, coinPaint, duration);
		crossButton.setListener(this);
		images.add(crossButton);
		initCoinContainer();
		images.add(getCoinContainer());
		putButton(slider, ViewId.SLIDER, null);
		putButton(backButton, ViewId.BACK, container);
		putButton(purchaseTicketButton, ViewId.PURCHASE_TICKET, container);
		putButton(getCoinContainer(), ViewId.COIN_CONTAINER, container);
		putButton(dummyCanceler, ViewId.DUMMY_CANCELER, container);
		putButton(ticketButton, ViewId.TICKET, container);
		putButton(crossButton, ViewId.CROSS, container);

		// The free-ticket button takes touches only when the screen was opened as free and the
		// countdown has already run out.
		if (isFree && crossButton.isExpired()) {
			putButton(freeTicketButton, ViewId.FREE_TICKET, container);
		}

		putButton(ticketWindowButton, ViewId.TICKET_WINDOW, null);
		loadCartoons();
		cartoonScroller = new ControllerStack();
		// Both controllers work on the same buttonMap; the purchase controller also gets the
		// countdown ticket.
		touchHandler = new FreeTicketScreen(buttonMap);
		directorHandler = new TicketPurchaseScreen(buttonMap, crossButton);

		container.setListener(new TicketClickListener());
		slider.setListener(new CardClickListener());
		listeners.add(container);
		listeners.add(slider);

		cartoonScroller.setListener(this);
		cartoonScroller.navigateTo(touchHandler);

		startTime = System.currentTimeMillis();
		session.trackScreen(ScreenName.EVENT);
	}

	/**
	 * Dispatches a released touch on a layer by the region hitTest reports; other regions do
	 * nothing.
	 */
	private class CardClickListener implements TouchListener<TicketEventLayer> {
		@Override
		public void onTouchDown(TicketEventLayer layer, float x, float y, int pointer) {

		}

		@Override
		public void onTouchUp(TicketEventLayer layer, boolean inBounds, float x, float y) {
			// Releases outside the layer are ignored.
			if (!inBounds) return;
			switch (layer.hitTest(x, y)) {
				case SEND:
					if (hasCartoons()) {
						if (!crossButton.isExpired()) {
							// Elapsed time is the time passed here plus the duration given to the
							// constructor; for example duration 60000 with 15000 ms since initUi
							// gives 75000.
							long elapsed = (System.currentTimeMillis() - startTime) + duration;
							CartoonEventScreen screen = new CartoonEventScreen(session, elapsed, layer.getAnimation());
							session.screens.put(ScreenId.EVENT_SELECT_CARTOON, screen);
							session.game.setScreen(screen);
							session.trackEvent(EventCategory.EVENT, EventAction.SELECT_CARTOON, layer.getAnimation().getName(), 0);

						} else {
							// With no ticket left the user is told to wait and the purchase
							// controller is brought forward.
							showSecondaryNotifyError(session.game.getString(R.string.waiting_ticket), 3000L);
							// set directorHandler to the current displayed screen
							addTouchable(directorHandler);
						}
					} else {
						showSecondaryNotifyError(session.game.getString(R.string.event_no_animation_is_made), 3000L);
					}
					break;
				case DIRECT_LINK:
					session.trackEvent(EventCategory.EVENT, EventAction.DIRECTOR_LINK, layer.getAnimation().getName(), 0);

					// Opens the director link with an ACTION_VIEW intent, handled by whichever app
					// the system picks for that URI.
					String eventUrl = layer.getAnimation().getDirectorInfo().getLink();
					Intent linkIntent = new Intent(Intent.ACTION_VIEW);
					linkIntent.setData(Uri.parse(eventUrl));
					session.game.startActivity(linkIntent);
					break;
				case DIRECT_PACK:
					// The same non-empty pack id check as in initialize decides whether there is a
					// pack to open.
					if (layer.getAnimation().getDirectorInfo() != null && layer.getAnimation().getDirectorInfo().getPackId() != null && !layer.getAnimation().getDirectorInfo().getPackId().isEmpty()) {
						PackDetailsScreen packDetailsScreen = new PackDetailsScreen(session, session.dataCache.findGroup(layer.getAnimation().getDirectorInfo().getPackId()));
						packDetailsScreen.setParentScreen(EventScreen.this);
						session.registerScreen(packDetailsScreen);
						session.game.setScreen(packDetailsScreen);
						session.trackEvent(EventCategory.EVENT, EventAction.DIRECTOR_PACK, layer.getAnimation().getName(), 0);
					}
					break;
				default:
					break;

			}
		}
	}

	/**
	 * Matches the touched element by identity against the screen's buttons; unmatched elements are
	 * ignored. Both the back button and the full-screen dummy canceler lead to onBackPressed.
	 */
	private class TicketClickListener implements TouchListener<UiElement> {
		@Override
		public void onTouchDown(UiElement element, float x, float y, int pointer) {
		}

		@Override
		public void onTouchUp(UiElement element, boolean inBounds, float x, float y) {
			if (inBounds) {
				if (element == backButton) {
					onBackPressed();
				} else if (element == ticketButton) {
					cartoonScroller.navigateTo(directorHandler);
				} else if (element == dummyCanceler) {
					onBackPressed();
				} else if (element == freeTicketButton) {
					goldenTicketHandler.showAd();
				} else if (element == purchaseTicketButton) {
					buyTicket();
				} else if (element == getCoinContainer()) {
					attachCoinScreen();
					session.trackEvent(EventCategory.ENTER_COIN, EventAction.CLICK, ScreenName.EVENT.getScreenName(), 0);
				}
			}
		}
	}

	/**
	 * coinPaint copies textPaint after its setup, so it shares the color, left alignment and
	 * typeface and differs only in size, 30 against 60 scaled units.
	 */
	private void initPaints() {
		textPaint = session.paints.getPaint();
		// The shared paint is copied so that the color, size and font below do not
		// change the shared one.
		textPaint = new TextPaint(textPaint);
		textPaint.setColor(0xfffbcd60);
		textPaint.setTextSize(Dimens.scale(60));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(Typeface.createFromAsset(session.game.getAssets(), FontType.KOODAK.getFont()));

		coinPaint = new Paint(textPaint);
		coinPaint.setTextSize(Dimens.scale(30));
	}

	/**
	 * Creates one layer per event with the default card and with send and info buttons hidden,
	 * then starts an image fetch for each; the captured index and free flag let the callback find
	 * and configure the right layer.
	 */
	private synchronized void loadCartoons() {

		for (int i = 0; i < eventList.size(); i++) {
			TicketEventLayer layer = new TicketEventLayer(session.dbHelper.getAsset(ResourceKey.DEF_CARD.getName()), session.dbHelper.getAsset(ResourceKey.SEND_CARTOON.getName()), ResourceKey.FINISH_LABEL
					.getResource(), eventList.get(i));
			layer.getSendButton().setVisible(false);
			layer.getInfoButton().setVisible(false);
			layer.setShowBadge(eventList.get(i).isNew());

			slider.addItem(layer);
			// Refreshing after each add keeps the slider consistent while layers are appended one
			// at a time.
			slider.refresh();
			final boolean free = eventList.get(i).isFree();
			final int eventIndex = i;
			CacheManager.fetchCachedFile(CacheFileType.EVENT_IMAGE, eventList.get(i).getImage(), new Callback<TaskResult>() {
				@Override
				public void onResult(TaskResult result) {
					onEventImageLoaded(result, eventIndex, free);
				}
			});
		}
	}

	/**
	 * Hides the button and drops its entry from buttonMap; the containsValue check skips the
	 * removal when it was never registered, as when the screen is not free.
	 */
	private void hideFreeTicket() {
		freeTicketButton.setVisible(false);
		if (buttonMap.containsValue(freeTicketButton)) {
			buttonMap.remove(ViewId.FREE_TICKET);
		}
	}

	/**
	 * When the countdown finishes the ticket count goes back to 1 and the free-ticket offer is
	 * withdrawn.
	 */
	@Override
	public void onTimeout() {
		crossButton.setCount(1);
		hideFreeTicket();
	}

	/**
	 * Each tick the controller stack is updated before the slider reads input for dragging, then
	 * the progress overlay advances.
	 */
	@Override
	public void onTick(float gameTime) {
		super.onTick(gameTime);
		cartoonScroller.destroy();
		slider.onTouchMove(session.game.getInput());
		updateLoop.update();
	}

	/**
	 * Drawing order sets the layering: the grey content area, then the slider, then the red top
	 * bar over the first 96 scaled units so anything the slider draws above its area is covered,
	 * then the controllers, with the progress overlay last on top.
	 */
	@Override
	protected void initialize(Canvas2 canvas2) {
		canvas2.fillRect(0, Dimens.scale(96), Dimens.scale(1000), Dimens.scale(600), 0xffececec);

		slider.drawContent(canvas2);
		canvas2.fillRect(0, 0, Dimens.scale(1000), Dimens.scale(96), 0xffbf1e2e);
		cartoonScroller.attach(canvas2);
		updateLoop.draw(canvas2);
	}

	@Override
	public void onAdLoaded(boolean isSuccessful) {
	}

	/**
	 * A completed ad grants the ticket the same way a purchase does: stored time reset to 0, count
	 * set to 1, free-ticket offer hidden; an incomplete one only shows a message.
	 */
	@Override
	public void onAdFinished(boolean isSuccessful) {
		if (isSuccessful) {
			session.getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0L);
			crossButton.setCount(1);
			showNotifyError(session.game.getString(R.string.tapsell_ticket_successful), 3000L);
			hideFreeTicket();
		} else {
			showNotifyError(session.game.getString(R.string.tapsell_watch_incomplete), 3000L);
		}
	}

	/**
	 * Builds a new store over the game's storage on each call and reports whether it holds any
	 * animation.
	 */
	private boolean hasCartoons() {
		AnimationStore store = new AnimationStore(session.game.getStorage());
		return store.getAll().size() > 0;
	}

	/**
	 * Shows the progress overlay and spends 100 coins, encoded before sending. Every result branch
	 * hides the overlay: success updates the user's coins and grants the ticket, NOT_ENOUGH sends
	 * the user to the coin screen, and any other status shows a transaction error.
	 */
	private void buyTicket() {
		updateLoop.show();
		CoinManager coinManager = new CoinManager();
		coinManager.consumeCoin(CoinConverter.encode(100), new Callback<TaskResult>() {
			@Override
			public void onResult(TaskResult result) {
				switch (result.getStatus()) {
					case SUCCESS:
						CoinResponse response = (CoinResponse) result.getAccount();
						session.getUser().setCoins(CoinConverter.decode(response.getCoins()));
						session.getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0l);
						crossButton.setCount(1);
						hideFreeTicket();
						purchaseTicketButton.setVisible(false);
						updateLoop.hide();
						updateCoins(CoinConverter.decode(response.getCoins()));
						session.trackEvent(EventCategory.COIN_SPENT, EventAction.EVENT_TICKET, null, 0);
						break;
					case NOT_ENOUGH:
						updateLoop.hide();
						showNotice(R.string.not_enough_coin);
						Log.e(TAG, "not enough coin to buy silver ticket");
						EventScreen.this.attachCoinScreen();
						session.trackEvent(EventCategory.ENTER_COIN, EventAction.NOT_ENOUGH, ScreenName.EVENT.getScreenName(), 0);
						break;
					default:
						Log.e(TAG, "error in purchasing silver ticket");
						updateLoop.hide();
						showSecondaryNotice(R.string.error_coin_transaction);
						break;
				}
			}
		});
	}

	/**
	 * Releases what onEnter loaded: the loading stream and the shared static bitmaps. Only close
	 * can throw IOException, so a failure there skips the bitmap recycling.
	 */
	@Override
	protected void suspend() {
		try {
			if (loadingGifStream != null)
				loadingGifStream.close();
			if (TicketEventLayer.Assets.badge != null)
				TicketEventLayer.Assets.badge.recycle();
			if (TicketEventLayer.Assets.overlay != null)
				TicketEventLayer.Assets.overlay.recycle();
		} catch (IOException e) {
			Log.e(TAG, "Exception in closing the gif loading stream", e);
		}
	}

	@Override
	public ScreenId getScreenType() {
		return ScreenId.EVENT;
	}

	/**
	 * Keeps the active controller so onBackPressed knows which one is on top.
	 */
	@Override
	public void onChanged(ViewController last, ViewController current) {
		currentTarget = current;
	}

	/**
	 * From the main controller back leaves for the main menu; from the purchase controller it
	 * returns to the main controller; with any other controller nothing happens.
	 */
	@Override
	public void onBackPressed() {
		if (currentTarget == touchHandler) {
			MainMenuScreen screen = new MainMenuScreen(session);
			session.registerScreen(screen);
			session.game.setScreen(screen);
		} else if (currentTarget == directorHandler) {
			addTouchable(touchHandler);
		}
	}

	/**
	 * The ad listener is set here rather than in initUi. The assets are static fields shared by
	 * every TicketEventLayer; the loads run in order, so an IOException stops the remaining ones,
	 * and the stream stays open after the movie is decoded until suspend closes it.
	 */
	@Override
	protected void onEnter() {
		goldenTicketHandler.setListener(this);
		initCoinContainer();
		AssetPath loading = session.dbHelper.getAsset(ResourceKey.LOADING_GIF.getName());
		AssetPath tag = session.dbHelper.getAsset(ResourceKey.NEW_EVENT_TAG.getName());
		AssetPath guideOverlay = session.dbHelper.getAsset(ResourceKey.PACK_DIRECTOR_GUIDE.getName());

		try {
			loadingGifStream = session.game.getStorage().openInput(loading);
			TicketEventLayer.Assets.badge = ImageLoader.load(tag, session.game);
			TicketEventLayer.Assets.overlay = ImageLoader.load(guideOverlay, session.game);
			TicketEventLayer.Assets.movie = Movie.decodeStream(loadingGifStream);
		} catch (IOException e) {
			Log.e(TAG, "Io Exception in decoding loading gif", e);
		}
	}
}
