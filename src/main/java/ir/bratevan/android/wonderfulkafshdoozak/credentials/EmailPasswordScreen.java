/*
 * Screen for entering an email and password on an on-screen keyboard, used to sign up, to complete
 * a basic registration, or to edit an account's email or password. initViews builds the sprites
 * and text boxes into elementMap, which CredentialsController shares and draws, and the text
 * boxes, keyboard and controller all work on the same StringBuffers. Touches reach onTouchUp, and
 * onDone validates input for the current RegisterMode and EditField. UserRegistrar or UserEditor
 * then sends it, and their callbacks hide the busy indicator and either switch screen or show a
 * message in the sliding banner.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyType;
import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserEditor;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserRegistrar;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.RegistrationRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SignupRequest;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.ResultCallback;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.ui.Button;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TextBox;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey.Layout;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailPasswordScreen extends AbstractScreen implements
        Callback<Clickable>, KeyboardListener {


    private static final String logTag4 = EmailPasswordScreen.class
            .getName();
    // input fields
    private StringBuffer emailInput;
    /**
     * Password buffer wired to passBox; together with the email buffer it is what the keyboard
     * edits and what submitForm copies onto the user.
     */
    private StringBuffer passInput;
    /**
     * Old password sent with a password change; this class only reads it, and hands the buffer to
     * CredentialsController at construction.
     */
    private StringBuffer oldPassInput;
    /**
     * Chooses what onDone validates, where goNext navigates and whether the progress bar shows
     * outside input mode.
     */
    private RegisterMode registerMode;
    private AssetCatalog settings;

    // ui elements
    private ImageSprite background;
    private TextBox emailBox;
    private TextBox passBox;
    private ImageSprite doneButton;
    private ImageSprite progressBar;
    private ImageSprite backButton;
    private DashedBox cancelKeyboard;
    private SlidingBanner notifyBox;

    private Paint textPaint;

    private User user;
    /**
     * Routes touches on the banner, text boxes, done, back and keyboard-cancel elements to
     * onTouchUp; the progress bar is not added, so its touches are not dispatched here.
     */
    private TouchOffsetContainer<Clickable> sceneGroup;
    private String invalidDataMessage;
    private KeyboardSet keyboard;


    // Prev used email
    private String previousEmail;

    // Determine if server call failed
    private boolean hasError;
    /**
     * Which field an EDIT session changes; EMAIL and PASSWORD take different paths in onDone.
     */
    private EditField editType;
    /**
     * Draws the elements in elementMap and sets their visibility for the mode in onEnter.
     */
    private CredentialsController registerState;
    /**
     * Filled by createElement and initViews before CredentialsController receives it.
     */
    private Map<ViewId, UiElement> elementMap;


    /**
     * The hint strings are read once, when the class is first loaded, so
     * AppSession.getInstance().game must already be usable at that point.
     */
    static protected final String emailHint = AppSession.getInstance().game.getString(
            R.string.email_hint);

    static protected final String passHint = AppSession.getInstance().game.getString(
            R.string.pass_hint);

    static protected final String oldPassHint = AppSession.getInstance().game.getString(
            R.string.old_pass_hint);

    static protected final String newPassHint = AppSession.getInstance().game.getString(
            R.string.new_pass_hint);

    public EmailPasswordScreen(AppSession game, User user, RegisterMode registerMode,
                               EditField editType) {
        super(game);
        this.user = user;
        this.registerMode = registerMode;
        this.editType = editType;
        this.settings = game.dbHelper;
        // initViews runs last because resetInputs, at its end, reads registerMode, editType and
        // user.
        initViews();
    }

    /**
     * Loads the asset named by the resource and wraps it in a Button when isBtn is set, otherwise
     * in a plain ImageSprite. It then registers the element both in the inherited images list and
     * under id in elementMap.
     */
    private ImageSprite createElement(ElementResource resource, ViewId id, boolean clickable,
                                      boolean isBtn) {
        AssetPath bitmap = session.dbHelper.getAsset(resource.getName());
        ImageSprite control;

        if (!isBtn) {
            control = new ImageSprite(bitmap);
        } else {
            control = new Button(bitmap);
        }

        control.setClickable(clickable);
        images.add(control);
        elementMap.put(id, control);
        return control;
    }

    private String correctEmail(String email) {
        email = email.trim();
        String user = email.split("@")[0];
        String address = email.split("@")[1];
        // Correct Gmail
        String[] gmails = new String[]{"gmil.com", "gmil.co", "gamil.com", "gamil.co", "gmaili.com",
                "gmaili.co", "gimil.com", "gimil.co", "gmail.co", "gmail.cox",
                "gmail.coz", "gmali.com", "gmali.co", "gemil.com", "gemil.co",
                "gmal.com", "gmal.co"};
        // Only an exact match of the whole domain is replaced; the first match ends the loop and
        // is logged and tracked as an auto-correction event.
        for (String gmail : gmails) {
            if (address.equals(gmail)) {
                Log.i(logTag4, "email auto corrected");
                session.trackEvent(AnalyticsLabels.EventCategory.ERROR, AnalyticsLabels.EventAction.AUTO_CORRECTION, "Email", 0L);

                address = "gmail.com";
                break;
            }
        }
        return user + "@" + address;
    }

    /**
     * Makes box the only toggled text box and points the keyboard at its buffer, so keystrokes
     * edit that StringBuffer directly. The length cap is 22 for both boxes when editing a
     * password; otherwise it is 33 for the email box and 22 for the password box.
     */
    private void focusTextBox(TextBox box) {
        int maxLength = 22;
        emailBox.setToggled(false);
        passBox.setToggled(false);
        box.setToggled(true);
        keyboard.setBuffer(box.getBuffer());
        if (editType == EditField.PASSWORD) {
            keyboard.setMaxLength(22);
        } else {
            keyboard.setMaxLength(box == emailBox ? 33 : maxLength);
        }
    }

    /**
     * Entering input mode hides done, progress and back only when the keyboard was not already
     * visible, so a repeated call changes nothing. Leaving it hides the keyboard, untoggles both
     * boxes and shows done and back; the progress bar is shown only in SIGNUP_REGISTER, so in
     * other modes it stays hidden.
     */
    private void setInputMode(boolean isInputMode) {
        boolean hideProgress = false;
        if (isInputMode) {
            if (!keyboard.isVisible()) {
                keyboard.setVisible(true);
                doneButton.setVisible(false);
                progressBar.setVisible(false);
                backButton.setVisible(false);
            }
        } else {
            keyboard.setVisible(false);
            emailBox.setToggled(false);
            passBox.setToggled(false);
            doneButton.setVisible(true);
            hideProgress = registerMode == RegisterMode.SIGNUP_REGISTER ? true : hideProgress;
            progressBar.setVisible(hideProgress);
            backButton.setVisible(true);
        }
    }

    /**
     * Resolves the string resource and shows it in the sliding banner.
     */
    private void showMessage(int resourceId) {
        String message = session.game.getApplicationContext().getString(resourceId);
        notifyBox.setMessage(message);
        notifyBox.setVisible(true);
    }


    private void initViews() {
        emailInput = new StringBuffer();
        passInput = new StringBuffer();
        oldPassInput = new StringBuffer();
        elementMap = new HashMap<ViewId, UiElement>();

        final Paint paint = session.paints.getPaint();

        // Paints are copied so size and color changes do not alter the shared paint from
        // session.paints.
        Paint messagePaint = new Paint(paint);
        messagePaint.setTextSize(Dimens.scale(30.0F));
        messagePaint.setColor(0xffbf1e2e);

        Paint textBoxPaint = new Paint(session.paints.getPaint());
        textBoxPaint.setColor(0xffedbdbc);
        textBoxPaint.setTextSize(Dimens.scale(43.0F));

        background = createElement(ElementResource.BACKGROUND,
                ViewId.BACKGROUND, false, false);

        doneButton = createElement(ElementResource.DONE, ViewId.DONE, true,
                true);

        progressBar = createElement(ElementResource.PROGRESS,
                ViewId.PROGRESS, true, true);

        backButton = createElement(ElementResource.BACK, ViewId.BACK, true,
                true);

        // Both text boxes use the same long text-box asset and paint, and they write into
        // emailInput and passInput, the buffers later given to the keyboard and the controller.
        emailBox = new TextBox(
                settings.getAsset(ElementResource.TEXTBOX.getName()),
                emailInput, emailHint, textBoxPaint);
        passBox = new TextBox(
                settings.getAsset(ElementResource.TEXTBOX.getName()),
                passInput, passHint, textBoxPaint);

        images.add(emailBox);
        images.add(passBox);

        elementMap.put(ViewId.EMAIL_TEXTBOX, emailBox);
        elementMap.put(ViewId.PASS_TEXTBOX, passBox);

        // An invisible 1000 by 600 box at the origin, added to the touch group so that a touch
        // release on it closes the keyboard through onTouchUp.
        cancelKeyboard = new DashedBox.Builder().setVisible(false).setSize(
                1000.0F, 600.0F).setPosition(0.0F, 0.0F).build();

        elementMap.put(ViewId.CANCEL_KEYBOARD, cancelKeyboard);

        invalidDataMessage = session.game.getApplicationContext().getString(R.string.invalid_data);
        notifyBox = new SlidingBanner(
                settings.getAsset(ElementResource.NOTIF_BOX.getName()),
                invalidDataMessage, messagePaint);
        images.add(doneButton);
        images.add(notifyBox);


        emailBox.setPosition(Dimens.scale(70.0F), Dimens.scale(60.0F));
        passBox.setPosition(Dimens.scale(70.0F), Dimens.scale(177.0F));
        doneButton.setPosition(Dimens.scale(448.0F), Dimens.scale(325.0F));
        backButton.setPosition(Dimens.scale(13.0F), Dimens.scale(506.0F));

        emailBox.setOffset(Dimens.scale(418.0F), Dimens.scale(53.0F));
        passBox.setOffset(Dimens.scale(418.0F), Dimens.scale(53.0F));
        progressBar.setPosition(Dimens.scale(428.0F), Dimens
                .scale(527.0F));


        // Touch configuration
        this.sceneGroup = new TouchOffsetContainer<Clickable>();
        sceneGroup.setListener(this);
        sceneGroup.add(notifyBox);
        sceneGroup.add(emailBox);
        sceneGroup.add(passBox);
        sceneGroup.add(doneButton);
        sceneGroup.add(backButton);
        sceneGroup.add(cancelKeyboard);

        // Copied before changes, centered, sized to 30 scaled units and given the Arial asset
        // font; it is only passed on to CredentialsController.
        textPaint = session.paints.getPaint();
        textPaint = new Paint(textPaint);
        textPaint.setTextSize(Dimens.scale(30.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTypeface(Typeface.createFromAsset(session.game.getAssets(), FontType.ARIAL.getFont()));

        // The keyboard starts on the small English layout; onLayoutChange keeps it off the Persian
        // layouts.
        this.keyboard = new KeyboardSet(session);
        this.keyboard.setListener(this);
        this.keyboard.setLayout(Layout.ENGLISH_SML);
        // Called only after the keyboard exists, since setInputMode reads keyboard visibility; the
        // screen starts in review mode.
        setInputMode(false);

        listeners.add(this.keyboard);
        listeners.add(sceneGroup);


        session.trackScreen(AnalyticsLabels.ScreenName.EMAIL);
        // The controller is built after elementMap is complete and receives the same buffers the
        // text boxes edit.
        registerState = new CredentialsController(elementMap, textPaint, emailInput, passInput, oldPassInput);
        resetInputs();
    }

    /**
     * For an EMAIL edit the user's current email is inserted and kept in previousEmail, so a
     * failed change can restore it; a PASSWORD edit leaves the buffers as they are.
     */
    private void resetInputs() {
        switch (registerMode) {
            case EDIT:
                switch (editType) {
                    case EMAIL:
                        emailInput.insert(0, user.getEmail());
                        previousEmail = user.getEmail();
                        break;
                }
                break;
            // SIGNUP_REGISTER has no statements of its own and falls through to the default
            // branch.
            case SIGNUP_REGISTER:

            default:
                if (emailInput.length() > 0) {
                    emailInput.delete(0, emailInput.length() - 1);
                }
                if (passInput.length() > 0) {
                    passInput.delete(0, passInput.length() - 1);
                }
                emailInput.insert(0, "");
                break;
        }
    }

    /**
     * Back navigation, used by the back button and by onBackPressed when the keyboard is hidden.
     * In SIGNUP_REGISTER it moves on to the birthday screen and records the email step with "no";
     * EDIT and COMPLETE_BASIC_REGISTER return to the edit-user screen. Any other mode does
     * nothing.
     */
    private void goNext() {
        switch (registerMode) {

            case SIGNUP_REGISTER:
                session.trackEvent(AnalyticsLabels.EventCategory.SIGN_UP, AnalyticsLabels.EventAction.EMAIL_PASS, "no", 0L);

                AbstractScreen nextScreen = session.screens.get(ScreenId.BIRTHDAY);
                session.game.setScreen(nextScreen);
                break;
            case EDIT:
                session.game.setScreen(session.screens.get(ScreenId.EDIT_USER));
                break;
            case COMPLETE_BASIC_REGISTER:
                // The completion event is skipped once any registration response on this screen
                // has failed.
                if (!hasError) {
                    session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE, AnalyticsLabels.EventAction.EP_COMPLETE_SIGN_UP, "no", 0L);
                }
                session.game.setScreen(session.screens.get(ScreenId.EDIT_USER));
                break;
        }
    }

    private boolean isEmailValid() {
        boolean isValid;
        String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(emailInput);

        if (matcher.matches()) {
            isValid = true;
            Log.i(logTag4, "Email is valid");
        } else {
            isValid = false;
            Log.i(logTag4, "email is not valid");
        }

        return isValid;
    }

    /**
     * Builds a fresh check-mail notification screen, registers it with the session and switches to
     * it.
     */
    private void showCheckMailScreen() {
        NotifyScreen notifyScreen = new NotifyScreen(this.session, NotifyType.SIGNUP_CHECK_MAIL);
        this.session.registerScreen(notifyScreen);
        this.session.game.setScreen(notifyScreen);
    }

    /**
     * Leaving input mode first hides the keyboard; the corrected email and the password are then
     * written onto user, and the busy indicator stays up until onRegisterResponse hides it.
     */
    private void submitForm() {
        if (registerMode == RegisterMode.SIGNUP_REGISTER) {
            // Pairs with the "no" event goNext records when the signup email step is left through
            // back.
            session.trackEvent(AnalyticsLabels.EventCategory.SIGN_UP, AnalyticsLabels.EventAction.EMAIL_PASS, "yes", 0L);
        }

        setInputMode(false);
        user.setEmail(correctEmail(emailInput.toString()));
        user.setPassword(passInput.toString());
        UserRegistrar userRegistrar = new UserRegistrar();
        updateLoop.show();
        // The request carries the edited user and the email of the user the session currently
        // holds.
        userRegistrar.register(new RegistrationRequest(user, session.getUser().getEmail(), Boolean.valueOf(false)), new ResultCallback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                onRegisterResponse(result);
            }
        });
    }

    @Override
    public void onTick(float dt) {
        super.onTick(dt);
        updateLoop.update();
    }

    @Override
    protected void suspend() {

    }

    /**
     * Lets an existing instance be reused with a new mode, field and user; onEnter reads them on
     * the next entry, but views and buffers are not rebuilt.
     */
    public void configure(RegisterMode registerMode, EditField editType, User user) {
        this.registerMode = registerMode;
        this.editType = editType;
        this.user = user;
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.EMAIL;
    }

    /**
     * Back first closes the keyboard if it is open; only a second press navigates through goNext.
     */
    @Override
    public void onBackPressed() {
        if (keyboard.isVisible()) {
            setInputMode(false);
        } else {
            goNext();
        }
    }

    /**
     * Also called by onTouchUp for the done button. If the password buffer is empty and its box is
     * not focused, focus moves to the password box instead of submitting: after typing an email
     * and pressing done, the user lands in the password field. Otherwise the input is checked for
     * the current mode.
     */
    @Override
    public void onDone() {
        String passBoxInput = passBox.getBuffer().toString();

        if ((passBoxInput.isEmpty()) && !passBox.isToggled()) {
            setInputMode(true);
            keyboard.setBuffer(passBox.getBuffer());
            emailBox.setToggled(false);
            passBox.setToggled(true);
            // Same cap that focusTextBox gives the password box.
            keyboard.setMaxLength(22);
        } else
            switch (registerMode) {
                case SIGNUP_REGISTER:
                case COMPLETE_BASIC_REGISTER:
                    // Signup and completion both need a valid email and a non-empty password;
                    // anything else shows the invalid-data banner.
                    if (isEmailValid() && !passInput.toString().isEmpty()) {
                        submitForm();
                    } else {
                        showMessage(R.string.invalid_data);
                    }
                    break;
                case EDIT:
                    switch (editType) {
                        case EMAIL:
                            AbstractScreen nextScreen;

                            // An unchanged email skips the server and returns straight to the
                            // edit-user screen.
                            if (!emailInput.toString().equals(user.getEmail())) {
                                if (isEmailValid() && !passInput.toString().isEmpty()) {
                                    submitForm();
                                    // The edit event is recorded as soon as the request is sent,
                                    // before its result is known.
                                    session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE, AnalyticsLabels.EventAction.EP_EDIT, "Email", 0L);
                                } else {
                                    showMessage(R.string.invalid_data);

                                }
                            } else {
                                nextScreen = session.screens.get(ScreenId.EDIT_USER);
                                session.game.setScreen(nextScreen);
                            }
                            break;

                        case PASSWORD:
                            // Rejected when the new password is empty.
                            if (passInput.toString().isEmpty()) {
                                showMessage(R.string.invalid_data);
                            } else {
                                // Built from user and carrying both the old and the new password;
                                // the busy indicator is shown before sending and hidden first in
                                // the callback.
                                SignupRequest request = new SignupRequest(user);
                                updateLoop.show();
                                request.setOldPassword(oldPassInput.toString());
                                request.setNewPassword(passInput.toString());
                                UserEditor userEditor = new UserEditor();
                                userEditor.edit(request, new ResultCallback<TaskResult>() {
                                    @Override
                                    public void onResult(TaskResult result) {
                                        updateLoop.hide();
                                        switch (result.getStatus()) {
                                            case SUCCESS:
                                                showNotifyError(session.game.getString(R.string.password_changed), Long.valueOf(2000L));
                                                // On success the singleton session's user takes this
                                                // user's name and the new password, and is reloaded
                                                // and saved before the screen returns to edit-user.
                                                AppSession.getInstance().getUser().setName(user.getName());
                                                AppSession.getInstance().getUser().setPassword(passInput.toString());
                                                AppSession.getInstance().reloadUser();
                                                AppSession.getInstance().saveUser();
                                                session.game.setScreen(session.screens.get(ScreenId.EDIT_USER));
                                                session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE, AnalyticsLabels.EventAction.EP_EDIT, "Password", 0L);
                                                break;
                                            default:
                                                // Any other status shows the generic invalid-data
                                                // banner.
                                                showMessage(R.string.invalid_data);
                                        }
                                    }
                                });
                            }
                            break;
                    }
                    break;
            }
    }

    /**
     * Failures first set hasError and record an error event for COMPLETE_BASIC_REGISTER or an
     * email edit; an email edit also puts previousEmail back on user, undoing the change
     * submitForm made. The status then picks the outcome: SUCCESS adopts the returned account and
     * opens the check-mail screen, while DUPLICATED_ENTITY, ERROR and NETWORK_ERROR each show
     * their own banner.
     */
    public void onRegisterResponse(TaskResult result) {
        if (result.getStatus() != ResultStatus.SUCCESS) {
            hasError = true;
            if (registerMode == RegisterMode.COMPLETE_BASIC_REGISTER) {
                session.trackEvent(AnalyticsLabels.EventCategory.ERROR, AnalyticsLabels.EventAction.EP_COMPLETE_SIGN_UP, result.getStatus().toString(), 0L);
            } else if (registerMode == RegisterMode.EDIT && editType == EditField.EMAIL) {
                session.trackEvent(AnalyticsLabels.EventCategory.ERROR, AnalyticsLabels.EventAction.EP_EMAIL, result.getStatus().toString(), 0L);
                user.setEmail(previousEmail);
            }
        }

        switch (result.getStatus()) {
            case SUCCESS:
                // The session is cleared before the returned account replaces its user, and the
                // registered flag is stored in the settings.
                session.clearSession();
                user = (User) result.getAccount();
                session.getSettings().putBoolean(
                        PrefKey.IS_REGISTERED, true);
                session.replaceUser(user);
                session.getUser();
                updateLoop.hide();
                showCheckMailScreen();

                if (registerMode == RegisterMode.COMPLETE_BASIC_REGISTER) {
                    session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE, AnalyticsLabels.EventAction.EP_COMPLETE_SIGN_UP, "yes", 0L);
                }
                break;
            case DUPLICATED_ENTITY:
                Log.i(logTag4, "Duplicated Email");
                showMessage(R.string.duplicate_email);
                session.getUser();
                updateLoop.hide();
                break;
            case ERROR:
                Log.e(logTag4, "unknown error occurred in register user!!!");
                showMessage(R.string.error_server);
                session.getUser();
                updateLoop.hide();
                break;
            case NETWORK_ERROR:
                Log.w(logTag4, "Network error");
                showMessage(R.string.error_connection);
                session.getUser();
                updateLoop.hide();
                break;
        }
    }

    /**
     * Acts only on releases inside the sender's bounds and dispatches by identity: a text box
     * opens the keyboard and focuses that box, done goes to onDone, back navigates through goNext,
     * and the cancel box closes the keyboard.
     */
    @Override
    public void onTouchUp(Clickable sender, boolean insideBounds,
                        float coordinateX, float coordinateY) {
        if (insideBounds) {
            if (sender == emailBox) {
                setInputMode(true);
                focusTextBox(emailBox);
            } else if (sender == passBox) {
                setInputMode(true);
                focusTextBox(passBox);
            } else if (sender == doneButton) {
                onDone();
            } else if (sender == backButton) {
                goNext();
            } else if (sender == cancelKeyboard) {
                setInputMode(false);
            }
        }
    }

    @Override
    public void onLayoutChange(Layout layout) {
        // The email pattern accepts only ASCII letters, digits and a few symbols, so a switch to
        // either Persian layout is reverted to the small English layout.
        if (layout == Layout.PERSIAN || layout == Layout.PERSIAN_SYM) {
            keyboard.switchLayout(Layout.ENGLISH_SML);
            Log.i(logTag4, "Persian keyboard is not supported");
        }
    }

    @Override
    public void onTouchDown(Clickable sender, float coordinateX, float coordinateY, int pointerId) {

    }

    @Override
    protected void initialize(Canvas2 canvas) {
        // Draw order sets stacking: the controller's elements first, then the banner, the
        // keyboard, and the busy indicator on top.
        registerState.draw(canvas);
        notifyBox.drawContent(canvas);

        keyboard.drawContent(canvas);
        updateLoop.draw(canvas);
    }

    @Override
    protected void onEnter() {
        // On each entry the controller first sets element visibility for the field and mode, then
        // the keyboard opens with the email box focused and both boxes refresh their layout.
        registerState.showScreen(editType, registerMode);

        setInputMode(true);
        focusTextBox(emailBox);
        emailBox.updateLayout();
        passBox.updateLayout();
    }
}
