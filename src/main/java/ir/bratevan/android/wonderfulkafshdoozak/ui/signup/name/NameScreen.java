/*
 * Shows the step where the user types a name, both during sign-up and when editing an existing
 * profile. The constructor builds the sprites and buttons once and registers a KeyboardSet and a
 * touch container as input listeners. Each frame, initialize draws all of them plus the typed
 * buffer. Taps and keyboard events go to toggleMode (switching between typing and the Done/Back
 * view), submit and goBack. In EDIT mode submit sends a changed name to the server through
 * UserEditor; in the register modes it stores the name on the User and moves to a BirthdayScreen,
 * creating and registering one if none exists.
 */
package ir.bratevan.android.wonderfulkafshdoozak.ui.signup.name;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.birthday.BirthdayScreen;
import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.StringUtils;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserEditor;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SignupRequest;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.ui.BitmapView;
import ir.bratevan.frameroid.ui.Button;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;

public class NameScreen extends AbstractScreen implements TouchListener<Clickable>, KeyboardListener {

    private static final String TAG = NameScreen.class.getName();
    private AssetCatalog resourceLoader;
    private Button doneButton;
    private ToggleButton textBox;
    private ImageSprite hintImage;
    private ImageSprite progressImage;
    private ImageSprite background;
    private KeyboardSet input;
    private RegisterMode mode;
    private User profile;
    private BitmapView avatar;
    private AssetPath genderResource;
    private DashedBox container;
    private SlidingBanner notifBox;
    private TouchOffsetContainer<Clickable> elementList;
    private Button backButton;
    /**
     * Name the profile had when the screen was entered. It is set only in fillInitialText for EDIT
     * mode, and it is put back onto profile if the server edit fails.
     */
    private String originalName;

    /**
     * Private paint for the typed text; onLayoutChange swaps its typeface depending on the
     * keyboard layout.
     */
    private Paint textPaint;

    public NameScreen(AppSession appSession, User user, RegisterMode mode) {
        super(appSession);
        this.profile = user;
        this.mode = mode;
        this.resourceLoader = appSession.dbHelper;
        initViews();

    }

    /**
     * With true, the keyboard is shown and Done/Back are hidden only when input.isEmpty() is
     * false; the progress image is hidden either way. With false, Done and Back come back, the
     * keyboard is hidden, and the progress image shows only in SIGNUP_REGISTER.
     */
    private void toggleMode(boolean inputMode) {

        if (inputMode) {
            if (!input.isEmpty()) {
                input.setVisible(true);
                textBox.setToggled(true);
                doneButton.setVisible(false);
                backButton.setVisible(false);
            }
            progressImage.setVisible(false);
        } else {
            input.setVisible(false);
            textBox.setToggled(false);
            doneButton.setVisible(true);
            progressImage.setVisible(mode == RegisterMode.SIGNUP_REGISTER);
            backButton.setVisible(true);
        }

    }

    private void initViews() {

        textPaint = session.paints.getPaint();
        // Copied from the shared paint so the size set here and later typeface changes stay local
        // to this screen.
        textPaint = new Paint(textPaint);
        textPaint.setTextSize(Dimens.scale(30));

        final Paint notifPaint = new Paint(session.paints.getPaint());
        notifPaint.setTextSize(Dimens.scale(30));
        notifPaint.setColor(0xFFBF1E2E);
        String emptyName = session.game.getApplicationContext().getString(R.string.empty_name);

        background = new ImageSprite(NameScreenResource.BACKGOUND.getResource(resourceLoader));
        doneButton = new Button(NameScreenResource.DONE.getResource(resourceLoader));
        hintImage = new ImageSprite(NameScreenResource.HINT.getResource(resourceLoader));
        progressImage = new ImageSprite(NameScreenResource.PROGRESS.getResource(resourceLoader));
        backButton = new Button(NameScreenResource.BACK.getResource(resourceLoader));

        textBox = new ToggleButton(NameScreenResource.TEXTBOX.getResource(resourceLoader));

        // Invisible 1000x600 box at the origin, added to the touch container; tapping it calls
        // toggleMode(false) to leave typing mode.
        container = new DashedBox.Builder()
                .setVisible(false)
                .setSize(1000, 600)
                .setPosition(0, 0)
                .build();

        // Banner holding the empty-name message; submit makes it visible when the trimmed text is
        // blank.
        notifBox = new SlidingBanner(resourceLoader.getAsset(NameScreenResource.NOTIF_BOX.getName()), emptyName, notifPaint);
        notifBox.setSpeed(notifBox.getSpeed() * 2);
        textBox.setPosition(Dimens.scale(218), Dimens.scale(185));
        doneButton.setPosition(Dimens.scale(446), Dimens.scale(320));
        hintImage.setPosition(Dimens.scale(435), Dimens.scale(218));
        progressImage.setPosition(Dimens.scale(428), Dimens.scale(527));
        backButton.setPosition(Dimens.scale(13), Dimens.scale(506));
        elementList = new TouchOffsetContainer<Clickable>();

        elementList.setListener(this);
        elementList.add(notifBox);
        elementList.add(doneButton);
        elementList.add(textBox);
        elementList.add(hintImage);
        elementList.add(backButton);
        elementList.add(container);

        input = new KeyboardSet(session);
        input.setListener(this);
        // The name buffer is capped at 26 characters.
        input.setMaxLength(26);

        listeners.add(input);
        listeners.add(elementList);
        images.add(input);
        images.add(background);
        images.add(textBox);
        images.add(hintImage);
        images.add(progressImage);
        images.add(backButton);
        images.add(notifBox);
        images.add(doneButton);
        // Tracked in the constructor, so it is sent once per instance rather than on every entry.
        session.trackScreen(AnalyticsLabels.ScreenName.NAME);
    }


    /**
     * A fresh buffer is set in every mode so text left from an earlier visit is dropped. EDIT
     * pre-fills it with the current name and records that name in originalName.
     */
    private void fillInitialText() {
        switch (mode) {
            case EDIT:
                input.setBuffer(new StringBuffer());
                input.getBuffer().insert(0, profile.getName());
                originalName = profile.getName();
                break;
            default:
                input.setBuffer(new StringBuffer());
                break;
        }
    }

    /**
     * EDIT returns to the EDIT_USER screen. The register modes return to GENDER and log a "no"
     * NAME event when the birthday step was not reached. Any other mode only logs an error and
     * stays on this screen.
     */
    private void goBack() {
        switch (mode) {
            case EDIT:
                AbstractScreen edit = session.screens.get(ScreenId.EDIT_USER);
                session.game.setScreen(edit);
                break;
            case SIGNUP_REGISTER:
            case BASIC_REGISTER:
                AbstractScreen abstractScreen = session.screens.get(ScreenId.GENDER);
                session.game.setScreen(abstractScreen);
                if (isNextStepPending()) {

                    // BASIC_REGISTER is counted under NO_EMAIL_SIGN_UP, SIGNUP_REGISTER under
                    // SIGN_UP.
                    session.trackEvent(mode == RegisterMode.BASIC_REGISTER ? AnalyticsLabels.EventCategory.NO_EMAIL_SIGN_UP : AnalyticsLabels.EventCategory.SIGN_UP,
                                       AnalyticsLabels.EventAction.NAME, "no", 0L);
                }

                break;
            default:
                Log.e(TAG, "not defined state in this screen");
                break;
        }
    }

    // True unless the birthday screen has already been reached from here
    private boolean isNextStepPending() {
        // The parent is set only in submit, when this screen itself creates the BirthdayScreen, so
        // after such a Done this returns false.
        AbstractScreen parentScreen = getParentScreen();
        if (parentScreen == null || parentScreen != session.screens.get(ScreenId.BIRTHDAY)) {
            return true;
        }
        return false;
    }

    /**
     * Text that is blank after trimming only shows the banner. In EDIT mode, an unchanged name
     * goes straight back to EDIT_USER without a request. Otherwise the name is written to profile
     * before the request and the loading overlay is shown.
     */
    private void submit() {

        if (StringUtils.isNotBlank(getInputText())) {
            switch (mode) {
                case EDIT:

                    if (getInputText().equals(profile.getName())) {
                        session.game.setScreen(session.screens.get(ScreenId.EDIT_USER));
                        break;
                    }
                    profile.setName(getInputText());
                    updateLoop.show();
                    SignupRequest request = new SignupRequest(profile);

                    UserEditor editor = new UserEditor();
                    // The overlay is hidden first so it goes away whatever the status. SUCCESS
                    // copies the name onto the session user, reloads and saves that user, then
                    // leaves the screen. Any other status restores originalName on profile and
                    // shows a connection error for 3000 ms.
                    editor.edit(request, new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            updateLoop.hide();
                            switch (result.getStatus()) {
                                case SUCCESS:
                                    AppSession.getInstance().getUser().setName(profile.getName());

                                    AppSession.getInstance().reloadUser();
                                    AppSession.getInstance().saveUser();
                                    goBack();

                                    session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE, AnalyticsLabels.EventAction.EP_EDIT,
                                                       "Name", 0L);
                                    break;
                                default:
                                    profile.setName(originalName);
                                    showNotifyError(session.game.getString(R.string.error_connection_server), 3000L);
                                    break;
                            }
                        }
                    });

                    break;
                case SIGNUP_REGISTER:
                case BASIC_REGISTER:

                    profile.setName(getInputText());

                    // An already registered BirthdayScreen is reused; the cast relies on the
                    // BIRTHDAY entry being a BirthdayScreen. Only when none exists is one created,
                    // registered and recorded as this screen's parent.
                    BirthdayScreen birthdayScreen = (BirthdayScreen) session.screens.get(ScreenId.BIRTHDAY);
                    if (birthdayScreen == null) {
                        birthdayScreen = new BirthdayScreen(session, profile, mode);
                        session.registerScreen(birthdayScreen);
                        setParentScreen(birthdayScreen);
                    }
                    session.trackEvent(mode == RegisterMode.BASIC_REGISTER ? AnalyticsLabels.EventCategory.NO_EMAIL_SIGN_UP : AnalyticsLabels.EventCategory.SIGN_UP,
                                       AnalyticsLabels.EventAction.NAME, "yes", 0L);

                    profile.setName(getInputText());
                    // bind hands the current mode and profile over, so a reused birthday screen
                    // gets this sign-up's data instead of earlier ones.
                    birthdayScreen.bind(mode, profile);
                    session.game.setScreen(birthdayScreen);
                    break;
                default:
                    Log.e(TAG, "not defined state in this screen");
            }
        } else {
            notifBox.setVisible(true);
        }

    }

    private String getInputText() {
        // Trimmed, so "  abc " becomes "abc" and input made only of spaces counts as blank in
        // submit.
        return input.getBuffer().toString().trim();
    }

    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        // Advances the loading overlay that submit shows during a server edit.
        updateLoop.update();
    }

    /**
     * Lets a cached instance be reused for another mode and user. The progress image shows only in
     * SIGNUP_REGISTER with non-empty input.
     */
    public void setMode(RegisterMode mode, User user) {
        this.mode = mode;
        this.profile = user;
        progressImage.setVisible(mode == RegisterMode.SIGNUP_REGISTER && !input.isEmpty());
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        // Draw order sets layering: background, then widgets, then the avatar once onEnter has
        // loaded it, then the banner and keyboard. The typed text comes next and the overlay last,
        // so the overlay covers everything.
        background.drawContent(canvas);
        textBox.drawContent(canvas);
        doneButton.drawContent(canvas);
        backButton.drawContent(canvas);
        hintImage.drawContent(canvas);
        progressImage.drawContent(canvas);
        if (avatar != null) {
            avatar.drawContent(canvas);
        }
        notifBox.drawContent(canvas);
        //Drawing the text box
        float txtX = Dimens.scale(500);
        float txtY = Dimens.scale(238);

        input.drawContent(canvas);
        StringBuffer buffer = input.getBuffer();
        canvas.drawText(buffer.toString(), txtX, txtY, textPaint);

        // Set after the hint was drawn, so the hint hides or reappears from the next frame on.
        hintImage.setVisible(buffer.length() <= 0);
        updateLoop.draw(canvas);
    }


    @Override
    public void onTouchDown(final Clickable clickable, float x, float y, int pointerId) {
    }

    @Override
    public void onTouchUp(final Clickable clickable, boolean inBounds, float x, float y) {
        // Only releases inside the element's bounds count; the element is matched by identity
        // against the fields.
        if (inBounds) {
            if (clickable == doneButton) {
                onDone();
            } else if (clickable == textBox) {
                toggleMode(true);
            } else if (clickable == backButton) {
                goBack();
            } else if (clickable == container) {
                toggleMode(false);
            }
        }
    }


    @Override
    public void onLayoutChange(LayoutChangeKey.Layout layout) {
        // Persian layouts get the KOODAK font and all others ARIAL, loaded from assets on each
        // change.
        if (layout == layout.PERSIAN || layout == layout.PERSIAN_SYM) {
            textPaint.setTypeface(Typeface.createFromAsset(session.game.getAssets(), FontType.KOODAK.getFont()));
        } else {
            textPaint.setTypeface(Typeface.createFromAsset(session.game.getAssets(), FontType.ARIAL.getFont()));
        }
    }

    @Override
    protected void suspend() {
        // Releases the avatar bitmap while the screen is suspended; onEnter builds a new one.
        if (genderResource != null && avatar != null) {
            avatar.release();
        }
        avatar = null;
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.NAME;
    }


    @Override
    public void onBackPressed() {

        // When input.isEmpty() is true, back only leaves typing mode; otherwise it navigates back
        // like the Back button.
        if (input.isEmpty()) {
            toggleMode(false);
        } else {
            goBack();
        }

    }

    @Override
    protected void onEnter() {

        // Hidden first; toggleMode(true) below shows it again only when input.isEmpty() is false.
        input.setVisible(false);
        fillInitialText();
        toggleMode(true);
        textBox.updateLayout();
        // The avatar image follows the profile's gender: BOY when isMale, GIRL otherwise.
        if (profile.isMale()) {
            genderResource = NameScreenResource.BOY.getResource(resourceLoader);
        } else {
            genderResource = NameScreenResource.GIRL.getResource(resourceLoader);
        }
        BitmapView view = new BitmapView(genderResource, Dimens.scale(149), Dimens.scale(150));


        // If the layout call throws, avatar stays null, and initialize skips drawing it.
        try {
            view.onLayoutChange(session.game);
            avatar = view;
            avatar.setPosition(Dimens.scale(425), Dimens.scale(22));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDone() {
        // The keyboard's done key and the Done button both end up in submit.
        submit();
    }
}
