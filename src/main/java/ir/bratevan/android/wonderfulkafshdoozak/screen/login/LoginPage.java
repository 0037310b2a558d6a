/*
 * Runs the email-and-password sign-in screen: sprites, two text boxes, an error banner and an
 * on-screen keyboard, with taps and keys routed into two StringBuffers that are drawn every frame.
 * Tapping a box opens the keyboard on that box's buffer. The done key or the login button checks
 * the email format and sends an AuthRequest through PremiumAuthenticator, with this screen as its
 * callback. onResult either stores the returned user and opens the main menu, or shows an error
 * for the status. Going back returns to the parent screen and logs an analytics event that depends
 * on which screen opened this one.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.screen.retrieve.RetrieveScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PremiumAuthenticator;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.AuthRequest;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.ui.ClickableSprite;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey.Layout;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.ResultCallback;

import java.util.regex.Pattern;

public class LoginPage extends AbstractScreen implements Callback<Clickable>,
		ResultCallback<TaskResult>, KeyboardListener {

	private static final String TAG = LoginPage.class.getName();
	/**
	 * These are the two field buffers; the keyboard is handed one of them through setBuffer, and
	 * both are read again on every tick and draw.
	 */
	private StringBuffer email;
	private StringBuffer password;
	private String invalidDataText;
	private Paint textPaint;
	private KeyboardSet keyboard;
	private ToggleButton emailBox;
	private ToggleButton passwordBox;
	private ImageSprite loginButton;
	private ImageSprite forgotButton;
	private ImageSprite background;
	private ImageSprite emailHint;
	private ImageSprite passwordHint;
	private ImageSprite backButton;
	private SlidingBanner errorNotice;
	private DashedBox dismissTarget;
	private TouchOffsetContainer<Clickable> touchGroup;
	/**
	 * onResult sets this on any non-success status, and handleBack then skips the edit-profile
	 * "no" event.
	 */
	private boolean  serverFailed;
	
	public LoginPage(AppSession sess) {
		super(sess);
		initViews();
	}

	/**
	 * Looks up the asset path by the enum's name, builds a plain or clickable sprite, sets its
	 * clickable flag and adds it to the inherited images list, then returns it for positioning.
	 */
	private ImageSprite createElement(LoginAsset asset, boolean clickable, boolean useClickableSprite) {

		AssetPath ap = session.dbHelper.getAsset(asset.getName());
		ImageSprite dest = null;
		if (!useClickableSprite)
			dest = new ImageSprite(ap);
		else
			dest = new ClickableSprite(ap);
		dest.setClickable(clickable);
		images.add(dest);
		return dest;
	}

	
	/**
	 * Switches between typing mode and browsing mode. Typing mode shows the keyboard and hides the
	 * login, back and forgot buttons. Browsing mode hides the keyboard, untoggles both boxes and
	 * shows the buttons. Enabling does nothing while the keyboard is already visible, so moving
	 * focus between boxes keeps the current state.
	 */
	private void setFormEnabled(boolean enabled) {
		
		if(enabled) {
			if(!keyboard.isVisible()) {
				keyboard.setVisible(true);
				loginButton.setVisible(false);
				backButton.setVisible(false);
				forgotButton.setVisible(false);
			}
		} else {
			keyboard.setVisible(false);
			emailBox.setToggled(false);
			passwordBox.setToggled(false);
			loginButton.setVisible(true);
			backButton.setVisible(true);
			forgotButton.setVisible(true);
		}
	}
	
	/**
	 * Resolves the string resource through the application context and reveals the banner with
	 * that text.
	 */
	private void showError(int messageId) {
		
		Context context = session.game.getApplicationContext();
		String message = context.getString(messageId);
		errorNotice.setMessage(message);
		errorNotice.setVisible(true);
	}
	
	private void initViews() {

		Paint basePaint = session.paints.getPaint();
		// This copies the shared Paint, so size and colour changes don't leak into
		// other screens.
		Paint messagePaint = new Paint(basePaint);
		messagePaint.setTextSize(Dimens.scale(30));
		messagePaint.setColor(0xFFBF1E2E);
		
		background = createElement(LoginAsset.BACKGROUND, false, false);
		emailHint = createElement(LoginAsset.HINT_EMAIL, false, false);
		passwordHint = createElement(LoginAsset.HINT_PASS, false, false);
		loginButton = createElement(LoginAsset.DONE, true, true);
		forgotButton = createElement(LoginAsset.FORGOT, true, true);
		backButton = createElement(LoginAsset.BACK, true, true);
		invalidDataText = session.game.getApplicationContext()
				.getString(R.string.invalid_data);

		emailBox = new ToggleButton(session.dbHelper.getAsset(LoginAsset.TEXTBOX.getName()));
		passwordBox = new ToggleButton(session.dbHelper.getAsset(LoginAsset.TEXTBOX.getName()));
		errorNotice = new SlidingBanner(session.dbHelper.getAsset(LoginAsset.NOTIF_BOX.getName()), invalidDataText, messagePaint);

		images.add(emailBox);
		images.add(passwordBox);
		images.add(errorNotice);

		// This is an invisible, scaled 1000×600 area at the origin; onTouchUp closes the keyboard
		// when it is tapped.
		dismissTarget = new DashedBox.Builder()
					.setVisible(false)
					.setSize(Dimens.scale(1000), Dimens.scale(600))
					.setPosition(0.0F, 0.0F)
					.build();
		
		emailHint.setPosition(Dimens.scale(454),Dimens.scale( 88));
		passwordHint.setPosition(Dimens.scale(463),Dimens.scale( 207));
		emailBox.setPosition(Dimens.scale(70),Dimens.scale( 60));
		passwordBox.setPosition(Dimens.scale(70),Dimens.scale( 177));
		loginButton.setPosition(Dimens.scale(448),Dimens.scale( 325));
		forgotButton.setPosition(Dimens.scale(323),Dimens.scale( 482));
		backButton.setPosition(Dimens.scale(13),Dimens.scale( 506));
		
		touchGroup = new TouchOffsetContainer<Clickable>();
		touchGroup.setListener(this);
		touchGroup.add(errorNotice);
		touchGroup.add(emailBox);
		touchGroup.add(passwordBox);
		touchGroup.add(loginButton);
		touchGroup.add(forgotButton);
		touchGroup.add(backButton);
		touchGroup.add(dismissTarget);
		
		keyboard = new KeyboardSet(session);
		keyboard.setListener(this);
		keyboard.setLayout(LayoutChangeKey.Layout.ENGLISH_SML);

		listeners.add(keyboard);
		listeners.add(touchGroup);		

		// Typed text gets its own copy of the shared paint: scaled size 30, black, Arial loaded
		// from the app assets.
		textPaint = session.paints.getPaint();
		textPaint = new Paint(textPaint);
		textPaint.setTextSize(Dimens.scale(30));
		textPaint.setColor(Color.BLACK);
		
		Typeface typeFace = Typeface.createFromAsset(
				session.game.getAssets(), FontType.ARIAL.getFont());
		textPaint.setTypeface(typeFace);

		email = new StringBuffer();
		password = new StringBuffer();
		
		// This runs only from the constructor, so the screen view is logged when the page is
		// built, not on each onEnter.
		session.trackScreen(ScreenName.LOG_IN);
		
	}

	/**
	 * Returns to the screen that opened this one. From AUTH1 it logs a sign-in "no". From
	 * EDIT_USER it logs an edit-profile "no" only if no request has failed. From any other parent
	 * it logs nothing.
	 */
	private void handleBack() {
		
		AbstractScreen parent = getParentScreen();
		AbstractScreen auth1 = session.screens.get(ScreenId.AUTH1);
		AbstractScreen editUser = session.screens.get(ScreenId.EDIT_USER);
		/*tracker*/
		if (parent == auth1) {
			session.trackEvent(EventCategory.SIGN_IN,
					EventAction.EMAIL_PASS, "no", 0L);
		} else if (parent == editUser && !serverFailed) {
			session.trackEvent(EventCategory.EDIT_PROFILE,
					EventAction.EP_SING_IN, "no", 0L);
		}
		session.game.setScreen(parent);
	}
	
	
	private boolean isEmailValid() {

		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(expression);

		if (pattern.matcher(email).matches()) {
			Log.i(TAG, "Email is valid");
			return true;
		} else {
			Log.i(TAG, "email is not valid");
		}
		return false;
	}
	
	/**
	 * Shows the update loop, logs a sign-in "yes" and sends the typed credentials. If the
	 * session's current user already has an email, that email is added to the request as a third
	 * value. The answer arrives in onResult.
	 */
	private void submitLogin() {
		
		updateLoop.show();
		session.trackEvent(EventCategory.SIGN_IN, EventAction.EMAIL_PASS, "yes", 0L);
		User userIn = new User();
		userIn.setEmail(email.toString());
		userIn.setPassword(password.toString());
		if (!session.getUser().getEmail().isEmpty()) {
			new PremiumAuthenticator().authenticate(new AuthRequest(
					userIn.getEmail(), userIn.getPassword(), session.getUser()
					.getEmail()), this);
		} else
			new PremiumAuthenticator().authenticate(new AuthRequest(
					userIn.getEmail(), userIn.getPassword()), this);
	}
	
	
	/**
	 * Reuses the registered LANPG screen, or creates and registers a MainMenuScreen, then resets
	 * the AppSession counter and switches to it.
	 */
	private void openLanPage() {
		
		AbstractScreen lScreen = session.screens.get(ScreenId.LANPG);
		if(lScreen == null) {
			lScreen = new MainMenuScreen(session);
			session.registerScreen(lScreen);
		}
		AppSession.resetCounter();
		session.game.setScreen(lScreen);
	}
	
	
	@Override
	public void onTick(float tpf) {
		super.onTick(tpf);
		// Each hint shows only while its buffer is empty.
		emailHint.setVisible(email.length() <= 0);
		passwordHint.setVisible(password.length() <= 0);
		updateLoop.update();
	}

	@Override
	protected void initialize(Canvas2 canvas) {

		// Draw order sets the layering: the background first, then the touch group, banner and
		// keyboard, then the hints and the typed text, and the update loop last.
		background.drawContent(canvas);
		touchGroup.drawContent(canvas);
		errorNotice.drawContent(canvas);
		keyboard.drawContent(canvas);
		emailHint.drawContent(canvas);
		passwordHint.drawContent(canvas);
		
		float textEmailX = Dimens.scale(498);
		float textEmailY = Dimens.scale(111);
		float textPassX = Dimens.scale(498);
		float textPassY = Dimens.scale(229);
		canvas.drawText(email.toString(), textEmailX, textEmailY, textPaint);
		canvas.drawText(password.toString(), textPassX, textPassY, textPaint);
		
		updateLoop.draw(canvas);
	}

	@Override
	public void onTouchDown(Clickable item, float x, float y, int state) {}

	/**
	 * A release outside the pressed item does nothing. Focusing a box opens the form, points the
	 * keyboard at that box's buffer, toggles only that box, and caps the input length (33 for
	 * email, 22 for password).
	 */
	@Override
	public void onTouchUp(Clickable item, boolean inside, float x, float y) {
		
		if(inside && item == emailBox) {
			setFormEnabled(true);
			keyboard.setBuffer(email);
			emailBox.setToggled(true);
			passwordBox.setToggled(false);
			keyboard.setMaxLength(33);
		} else if(inside && item == passwordBox) {
			setFormEnabled(true);
			keyboard.setBuffer(password);
			emailBox.setToggled(false);
			passwordBox.setToggled(true);
			keyboard.setMaxLength(22);
		} else if(inside && item == loginButton) {
			if(isEmailValid())
				submitLogin();
			else
				showError(R.string.invalid_data);
		} else if(inside && item == forgotButton) {
			
			AbstractScreen retrieveScreen = session.screens.get(ScreenId.RETRIEVE);
			if (retrieveScreen == null) {
				retrieveScreen = new RetrieveScreen(session);
				session.registerScreen(retrieveScreen);
			}
			
			session.game.setScreen(retrieveScreen);
			
		} else if(inside && item == backButton) {
			handleBack();
		} else if(inside && item == dismissTarget) {
			setFormEnabled(false);
		}
	}

	/**
	 * If the keyboard switches to either Persian layout, it is forced back to the small English
	 * layout.
	 */
	@Override
	public void onLayoutChange(Layout newLayout) {
		if(newLayout == Layout.PERSIAN || newLayout == Layout.PERSIAN_SYM)
			keyboard.onLayoutChange(Layout.ENGLISH_SML);
	}

	@Override
	public ScreenId getScreenType() {
		return ScreenId.LOGIN;
	}

	/**
	 * The first back press closes an open keyboard; only the next press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (keyboard.isVisible())
			setFormEnabled(false);
		else
			handleBack();
	}

	/**
	 * If the password is empty and its box is not focused, done moves focus there, just like a tap
	 * on the box. For example, with the email typed and the password empty, done focuses the
	 * password; pressing done again, still empty but now focused, goes on to validation and
	 * submit.
	 */
	@Override
	public void onDone() {
		if (password.toString().isEmpty() && !passwordBox.isToggled()) {
			setFormEnabled(true);
			keyboard.setBuffer(password);
			emailBox.setToggled(false);
			passwordBox.setToggled(true);
			keyboard.setMaxLength(22);
		} else {
			if (isEmailValid())
				submitLogin();
			else
				showError(R.string.invalid_data);
		}
	}
	
	/**
	 * Every entry resets the screen to browsing mode before the boxes refresh their layout.
	 */
	@Override
	protected void onEnter() {
		
		setFormEnabled(false);
		emailBox.updateLayout();
		passwordBox.updateLayout();
	}
	
	@Override
	protected void suspend() {}

	@Override
	public void onResult(TaskResult result) {
		
		updateLoop.hide();
		if (result.getStatus() != ResultStatus.SUCCESS) {
			serverFailed = true;
			// On the edit-profile path, failures are also logged as error events that carry the
			// status name.
			if (getParentScreen() == session.screens.get(ScreenId.EDIT_USER))
				session.trackEvent(EventCategory.ERROR,
						EventAction.EP_SING_IN, result.getStatus()
								.toString(), 0L);
		}
		switch (result.getStatus()) {
		case SUCCESS:
			if (result.getStatus() == ResultStatus.SUCCESS) {
				User user = (User) result.getAccount();
				// A success with a null account or an empty email changes nothing and shows no
				// error.
				if (user != null && !TextUtils.isEmpty(user.getEmail())) {
					// Only the listed profile fields are copied into the stored user, with the
					// password typed here (the inbox and pack images send it as the secret).
					User newUser = new User();
					newUser.setPassword(password.toString());
					newUser.setVerified(user.isVerified());
					newUser.setEmail(user.getEmail());
					newUser.setBirthday(user.getBirthday());
					newUser.setMale(user.isMale());
					newUser.setName(user.getName());
					newUser.setServerKey(user.getServerKey());
					session.replaceUser(newUser);
					// The user is saved and marked registered before the session is cleared and
					// the main menu opens.
					session.getSettings().putBoolean(PrefKey.IS_REGISTERED, true);
					session.saveUser();
					if (getParentScreen() == session.screens.get(ScreenId.EDIT_USER))
						session.trackEvent(
								EventCategory.EDIT_PROFILE,
								EventAction.EP_SING_IN, "yes", 0L);
					session.clearSession();
					openLanPage();
				}
			}
			break;
		case NOT_FOUND:
			showError(R.string.not_found_email);
			break;
		case UNAUTHORIZED:
			showError(R.string.user_or_pass_incorrect);
			break;
		// Duplicated entity, general error and any unlisted status all show the same server-error
		// message.
		case DUPLICATED_ENTITY:
		case ERROR:
			showError(R.string.error_server);
			break;
		case NETWORK_ERROR:
			showError(R.string.error_connection);
			break;
		default:
			showError(R.string.error_server);
			break;
		}
	}

}
