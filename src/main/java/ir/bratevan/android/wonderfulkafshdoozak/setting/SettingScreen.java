/*
 * Builds the settings screen: a ButtonPanel holding the sound options, letter, about, recommend
 * and sign-in/out items, plus a previous button handled by its own TouchOffsetContainer. The
 * constructor calls init once to create every view and wire the listeners. onEnter runs on each
 * visit: it reloads the three audio preferences, syncs the toggles, creates the shared background
 * MediaPlayer if needed and rebuilds the auth button. Panel taps arrive in onTouchUp, which
 * changes audio settings, opens an email chooser or switches screens. suspend reports changed
 * audio settings to analytics and frees the player when music is off.
 */
package ir.bratevan.android.wonderfulkafshdoozak.setting;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.screen.about.AboutScreen;
import ir.bratevan.android.wonderfulkafshdoozak.screen.auth.AuthScreen;
import ir.bratevan.android.wonderfulkafshdoozak.edit.state.EditUserScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PreferenceStore;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.RecommendationManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.ui.ImageButton;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.util.sound.SoundPlayer;

import java.io.IOException;

/**
 *         screen which consists of some useful settings.
 */
public class SettingScreen extends AbstractScreen implements Callback<Loadable> {

	private static final String LOG_TAG = SettingScreen.class.getName();

	/**
	 * Read in init and onEnter; handleSoundToggle writes each toggled value straight back, so the
	 * choice persists across visits.
	 */
	private PreferenceStore prefs;

	private final AssetManager2 graphics;
	private final AppSession context;
	private TouchOffsetContainer<ImageSprite> touchHandler;
	private ButtonPanel<Loadable> panel;

	private ImageSprite backButton;
	private ImageSprite letterButton;
	private ImageSprite aboutButton;
	private ImageSprite authButton;
	private ImageSprite recommendButton;
	private ImageSprite previousButton;

	private SoundOptions soundOptions;

	private ToggleButton musicToggle;
	private ToggleButton soundToggle;
	private ToggleButton narrToggle;

	/**
	 * These mirror the stored preferences and are re-read on every onEnter, so they never keep a
	 * value from an earlier visit.
	 */
	private boolean musicOn, guideVoiceOn, clickSoundOn;

	private AssetCatalog provider;
	/**
	 * Cleared in onEnter and read in suspend, so one analytics event is sent per changed setting
	 * per visit, not one per click.
	 */
	private boolean guideChanged;
	private boolean musicChanged;
	/**
	 * Set by refreshAuthButton; chooses whether the auth button leads to profile editing or to
	 * sign-in.
	 */
	private boolean loggedIn;
	private RecommendationManager recommendHelper;

	/**
	 * provider is assigned here and again in init from the same dbHelper, so both assignments give
	 * the same catalog.
	 */
	public SettingScreen(AppSession game) {
		super(game);

		graphics = game.game;
		context = game;
		provider = game.dbHelper;
		init();
	}

	/**
	 * The first argument's asset becomes the ToggleButton's on image and the second its off image.
	 * For example, MUSIC_ON then MUSIC_OFF shows the MUSIC_ON image while music is on. The last
	 * flag is only the starting state, which onEnter overwrites from the preferences.
	 */
	private ToggleButton createToggle(SettingButton offImage, SettingButton onImage, boolean offset) {
		AssetPath on = provider.getAsset(offImage.getName());
		AssetPath off = provider.getAsset(onImage.getName());
		ToggleButton mainButton = new ToggleButton(on, off, offset);
		return mainButton;
	}

	/**
	 * Builds an ImageButton when clickable is true, otherwise a plain ImageSprite, and adds the
	 * result to images so it takes part in the screen's loading.
	 */
	private ImageSprite createButton(SettingButton button, boolean offset, boolean clickable) {
		AssetPath on = provider.getAsset(button.getName());

		ImageSprite result;
		if (clickable) {
			result = new ImageButton(on);
		} else {
			result = new ImageSprite(on, offset);
		}

		result.setClickable(offset);
		images.add(result);
		return result;
	}

	private void init() {
		provider = context.dbHelper;
		prefs = context.getSettings();
		recommendHelper = new RecommendationManager();
		musicOn = prefs.getBoolean(PrefKey.BACKGROUND_MUSIC, true);
		guideVoiceOn = prefs.getBoolean(PrefKey.GUIDE_VOICE, true);
		clickSoundOn = prefs.getBoolean(PrefKey.CLICK_SOUND, true);

		// The panel spans 1000 by 600 scaled units, with 563 by 122 item panes and 8 units of
		// padding; isHorizontal and isCircular are both false.
		panel = new ButtonPanel<Loadable>(Dimens.scale(0), Dimens.scale(0), Dimens.scale(1000), Dimens.scale(600),
				Dimens.scale(563), Dimens.scale(122), graphics, false, false, Dimens.scale(8));

		touchHandler = new TouchOffsetContainer<ImageSprite>();
		backButton = createButton(SettingButton.BACK, false, false);
		letterButton = createButton(SettingButton.LETTER, false, false);
		aboutButton = createButton(SettingButton.ABOUT, false, false);
		// The image shown depends on whether a recommendation was already made; onEnter switches
		// it to RECOMMEND once the gift task succeeds.
		recommendButton = createButton(recommendHelper.isRecommended() ? SettingButton.RECOMMEND
				: SettingButton.RECOMMEND_GIFT, true, true);
		previousButton = createButton(SettingButton.PREVIOUS, true, true);

		// The starting states here are placeholders until onEnter sets each toggle from its own
		// preference.
		musicToggle = createToggle(SettingButton.MUSIC_ON, SettingButton.MUSIC_OFF, musicOn);
		narrToggle = createToggle(SettingButton.NARR_ON, SettingButton.NARR_OFF, musicOn);
		soundToggle = createToggle(SettingButton.SOUND_ON, SettingButton.SOUND_OFF, musicOn);

		// The toggles are passed in the order music, sound, narration, and SoundOptions lays them
		// out left to right in that order.
		soundOptions = new SoundOptions(provider.getAsset(SettingButton.SOUNDS_CONTAINER.getName()), musicToggle,
				soundToggle, narrToggle);

		// The previous button sits outside the panel, so only touchHandler receives its taps.
		previousButton.setPosition(Dimens.scale(12), Dimens.scale(508));

		touchHandler.add(previousButton);

		// Items appear in the panel in the order they are added; the auth item is added later by
		// refreshAuthButton, so it comes last.
		panel.addItem(soundOptions);
		panel.addItem(letterButton);
		panel.addItem(aboutButton);
		panel.addItem(recommendButton);

		// The screen receives panel taps through its own onTouchUp.
		panel.setListener(this);

		touchHandler.setListener(new Callback<ImageSprite>() {

			@Override
			public void onTouchUp(ImageSprite trigger, boolean isLink, float x, float y) {
				// Only a touch-up that ends over the previous button navigates, to the same LANPG
				// screen as onBackPressed.
				if (isLink && trigger == previousButton) {
					Dialog nextScreen = context.screens.get(ScreenId.LANPG);
					context.game.setScreen(nextScreen);
				}
			}

			@Override
			public void onTouchDown(ImageSprite trigger, float x, float y, int count) {

			}
		});

		// Everything in images is drawn by the update loop; backButton is also drawn first in
		// initialize.
		images.add(backButton);
		images.add(soundOptions);
		images.add(panel);

		// register touch handler and panel as touch listeners.
		listeners.add(touchHandler);
		listeners.add(panel);

		// tracking screen view.
		context.trackScreen(ScreenName.SETTING);

	}

	/**
	 * Rebuilds the auth button on every entry so it reflects the current sign-in state. The old
	 * button is removed first so the panel never holds two. A verified email, the registered flag
	 * or a basic (no e-mail) registration each count as logged in.
	 */
	private void refreshAuthButton() throws Exception {
		// create authentication button
		if (authButton != null) {
			panel.remove(authButton);
			images.remove(authButton);
			authButton = null;
		}
		if (context.getUser().isVerified()
				|| context.getSettings().getBoolean(PrefKey.IS_REGISTERED, false)
				|| context.getUser().isBasicRegistered()) {
			authButton = createButton(SettingButton.LOG_OUT, false, false);
			loggedIn = true;
		} else {
			authButton = createButton(SettingButton.LOG_IN, false, false);
			loggedIn = false;
		}

		// Added after removing any earlier auth button, so the panel holds exactly one.
		panel.addItem(authButton);

		// Called after addItem, so this layout pass includes the new auth item.
		panel.onLayoutChange(graphics);
	}

	/**
	 * Called right after SoundOptions.onClick has flipped the toggle that was hit. This flips the
	 * matching flag, saves it and applies it. If the tap missed all three toggles, selected is
	 * null and nothing changes.
	 */
	private void handleSoundToggle() {
		ToggleButton selected = soundOptions.getSelected();

		if (selected == musicToggle) {
			musicOn = !musicOn;
			prefs.putBoolean(PrefKey.BACKGROUND_MUSIC, musicOn);

			// Music is applied at once by starting or pausing the shared player, not by recreating
			// it.
			if (musicOn) {
				context.player.start();
			} else {
				context.player.pause();
			}
			musicChanged = true;
		} else if (selected == soundToggle) {
			clickSoundOn = !clickSoundOn;
			prefs.putBoolean(PrefKey.CLICK_SOUND, clickSoundOn);

			// Turning sound on reloads the click sounds from the app assets before enabling
			// playback. If loading throws, setEnabled is skipped and only the saved preference
			// says the sound is on.
			if (clickSoundOn) {
				try {
					SoundPlayer.getInstance().load(context.game.getAssets());
					SoundPlayer.setEnabled(clickSoundOn);
				} catch (IOException e) {
					Log.e(LOG_TAG, "error in init SoundPlayer", e);
				}
			} else {
				// Turning sound off also stops any sound that is already playing.
				SoundPlayer.setEnabled(false);
				SoundPlayer.getInstance().stop();
			}

		} else if (selected == narrToggle) {
			guideVoiceOn = !guideVoiceOn;
			prefs.putBoolean(PrefKey.GUIDE_VOICE, guideVoiceOn);
			// Narration has no immediate effect here; it is only saved and flagged for analytics.
			guideChanged = true;
		}
	}

	/**
	 * Every tick runs the update loop and then passes the current input to the panel's
	 * onTouchMove.
	 */
	@Override
	public void onTick(float secondElapsed) {
		updateLoop.update();
		panel.onTouchMove(context.game.getInput());
	}

	/**
	 * Draws in layers: backButton first, then the previous button and the panel on the graphics
	 * canvas, then the update loop on top.
	 */
	@Override
	protected void initialize(Canvas2 fb) {
		backButton.drawContent(fb);

		touchHandler.drawContent(graphics.getCanvas());
		panel.drawContent(graphics.getCanvas());
		updateLoop.draw(fb);
	}

	@Override
	public void onTouchDown(Loadable trigger, float x, float y, int count) {

	}

	/**
	 * Acts only when the touch ends over the item, and matches the trigger by identity against the
	 * stored views.
	 */
	@Override
	public void onTouchUp(Loadable trigger, boolean isOverLink, float x, float y) {

		if (isOverLink) {
			if (trigger == soundOptions) {
				// soundOptions gets the raw coordinates so it can find and flip the toggle under
				// the finger before handleSoundToggle reads the result.
				soundOptions.onClick(true, x, y);
				handleSoundToggle();
			} else if (trigger == letterButton) {
				try {
					// The mail body is prefilled with the app version, OS release, brand,
					// manufacturer and model. Any exception is logged, and the contact event is
					// tracked only if the chooser starts.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@studio.example" });
					emailIntent.putExtra(
							Intent.EXTRA_TEXT,
							Html.fromHtml("<font color=#e0e0e0>" + context.getVersion() + " - "
									+ android.os.Build.VERSION.RELEASE + " - " + android.os.Build.BRAND + " - "
									+ android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL
									+ "</><br/><br/>"));
					context.game.startActivity(Intent.createChooser(emailIntent,
							context.game.getString(R.string.send_letter)));

					context.trackEvent(EventCategory.SETTING, EventAction.CONTACT_US, null, 0);
				} catch (Exception e) {
					Log.e(LOG_TAG, "problem in directing user to email app", e);
				}
			} else if (trigger == aboutButton) {

				// A new AboutScreen is built and registered on every tap, while the edit-user and
				// auth screens are cached in context.screens and reused.
				AboutScreen about = new AboutScreen(context);
				context.registerScreen(about);
				context.game.setScreen(about);

				context.trackEvent(EventCategory.SETTING, EventAction.ABOUT_US, null, 0);
			} else if (trigger == authButton) {
				AbstractScreen next;
				// The label is "profile" when logged in and "in" otherwise.
				context.trackEvent(EventCategory.SETTING, EventAction.SIGN, loggedIn ? "profile" : "in", 0);
				if (loggedIn) {
					// The edit-user screen is created on first use and stored under EDIT_USER for
					// later visits.
					next = context.screens.get(ScreenId.EDIT_USER);
					if (next == null) {
						next = new EditUserScreen(context);
						context.screens.put(ScreenId.EDIT_USER, next);
					}
					context.game.setScreen(next);
				} else {
					next = context.screens.get(ScreenId.AUTH1);
					if (next == null) {
						next = new AuthScreen(context);
						context.screens.put(ScreenId.AUTH1, next);
					}
					context.game.setScreen(next);
					// The session is cleared only on the sign-in path, after switching to the auth
					// screen.
					context.clearSession();
				}
			} else if (trigger == recommendButton) {
				// The label is read before share, so it describes the state before this share.
				context.trackEvent(EventCategory.SETTING, EventAction.RECOMMENDATION, recommendHelper
						.isRecommended() ? "not First Time" : "First Time", 0);
				recommendHelper.share();
			}
		}
	}

	/**
	 * panel.reset runs first. One event is sent per setting changed this visit, carrying its final
	 * value; for example, music toggled on and then off sends a single "Off". With music off, the
	 * player is stopped, released and set to null so onEnter builds a new one. A player
	 * IllegalStateException is logged.
	 */
	@Override
	protected void suspend() {
		panel.reset();
		if (musicChanged) {
			context.trackEvent(EventCategory.SETTING, EventAction.MUSIC, musicOn ? "On" : "Off", 0);
		}
		if (guideChanged) {
			context.trackEvent(EventCategory.SETTING, EventAction.GUIDE, guideVoiceOn ? "On" : "Off", 0);
		}
		try {
			if (context.player != null && !musicOn) {
				context.player.stop();
				context.player.release();
				context.player = null;
			}
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "" + e.getMessage());
		}
	}

	@Override
	public ScreenId getScreenType() {
		return ScreenId.SETTING;
	}

	/**
	 * Goes to the same LANPG screen as the previous button.
	 */
	@Override
	public void onBackPressed() {
		Dialog next = context.screens.get(ScreenId.LANPG);
		context.game.setScreen(next);
	}

	@Override
	protected void onEnter() {
		// Re-reading the preferences on each entry keeps the toggles in line with the stored
		// values, whatever state they were built with.
		musicOn = prefs.getBoolean(PrefKey.BACKGROUND_MUSIC, true);
		guideVoiceOn = prefs.getBoolean(PrefKey.GUIDE_VOICE, true);
		clickSoundOn = prefs.getBoolean(PrefKey.CLICK_SOUND, true);

		musicToggle.setOn(musicOn);
		narrToggle.setOn(guideVoiceOn);
		soundToggle.setOn(clickSoundOn);

		musicChanged = false;
		guideChanged = false;

		try {
			// A player is built only when none exists, for example after suspend freed it. It
			// loops, and it starts only if music is on.
			if (context.player == null) {
				context.player = MediaPlayer.create(context.game.getApplicationContext(), R.raw.back_music);
				context.player.setLooping(true);
				if (musicOn) {
					context.player.start();
				}
			}
			// This shares a try with the player setup, so an exception while creating or starting
			// the player means the auth button is not rebuilt on this entry.
			refreshAuthButton();
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "" + e.getMessage());
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}

		// The gift is requested only while no recommendation exists; on success the button
		// switches to the RECOMMEND image.
		if (!recommendHelper.isRecommended()) {
			recommendHelper.giveRecommendationGift(updateLoop, this,
					new ir.bratevan.frameroid.common.callback.Callback<TaskResult>() {

						@Override
						public void onResult(TaskResult t) {
							if (t.getStatus() == ResultStatus.SUCCESS) {
								recommendButton.setSource(context.dbHelper.getAsset(SettingButton.RECOMMEND
										.getName()));
								// After setSource, the sprite is released and laid out again so it
								// shows the new image.
								recommendButton.release();
								try {
									recommendButton.onLayoutChange(graphics);
								} catch (Exception e) {
									Log.e(LOG_TAG, "error in initializing image");
								}
							}
						}
					}, null, null);
		}
	}
}
