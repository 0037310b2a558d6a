/*
 * Shows a scrolling carousel of pack cards with back, coin and redeem buttons, and drops four
 * preview images under the selected card once the carousel stops. onTick runs a three-state
 * machine: INVISIBLE waits for the carousel to settle, GOING_DOWN builds the selected card's
 * images and drops them into a damped bounce, and GOING_UP lifts them away when scrolling resumes,
 * then releases them. Tapping a ready card opens its details screen and links the two screens as
 * each other's parent, while back leads to the LANPG dialog. onEnter reloads bitmaps and remote
 * keys, records seen packs and starts looping music.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest;

import android.media.MediaPlayer;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.packdetail.PackDetailsScreen;
import ir.bratevan.android.wonderfulkafshdoozak.redeem.RedeemScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.BitmapView;
import ir.bratevan.frameroid.ui.ButtonSprite;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.gallery.Carousel;

import java.util.ArrayList;
import java.util.List;

public class ChestScreen extends AbstractScreen implements Callback<ChestCard> {
	private static final String TAG = ChestScreen.class.getName();

	private static final float CAROUSEL_WIDTH = Dimens.scale(135f);
	
	public static final float CHEST_TOP = Dimens.scale(362f);
	public static final float CHEST_BOTTOM = Dimens.scale(396f);

	private static final float CHEST_WIDTH = Dimens.scale(160f);

	private static final float ITEM_WIDTH = Dimens.scale(90f), ITEM_HEIGHT = Dimens.scale(90f);
	private static final float ITEM_MARGIN = Dimens.scale(10f);

	private final AssetCatalog gameData;
	private final ChestBitmaps bitmaps;
	
	private Carousel<ChestCard> carousel;

	private TouchOffsetContainer<Clickable> inputGroup;

	private ImageSprite backActor, redeemActor;
	
	private ImageSprite backgroundActor;

	private BitmapView[] items;
	private long[] itemTimes;
	private boolean[] itemRevealed;

	/**
	 * Starts INVISIBLE so the first tick with a settled carousel builds the preview images.
	 */
	private PriceTrend state = PriceTrend.INVISIBLE;

	/**
	 * Resting line for the bounce: half the chest width minus half an item, 80 - 45 = 35 scaled
	 * units.
	 */
	private float itemsStartY = CHEST_WIDTH/2 - ITEM_HEIGHT/2;

	List<Pack> packs = new ArrayList<>();

	/**
	 * Copied from the selected card's readiness; initialize draws the previews only when it is
	 * true, so the placeholders built for a card that is not ready are animated but never drawn.
	 */
	private boolean anyOwned = false;

	public ChestScreen(AppSession session) {
		super(session);
		
		this.gameData = session.dbHelper;
		this.bitmaps = new ChestBitmaps(session);

		initScreen();
	}
	
	private AssetPath resolveImage(ChestImage image) {
		return gameData.getAsset(image.getName());
	}
	
	/**
	 * clickableView chooses a ButtonSprite over a plain ImageSprite, clickable only sets the touch
	 * flag, and every sprite made here is added to images.
	 */
	private ImageSprite createButton(ChestImage chestImage, boolean clickable, boolean clickableView) {
		
		AssetPath resImage = session.dbHelper.getAsset(chestImage.getName());

		ImageSprite result;

		if(!clickableView) {
			result = new ImageSprite(resImage);
		} else {

			result = new ButtonSprite(resImage);

		}

		result.setClickable(clickable);
		
		images.add(result);

		return result;
	}

	private void setState(PriceTrend state) {
		try {

			this.state = state;

			switch (state) {
				case GOING_DOWN:
					ChestCard selectedCard = carousel.getSelectedItem();

					anyOwned = selectedCard.isCardReady();

					// Four slots are always built; a ready card must supply at least four images,
					// which are cast to AssetPath.
					items = new BitmapView[4];
					itemTimes = new long[4];
					itemRevealed = new boolean[4];

					for(int i=0; i<4; i++) {

						BitmapView itemActor;

						if(selectedCard.isCardReady()) {
							itemActor = new BitmapView((AssetPath) selectedCard.getCardImages().get(i), ITEM_WIDTH, ITEM_HEIGHT);
						} else {
							itemActor = new BitmapView(resolveImage(ChestImage.EMPTY), Dimens.scale(10f), Dimens.scale(10f));
						}
						// Centers the row on the carousel: for i = 0..3 the left edges sit at
						// -195, -95, 5 and 105 scaled units from center, 100 apart. Start heights
						// of -180 to -450 place each later item higher above the screen, so they
						// arrive one after another.
						itemActor.setPosition((i-2)*ITEM_WIDTH + (i-2+.5f)*ITEM_MARGIN + carousel.getCenterX(), -ITEM_HEIGHT*(i+2)*1f);
						itemActor.onLayoutChange(session.game);
						items[i] = itemActor;

						itemTimes[i] = 0;
						// Here true means still falling; onTick moves the item down until its
						// threshold, then flips the flag to false and starts the bounce clock.
						itemRevealed[i] = true;
					}
				break;

				case INVISIBLE:

					if(items != null) {
						BitmapView[] toRemove = items;
						// Cleared before release so ticks and drawing never touch released views.
						items = null;
						for(int i=0; i<toRemove.length; i++) {
							if(toRemove[i] != null) toRemove[i].release();
						}
					}


					this.state = PriceTrend.INVISIBLE;
				break;
			}

		} catch (Exception e) {
			Log.e(TAG, "Could not init sample actor image", e);
		}
	}

	private void initScreen() {

		backgroundActor = createButton(ChestImage.BACKGROUND, false, false);
		backActor = createButton(ChestImage.BACK, true, true);
		redeemActor = createButton(ChestImage.REDEEM, true, true);

		carousel = new Carousel<>(0f, CHEST_WIDTH, session.game.getScreenSize().getWidth(), CHEST_BOTTOM, CHEST_TOP, CHEST_BOTTOM, session.game, false, true, CAROUSEL_WIDTH, 3f, 20f, true);
		// Starts on the first card; loadPacks below needs this carousel to exist.
		carousel.scrollTo(0);
		carousel.setListener(this);

		initCoinContainer();
		
		inputGroup = new TouchOffsetContainer<>();
		inputGroup.add(backActor);
		inputGroup.add(getCoinContainer());
		inputGroup.add(redeemActor);
		inputGroup.setListener(new ChestClickListener());
		
		backActor.setPosition(Dimens.scale(12f), Dimens.scale(508f));
		redeemActor.setPosition(Dimens.scale(883f), Dimens.scale(484f));
		
		images.add(backgroundActor);
		images.add(carousel);
		listeners.add(inputGroup);
		listeners.add(carousel);
		
		loadPacks();

		session.trackScreen(AnalyticsLabels.ScreenName.CHEST);
	}

	private void playMusic() {
		try {
			// Runs only when the music preference is on, which defaults to true. One player is
			// created and kept in the session, then restarted if it was paused.
			if (session.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true)) {
				if (session.player == null) {
					session.player = MediaPlayer.create(session.game.getApplicationContext(), R.raw.back_music);
					session.player.setLooping(true);
					session.player.start();
					session.active = true;
				} else {
					if (!session.player.isPlaying()) session.player.start();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Problem in playing sound", e);
		}
	}

	private boolean isNotPackDetails() {
        // True unless the parent screen is the registered PACK_DETAILS screen, which onTouchUp
        // sets when a card is opened.
        return !(getParentScreen() != null && getParentScreen() == session.screens.get(ScreenId.PACK_DETAILS));
    }

	private void leaveChest() {
        if(isNotPackDetails()) {
            session.trackEvent(AnalyticsLabels.EventCategory.CHEST, AnalyticsLabels.EventAction.BACK, null, 0L);
        }
		
		Dialog dialog = session.screens.get(ScreenId.LANPG);
		session.game.setScreen(dialog);
		
		// Reset after switching screens so the carousel starts fresh on return.
		carousel.reset();
	}
	
	@Override
	public void onTick(float currentTime) {
		super.onTick(currentTime);
		
		// The carousel is fed the polled input every tick so it can follow drags.
		carousel.onTouchMove(session.game.getInput());
		
		switch (state) {
			case GOING_DOWN:
				if(items != null) {
					for(int i=0; i<items.length; i++) {
						BitmapView item = items[i];

						if(item == null) continue;

						if(!itemRevealed[i]) {
							// damped bounce around the resting line
							float elapsed = System.currentTimeMillis() - itemTimes[i];
							// Amplitude decays as 300/(elapsed+300): 1 at 0 ms, 0.5 at 300 ms. The
							// cosine starts with a 250 ms period, which stretches as
							// 1000/(elapsed+1000) slows it, halving the rate by 1000 ms.
							float d = (float) (300f / (elapsed + 300));
							item.setY((float) (d * (Math.cos(elapsed * ((float) Math.PI / 125f) * (1000f / (elapsed + 1000))) * ITEM_HEIGHT) + itemsStartY));
						} else {

							float itemY = item.getY();

							// Falls 50 pixels per tick until it passes half an item below the
							// resting line.
							if(itemY >= itemsStartY + ITEM_HEIGHT/2) {
								itemRevealed[i] = false;
								itemTimes[i] = System.currentTimeMillis();
							} else {
								item.setY(itemY + 50);
							}
						}
					}
				}


				// Scrolling again while the previews are down sends them back up.
				if(!carousel.isSettled()) {
					setState(PriceTrend.GOING_UP);
				}
				break;

			case GOING_UP:

				if(items != null) {
					for(int i=0; i<items.length; i++) {
						if(items[i] == null) continue;

						// Item i rises (1+i)*8 per tick, so item 0 is slowest. Once it passes two
						// item heights above the top, the others are higher still, and all are
						// released.
						items[i].setY(items[i].getY() - (1+i)*8f);
						if(i == 0 && items[i].getY() < -ITEM_HEIGHT*2) {
							setState(PriceTrend.INVISIBLE);
							// setState nulled items, so the loop must stop.
							break;
						}
					}
				}

				break;

			case INVISIBLE:
				if(carousel.isSettled()) {
					setState(PriceTrend.GOING_DOWN);
				}

				break;
		}
	}

	/**
	 * Handles back, coin and redeem, acting only when the touch is released over the same actor.
	 */
	private class ChestClickListener implements Callback<Clickable> {
		
		@Override
		public void onTouchDown(Clickable actor, float x, float y, int pointer) {
		}
		
		@Override
		public void onTouchUp(Clickable actor, boolean isMouseOver, float x, float y) {
			if(isMouseOver) {
				if(actor == backActor) {
					leaveChest();
				} else if(actor == getCoinContainer()) {
					attachCoinScreen();

					session.trackEvent(AnalyticsLabels.EventCategory.ENTER_COIN, AnalyticsLabels.EventAction.CLICK, AnalyticsLabels.ScreenName.CHEST.getScreenName(), 0L);
				} else if(actor == redeemActor) {
					
					// A new redeem screen is registered and shown on every tap.
					RedeemScreen redeemScreen = new RedeemScreen(session);
					session.registerScreen(redeemScreen);
					session.game.setScreen(redeemScreen);
					
				}
			}
		}
	}

	@Override
	public void onTouchDown(ChestCard id, float x, float y, int pointer) {
		
	}

	@Override
	public void onTouchUp(ChestCard id, boolean selected, float x, float y) {
		// Only a selected card that is ready opens its details.
		if(selected && id.isCardReady()) {
			
			PackDetailsScreen packScreen = new PackDetailsScreen(session, id.getCard());

			session.trackEvent(AnalyticsLabels.EventCategory.CHEST, AnalyticsLabels.EventAction.SELECT, id.getCard().getId(), 0L);
			
			session.registerScreen(packScreen);
			session.game.setScreen(packScreen);
			
			// Each screen becomes the other's parent; leaveChest reads this link to skip the back
			// event.
			packScreen.setParentScreen(this);
			setParentScreen(packScreen);
		}
	}
	
	@Override
	protected void initialize(Canvas2 canvas) {
		backgroundActor.drawContent(canvas);
		carousel.drawContent(canvas);
		inputGroup.drawContent(canvas);
		// Previews draw last so they sit above the carousel and buttons; the loop expects all four
		// slots that GOING_DOWN fills.
		if(items != null && anyOwned) {
			for(int i=0; i<4; i++) {
				items[i].drawContent(canvas);
			}
		}
	}

	@Override
	public void suspend() {
		// Frees the coin container, bitmaps and any previews; onEnter rebuilds the coin container
		// and reloads the bitmaps.
		getCoinContainer().release();
		bitmaps.release();
		if(items != null) setState(PriceTrend.INVISIBLE);
	}

	@Override
	public ScreenId getScreenType() {
		return ScreenId.CHEST;
	}

	@Override
	public void onBackPressed() {
		leaveChest();
	}
	
	public void loadPacks() {
		packs = session.getSortedProducts();
		for (Pack pack : packs)
		{
			ChestCard actor;
			// Cards for packs found in the pending list get false for this flag.
			actor = new ChestCard(pack, bitmaps, session, !session.getPending().contains(pack.getId()), false);
			carousel.addItem(actor);
		}
	}
	
	@Override
	protected void onEnter() {
		initCoinContainer();
		bitmaps.load(session.game);

		try {
			// A failed key load is only logged, and entering continues.
			session.loadRemoteKeys();
		} catch (Exception e) {
			Log.e(TAG, "problem in connecting to bazzar in App billing");
		}

		if (session.hasNewPacks()) {

			// Builds each product id followed by "##", so ids a and b give "a##b##", stored under
			// SEEN_PACKS.
			String temp1 = "";
			for (Object product : session.getProducts()) {
				temp1 += ((Pack) product).getId() + "##";
			}

			session.getSettings().putString(PrefKey.SEEN_PACKS, temp1);

			// Cleared so the seen list is written only once until new packs show again.
			session.setNewPacks(false);
		}

		playMusic();
	}

}
