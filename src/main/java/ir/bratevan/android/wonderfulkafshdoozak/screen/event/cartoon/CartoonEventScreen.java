/*
 * Lets the player pick one of their cartoons for an event, checks its length and the player's
 * name, zips the animation with its numbered sound parts and uploads it, then offers sharing and
 * moves on to the showcase. Pressing a row builds a preview and opens the confirm panel. The yes
 * button then runs validation, loadCartoons, uploadCartoon and zipAnimations in that order, and a
 * successful upload records the free-ticket time and switches to the CartoonShareScreen panel. The
 * transition manager's current panel (confirm, header or share) decides what back does, while
 * registrationShown and shareDone carry pending work into the next onEnter.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.event.cartoon;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.gender.GenderScreen;
import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.MoveMode;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.AnimationController;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonShareExporter;
import ir.bratevan.android.wonderfulkafshdoozak.util.zip.ZipUtil;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationItem;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonRow;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonUploader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonData;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.android.wonderfulkafshdoozak.util.ui.button.CartoonSelectScreen;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.ui.BitmapButton;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.UiElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CartoonEventScreen extends CartoonSelectScreen {

    private final static String className = CartoonEventScreen.class.getName();
    /**
     * Wall-clock time when init ran; saveFreeTicketTime measures the time spent on this screen
     * from it.
     */
    private long startTime;
	private Event event;
	/**
	 * Holds the startTime constructor argument, which is added to the time spent here when the
	 * free-ticket time is saved.
	 */
	private long baseElapsed;
	private ImageSprite confirmButton;
	private ImageSprite backgroundButton;
    private ViewController uploadHandler;
	private ImageSprite shareButton;
	private CartoonShareExporter shareTask;
	/**
	 * Set by a successful share export and consumed by the next onEnter, which then opens the
	 * showcase.
	 */
	private boolean shareDone;
	private ImageSprite shareInviterButton;
	/**
	 * Created on the first row selection and re-pointed at each later one, so the yes button and
	 * onEnter rely on a row having been picked first.
	 */
	private AnimationController animationController;
	/**
	 * Set only by a successful upload; the share button does nothing until it is set.
	 */
	private Cartoon uploadedCartoon;
	/**
	 * Set when the upload is diverted to registration, so onEnter can resume it once the user
	 * returns basic-registered.
	 */
	private boolean registrationShown;

	public CartoonEventScreen(AppSession session, long startTime, Event event) {
		super(session);
		this.event = event;
		this.baseElapsed = startTime;
		init();
	}

	private void init() {
		startTime = System.currentTimeMillis();
		session.trackScreen(AnalyticsLabels.ScreenName.SELECT_CARTOON);
		backgroundButton = ButtonFactory.create(ButtonNames.BACKGROUND.getName(), false, false, images, session);
		shareButton = ButtonFactory.create(ButtonNames.SHARE.getName(), true, true, images, session);
		shareInviterButton = ButtonFactory.create(ButtonNames.SHARE_INVITER.getName(), true, true, images, session);
		confirmButton = new BitmapButton(session.dbHelper.getAsset(ButtonNames.CONFIRM.getName()), Dimens.scale(70.0F), Dimens.scale(70.0F));
		images.add(confirmButton);
		// Created without a source; the selected animation and the uploaded cartoon are set on it
		// when the share button is pressed.
		shareTask = new CartoonShareExporter(null);
		// Confirm and share go into buttonGroup at positions 0 and 1, and background and share
		// inviter go outside any group. All four are stored under ButtonId keys in the shared
		// buttons map that CartoonShareScreen is built from, so they must be added before
		// uploadHandler is created.
		addButtonAt(confirmButton, ButtonId.CONFIRM, buttonGroup, 0);
		addButtonAt(shareButton, ButtonId.SHARE, buttonGroup, 1);
		addButton(backgroundButton, ButtonId.BACKGROUND, null);
		addButton(shareInviterButton, ButtonId.SHARE_INVITER, null);
		uploadHandler = new CartoonShareScreen(buttons);
		confirmText.setText(AppSession.getInstance().game.getApplication().getString(R.string.event_ask_upload));
		headerText.setText(AppSession.getInstance().game.getApplication().getString(R.string.event_select_cartoon_header));
	}

	/**
	 * Uploads only when the preview's length in whole seconds is below the event maximum plus 5
	 * seconds, and a missing or zero maximum becomes 300 s. With 300, a 304 s cartoon is uploaded
	 * and a 305 s one is rejected.
	 */
	private void loadCartoons() {
		// a few seconds over the event's maximum length are tolerated
		long tolerance = 5L;
		long maxDuration = 300L;
		if (event.getMaxDuration() != null && event.getMaxDuration() != 0L) {
			maxDuration = event.getMaxDuration();
		}
		// Integer division drops the milliseconds, so 304,999 ms counts as 304 s.
		long duration = preview.getAnimation().getDuration() / 1000L;
		if (duration < maxDuration + tolerance) {
			uploadCartoon();
		} else {
			String error = session.game.getString(R.string.event_cartoon_max_1);
			long minuteDive = maxDuration;
			long minutes = minuteDive / 60L;
			String min = session.game.getString(R.string.event_cartoon_max_2);
			long seconds = maxDuration % 60L;
			String sec = session.game.getString(R.string.event_cartoon_max_3);

			// Each unit appears only when it is non-zero. A 90 s limit gives 1 plus the minutes
			// text and 30 plus the seconds text, while 300 s gives only 5 plus the minutes text.
			String message = error + (minutes > 0 ? minutes + min : "") + (seconds > 0 ? seconds + sec : "");
			long timeOut = 4000;
			showNotifyError(message, timeOut);
			session.trackEvent(AnalyticsLabels.EventCategory.EVENT, AnalyticsLabels.EventAction.CARTOON_TOO_LONG, event.getTitle(), 0l);
		}
	}

	private void uploadCartoon() {
		AssetPath zipPath = zipAnimations();
		// When zipAnimations yields null it has already shown the error and returned to the header
		// panel, so nothing more is done here.
		if (zipPath == null)
			return;
		// The loading indicator stays up across both asynchronous steps and is hidden on every
		// outcome of them.
		updateLoop.show();
		final CartoonData cartoonData = new CartoonData();
		cartoonData.setEventId(event.getId().longValue());
		cartoonData.setName(preview.getAnimation().getName());
		cartoonData.setDescription("Description");
		cartoonData.setTag("TAG");
		long duration = preview.getAnimation().getDuration();
		// The server receives the duration in seconds, from the same integer division as the local
		// length check.
		cartoonData.setDuration(duration / 1000);
		// The uploaded file is the same zip.
		final AssetPath uploadFile = zipPath;
		// The sound file comes from the controller's load, and only a successful load starts the
		// upload. After the attempt the temporary zip is deleted on every path.
		animationController.load(new AnimationController.Callback() {
			@Override
			public void onResult(boolean success, final AssetPath soundFile) {
				if (success) {
					CartoonUploader cartoonUploader = new CartoonUploader();
					cartoonUploader.upload(cartoonData, uploadFile, soundFile, new Callback<TaskResult>() {
						@Override
						public void onResult(TaskResult result) {
							session.game.getStorage().delete(zipPath);
							updateLoop.hide();
							switch (result.getStatus()) {
								case SUCCESS:
									// save start time when the cartoon is updoad successfully
									saveFreeTicketTime();
									// Kept for the share button, which exports this cartoon.
									uploadedCartoon = (Cartoon) result.getAccount();
									// uploadHandler is the CartoonShareScreen panel, which shows
									// the success message and the share buttons.
									transitionManager.navigateTo(uploadHandler);
									session.trackEvent(AnalyticsLabels.EventCategory.EVENT,
											AnalyticsLabels.EventAction.SENT_CARTOON, event.getTitle(), 0l);
									break;
								default:
									long timeOut = 3000;
									showNotifyError(session.game.getString(R.string.event_general_error), timeOut);
									transitionManager.navigateTo(headerPanel);
									break;
							}
						}
					});
				} else {
					session.game.getStorage().delete(zipPath);
					updateLoop.hide();
					long timeOut = 3000;
					showNotifyError(session.game.getString(R.string.event_general_error), timeOut);
					transitionManager.navigateTo(headerPanel);
				}
			}
		});

	}

	/**
	 * Builds the zip in the external cache under a random UUID name, so repeated uploads get
	 * separate files.
	 */
	private AssetPath zipAnimations() {
		String rand = UUID.randomUUID().toString();
		String path = "cache/cartoonsZip/" + rand + ".zip";
		AssetPath zipPath = new CacheFile(path, StorageType.EXT_FILE, true);

		List<String> paths = new ArrayList<>();
		String withSound = session.game.getStorage().getPath(preview.getAnimation().getAnimationPath());
		paths.add(withSound);

		// collect the numbered part files until the first missing one
		int count = 0;
		while (true) {
			// count++ yields 0 first, so parts 0, 1, 2 and so on are added in turn. With parts 0
			// and 1 present, the zip holds three files: the animation and two parts.
			String p = session.game.getStorage().getPath(preview.getAnimation().getSoundPath(count++));
			File file = new File(p);
			if (file.exists()) {
				paths.add(p);
			} else {
				break;
			}
		}
		try {
			ZipUtil.zip(paths, session.game.getStorage().getPath(zipPath));
		} catch (IOException e) {
			Log.e(className, "error in zip the file animation to send for event", e);
			transitionManager.navigateTo(headerPanel);
			long timeOut = 3000;
			showNotifyError(session.game.getString(R.string.event_general_error), timeOut);
			// Null tells uploadCartoon to stop, after the error has been shown and the header
			// panel restored.
			zipPath = null;
		}
		return zipPath;
	}

	private void saveFreeTicketTime() {
		long end = System.currentTimeMillis();
		// Stores the time spent on this screen plus baseElapsed. If the screen opened at 10,000
		// ms, the upload finished at 70,000 ms and baseElapsed is 5,000, the stored value is
		// 65,000.
		long elapsed = end - startTime + baseElapsed;
		session.getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, elapsed);
	}

	@Override
	protected void onRowPressed(CartoonRow row, float x, float y, int pointer) {
	}

	@Override
	protected void onRowStateChanged(CartoonRow row, boolean pressed, float x, float y) {
		// Only the press transition matters. The touched item becomes a fresh preview bound to
		// previewFrame before the confirm panel is shown, and a press outside any item is ignored.
		if (pressed) {
			AnimationItem item = row.getItemAt(x, y);
			if (item != null) {
				preview = new AnimationItem(item.getAnimation(), previewFrame);
				if (animationController == null)
					animationController = new AnimationController(preview.getAnimation());
				animationController.setAnimationSource(preview.getAnimation());
				confirmPanel.setPreview(preview);
				transitionManager.navigateTo(confirmPanel);
			}
		}
	}

	@Override
	protected void onButtonPressed(UiElement button, float x, float y, int pointer) {
	}

	@Override
	protected void onButtonStateChanged(UiElement button, boolean pressed, float x, float y) {
		// Reacts only when a button becomes pressed, dispatching by identity against the panel
		// buttons and the ones added in init.
		if (pressed) {
			if (button == yesButton) {
				// A name of 1 to 39 characters lets the upload go ahead. validate checks the
				// animation's sound first, and loadCartoons then applies the length limit.
				if (isNameValid()) {
					transitionManager.navigateTo(headerPanel);
					if (animationController.validate()) {
						loadCartoons();
					} else {
						long timeOut = 4000;
						showNotifyError(session.game.getString(R.string.event_animation_soundFile_is_Damaged), timeOut);
					}
				} else {
					// The gender screen is reused from session.screens when cached, or else
					// created and cached, and it is reconfigured each time with a new User for
					// basic registration.
					GenderScreen screen = (GenderScreen) session.screens.get(ScreenId.GENDER);
					if (screen == null) {
						screen = new GenderScreen(session, new User(), RegisterMode.BASIC_REGISTER);
						session.screens.put(ScreenId.GENDER, screen);
					}
					screen.configure(RegisterMode.BASIC_REGISTER, new User());
					// Must be set before leaving, so that onEnter resumes the upload when the user
					// comes back registered.
					registrationShown = true;
					session.game.setScreen(screen);
					showNotifyError(session.game.getString(R.string.event_registration_required), 5000L);
				}

			} else if (button == noButton) {
				transitionManager.navigateTo(headerPanel);
			} else if (button == backButton) {
				onBackPressed();
			} else if (button == confirmButton) {
				showCase();
			} else if (button == shareButton) {
				// Sharing needs both a selected preview and a completed upload; otherwise the
				// press is ignored.
				if (preview != null) {
					shareTask.setSource(preview.getAnimation());
					if (uploadedCartoon != null) {
						shareTask.setOptions(uploadedCartoon);
						updateLoop.show();
						shareTask.export(new Callback<TaskResult>() {
							@Override
							public void onResult(TaskResult result) {
								updateLoop.hide();
								switch (result.getStatus()) {
									case SUCCESS:
										shareDone = true;
										break;
									default:
										showNotice(R.string.error_connection);
										break;
								}
							}
						});
						// Tracked as soon as the export starts, whatever its result.
						session.trackEvent(AnalyticsLabels.EventCategory.EVENT, AnalyticsLabels.EventAction.EVENT_SHARE_LINK, event.getTitle(), 0l);
					}
				}
			}
		}
	}

	@Override
	public ScreenId getScreenType() {
		return ScreenId.EVENT_SELECT_CARTOON;
	}

	@Override
	public void onBackPressed() {
		// Back moves from confirm to header, from header to the event screen, and from the share
		// panel to the showcase; any other panel ignores it.
		if (transitionManager.getCurrent() == confirmPanel) {
			transitionManager.navigateTo(headerPanel);
		} else if (transitionManager.getCurrent() == headerPanel) {
			AbstractScreen eventScreen = session.screens.get(ScreenId.EVENT);
			session.game.setScreen(eventScreen);
		} else if (transitionManager.getCurrent() == uploadHandler) {
			showCase();
		}
	}

	@Override
    protected void onEnter() {
        // A pending upload resumes only when registration actually completed. If the user came
        // back unregistered, the flag stays set for a later entry.
        if (registrationShown && session.getUser().isBasicRegistered()) {
            registrationShown = false;
            transitionManager.navigateTo(headerPanel);
            if (animationController.validate()) {
                loadCartoons();
            } else {
                long timeOut = 4000;
                showNotifyError(session.game.getString(R.string.event_animation_soundFile_is_Damaged), timeOut);
            }
        }
        super.onEnter();
		// A successful share export is acted on at the next entry, and only once, since the flag
		// is cleared before showCase runs.
		if (shareDone) {
			shareDone = false;
			showCase();
		}
	}

	private boolean isNameValid() {
		// Accepts names of 1 to 39 characters.
		return session.getUser().getName().length() < 40 && session.getUser().getName().length() > 0;
	}

	private void showCase() {
		// Builds a new showcase in event mode each time and replaces any cached one in
		// session.screens.
		ShowcaseScreen screen = new ShowcaseScreen(session, MoveMode.EVENT);
		session.screens.put(ScreenId.SHOW_CASE, screen);
		session.game.setScreen(screen);
	}

	/**
	 * Asset names used in init to load each button's image.
	 */
	enum ButtonNames {
		CONFIRM("create_btn_con"),
		BACKGROUND("background"),
		SHARE("gallery_select_cartoon_export"),
		SHARE_INVITER("select_cartoon_share_inviter");

		String name;

		ButtonNames(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Keys for these buttons in the shared map that CartoonShareScreen reads.
	 */
	enum ButtonId implements CartoonSelectScreen.ButtonKey {
		CONFIRM,
		BACKGROUND,
		SHARE,
		SHARE_INVITER;
	}
}
