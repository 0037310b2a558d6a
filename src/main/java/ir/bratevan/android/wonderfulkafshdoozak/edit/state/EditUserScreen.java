/*
 * Profile screen for viewing and editing name, gender, birthday, email and password, resending a
 * verification email, completing a basic registration, signing in or signing out. init builds
 * every sprite and text label into one shared map and registers the touchable ones with a touch
 * container that reports back to onTouchUp; the controller and its states then decide which
 * entries are visible and where. onTouchUp identifies the tapped element by reference and opens
 * the matching screen, starts a network request, or opens and answers the sign-out prompt. onEnter
 * refreshes the gender picture and the state each time the screen is shown, unless the prompt is
 * open.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.screen.login.LoginPage;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.birthday.BirthdayScreen;
import ir.bratevan.android.wonderfulkafshdoozak.credentials.EditField;
import ir.bratevan.android.wonderfulkafshdoozak.credentials.EmailPasswordScreen;
import ir.bratevan.android.wonderfulkafshdoozak.gender.GenderScreen;
import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.android.wonderfulkafshdoozak.ui.signup.name.NameScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserRegistrar;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.RegistrationRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.BitmapButton;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TextLabel;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.HashMap;
import java.util.Map;

public class EditUserScreen extends AbstractScreen implements Callback<UiElement>{

    private static final String TAG = EditUserScreen.class.getName();

    private EditUserController controller;
    private SignOutPrompt signOutState;

    /**
     * One map shared with the controller and all states; every FormElement drawn by BaseEditState
     * needs an entry put here in init.
     */
    private Map<FormElement, UiElement> spriteMap;
    private ImageSprite genderImage;
    private ImageSprite nameSprite;
    private ImageSprite birthdaySprite;
    private ImageSprite emailSprite;
    private ImageSprite passSprite;
    private ImageSprite resendEmailButton;
    private ImageSprite completeRegisterButton;
    private ImageSprite signOutButton;
    private ImageSprite signInButton;
    private ImageSprite backgroundSprite;
    private ImageSprite guideVerifiedSprite;
    private ImageSprite guideNotVerifiedSprite;

    private ImageSprite backButton;
    private DashedBox overlay;

    private TextLabel nameText;
    private TextLabel birthdayText;
    private TextLabel emailText;
    private TextLabel signInHint;

    private ImageSprite yesButton;
    private ImageSprite noButton;

    /**
     * Receives touches for each element added to it and forwards them to this screen's onTouchDown
     * and onTouchUp.
     */
    TouchOffsetContainer<UiElement> touchListener;

    public EditUserScreen(AppSession activity) {
        super(activity);
        init();
    }

    /**
     * Also adds the sprite to the screen's images list and, when callback is non-null, to that
     * touch container; clickable mirrors touchEnabled, so non-touch sprites such as the background
     * pass null and are not added to the container.
     */
    private ImageSprite createSprite(SpriteResource resource, FormElement formText, boolean touchEnabled, boolean transparent, ElementCallback<UiElement> callback) {
        ImageSprite sprite = ButtonFactory.create(resource.getName(), touchEnabled, transparent, images, session);
        spriteMap.put(formText, sprite);
        if (callback != null) {
            callback.add(sprite);
        }
        sprite.setClickable(touchEnabled);
        images.add(sprite);
        return sprite;
    }

    private void init() {
        spriteMap = new HashMap<>();
        // The controller starts with the session user object and replaces it with a copy at its
        // first updateState.
        controller = new EditUserController(spriteMap, session.getUser());

        touchListener = new TouchOffsetContainer<>();
        touchListener.setListener(this);

        // Covers the 1000 by 600 area without taking clicks; it is stored as CANCELER, which the
        // sign-out prompt makes visible.
        overlay = new DashedBox.Builder().setVisible(false).setPosition(0, 0).setSize(1000, 600).setClickable(false).build();
        spriteMap.put(FormElement.CANCELER, overlay);

        backgroundSprite = createSprite(SpriteResource.BACKGROUND, FormElement.BACKGROUND, false, false, null);
        guideVerifiedSprite = createSprite(SpriteResource.GUIDE_VERIFIED, FormElement.GUIDE_VERIFIED, false, false, null);
        guideNotVerifiedSprite = createSprite(SpriteResource.GUIDE_NOT_VERIFIED, FormElement.GUIDE_NOT_VERIFIED, false, false, null);

        yesButton = createSprite(SpriteResource.YES, FormElement.YES, true, true, touchListener);
        noButton = createSprite(SpriteResource.NO, FormElement.NO, true, true, touchListener);
        // The overlay joins the touch container, but no branch in onTouchUp matches it, so a tap
        // on it does nothing.
        touchListener.add(overlay);

        birthdaySprite = createSprite(SpriteResource.BIRTHDAY, FormElement.BIRTHDAY_SPRITE, true, true, touchListener);
        backButton = createSprite(SpriteResource.BACK, FormElement.BACK, true, true, touchListener);
        nameSprite = createSprite(SpriteResource.NAME, FormElement.NAME_SPRITE, true, true, touchListener);
        emailSprite = createSprite(SpriteResource.EMAIL, FormElement.EMAIL_SPRITE, true, true, touchListener);
        passSprite = createSprite(SpriteResource.PASS, FormElement.PASS, true, true, touchListener);
        resendEmailButton = createSprite(SpriteResource.RESEND_EMAIL, FormElement.RESEND_EMAIL, true, true, touchListener);
        completeRegisterButton = createSprite(SpriteResource.COMPLETE_REGISTER, FormElement.COMPLETE_REGISTER, true, true, touchListener);
        signOutButton = createSprite(SpriteResource.SIGN_OUT, FormElement.SIGN_OUT, true, true, touchListener);
        signInButton = createSprite(SpriteResource.SIGN_IN, FormElement.SIGN_IN, true, true, touchListener);

        // The gender picture is a BitmapButton of 106 by 106 scaled units rather than a
        // createSprite result, since its asset depends on the user's gender; it is therefore added
        // to the map, touch container and images list by hand.
        genderImage = new BitmapButton(getGenderResource(), Dimens.scale(106f), Dimens.scale(106f));
        spriteMap.put(FormElement.GENDER, genderImage);
        touchListener.add(genderImage);
        images.add(genderImage);

        // TextPaint copies keep the shared paint unchanged. The hint paint derives
        // from the text paint, then overrides colour, alignment and size.
        Paint textPaint = new TextPaint(session.paints.getPaint());
        textPaint.setTextSize(Dimens.scale(30f));
        Paint hintPaint = new TextPaint(textPaint);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.LEFT);
        hintPaint.setTextSize(Dimens.scale(20f));


        // Initial texts come from the session user; updateTexts replaces them from the
        // controller's copy on each state change, and layoutSprites places them again.
        nameText = new TextLabel(Dimens.scale(490f), Dimens.scale(174f), false, session.getUser().getName(), textPaint);
        birthdayText = new TextLabel(Dimens.scale(490f), Dimens.scale(258f), false, session.getUser().getBirthday(), textPaint);
        emailText = new TextLabel(Dimens.scale(490f), Dimens.scale(340f), false, session.getUser().getEmail(), textPaint);
        // Created at 0,0 because layoutSprites computes its position from the sign-in button.
        signInHint = new TextLabel(Dimens.scale(0f), Dimens.scale(0f), false, session.game.getString(R.string.signed_up_already), hintPaint);


        spriteMap.put(FormElement.NAME_TEXT, nameText);
        spriteMap.put(FormElement.BIRTHDAY_TEXT, birthdayText);
        spriteMap.put(FormElement.EMAIL_TEXT, emailText);
        spriteMap.put(FormElement.SIGN_IN_GUIDE, signInHint);

        listeners.add(touchListener);
        // Built once so onBackPressed and onEnter can recognise the prompt by identity with
        // controller.getState().
        signOutState = new SignOutPrompt(spriteMap);
        // Records the screen view once per construction, not on each entry.
        session.trackScreen(AnalyticsLabels.ScreenName.EDIT_USER);
    }

    /**
     * Picks the male or female picture asset by the session user's current gender.
     */
    private AssetPath getGenderResource() {
        return session.dbHelper.getAsset((session.getUser().isMale()) ? SpriteResource.GENDER_MALE.getName() : SpriteResource.GENDER_FEMALE.getName());
    }

    @Override
    protected void initialize(Canvas2 canvas2) {
        controller.draw(canvas2);
    }

    @Override
    public void onTouchDown(UiElement sprite, float x, float y, int convertId) {

    }

    @Override
    public void onTouchUp(UiElement sprite, boolean clicked, float x, float y) {
        // Acts only on a completed click; the tapped element is matched by reference against the
        // fields set in init.
        if (clicked) {
            if (sprite == backButton) {
                onBackPressed();

            } else if (sprite == nameSprite) {
                // The name, gender and birthday screens are cached in session.screens and reused;
                // each is rebound to controller.getUserInfo() before showing because updateState
                // replaces that object with a new copy.
                NameScreen nameScreen = (NameScreen) session.screens.get(ScreenId.NAME);
                if (nameScreen == null) {
                    nameScreen = new NameScreen(session, controller.getUserInfo(), RegisterMode.EDIT);
                    session.registerScreen(nameScreen);
                }
                nameScreen.setMode(RegisterMode.EDIT, controller.getUserInfo());
                session.game.setScreen(nameScreen);


            } else if (sprite == emailSprite) {
                // Verification is read from the session user, not the controller's copy; a
                // verified email cannot be edited, and a message shows for 3000 ms instead.
                if (!session.getUser().isVerified()) {
                    EmailPasswordScreen emailScreen = new EmailPasswordScreen(session, controller.getUserInfo(), RegisterMode.EDIT, EditField.EMAIL);
                    session.registerScreen(emailScreen);
                    session.game.setScreen(emailScreen);
                } else {
                    showNotifyError(session.game.getString(R.string.no_edit_confirmed_email), 3000L);
                }

            } else if (sprite == passSprite) {
                // The email, password and complete-registration screens are created anew on every
                // tap rather than reused.
                EmailPasswordScreen passScreen = new EmailPasswordScreen(session, controller.getUserInfo(), RegisterMode.EDIT, EditField.PASSWORD);
                session.registerScreen(passScreen);
                session.game.setScreen(passScreen);

            } else if (sprite == signOutButton) {
                // Only the state changes; the screen stays, and YES, NO or back then leave the
                // prompt.
                controller.setState(signOutState);


            } else if (sprite == completeRegisterButton) {
                // Opens the email and password form in COMPLETE_BASIC_REGISTER mode, the only mode
                // besides EDIT used here.
                EmailPasswordScreen completeScreen = new EmailPasswordScreen(session, controller.getUserInfo(), RegisterMode.COMPLETE_BASIC_REGISTER, EditField.EMAIL_PASSWORD);
                session.registerScreen(completeScreen);
                session.game.setScreen(completeScreen);


            } else if(sprite == signInButton) {
                // Stored straight into session.screens under LOGIN rather than through
                // registerScreen, with this screen set as its parent.
                AbstractScreen loginScreen = new LoginPage(session);
                session.screens.put(ScreenId.LOGIN, loginScreen);
                loginScreen.setParentScreen(this);
                session.game.setScreen(loginScreen);

            } else if (sprite == genderImage) {
                GenderScreen genderScreen = (GenderScreen) session.screens.get(ScreenId.GENDER);
                if (genderScreen == null) {
                    genderScreen = new GenderScreen(session, controller.getUserInfo(), RegisterMode.EDIT);
                    session.registerScreen(genderScreen);
                }
                genderScreen.configure(RegisterMode.EDIT, controller.getUserInfo());
                session.game.setScreen(genderScreen);

            } else if (sprite == birthdaySprite) {
                BirthdayScreen birthdayScreen = (BirthdayScreen) session.screens.get(ScreenId.BIRTHDAY);
                if (birthdayScreen == null) {
                    birthdayScreen = new BirthdayScreen(session, controller.getUserInfo(), RegisterMode.EDIT);
                    session.registerScreen(birthdayScreen);
                }
                birthdayScreen.bind(RegisterMode.EDIT, controller.getUserInfo());

                session.game.setScreen(birthdayScreen);
            } else if (sprite == resendEmailButton) {
                // Sends the user copy with the resend flag set; updateLoop is shown until the
                // callback runs and is hidden first thing in it, whatever the status.
                final RegistrationRequest user = new RegistrationRequest(controller.getUserInfo());
                user.setResendEmail(true);
                updateLoop.show();
                new UserRegistrar().register(user, new ir.bratevan.frameroid.common.callback.Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult result) {
                        updateLoop.hide();
                        switch (result.getStatus()) {
                            // On SUCCESS the static flag turns false and the button is hidden;
                            // every other status shows a connection error instead.
                            case SUCCESS:
                                showNotifyError(session.game.getString(R.string.resend_email_success), 3000L);
                                EditUserController.resendEmailEnabled = false;
                                resendEmailButton.setVisible(false);
                                session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE , AnalyticsLabels.EventAction.EP_RESEND_EMAIL ,
                                        null , 0l);
                                break;
                            default:
                                showNotifyError(session.game.getString(R.string.error_connection_server), 3000L);
                                break;
                        }
                    }
                });
            } else if (sprite == yesButton) {
                // sign out: clear the stored user and return to the main menu
                controller.updateState();
                // Runs after updateState has moved the controller off the prompt; the session
                // user, its stored file and the session are cleared, and the registered preference
                // set to false, before a new main menu is shown.
                session.resetUser();
                session.deleteUserFile();
                session.clearSession();
                session.getSettings().putBoolean(PrefKey.IS_REGISTERED, false);
                MainMenuScreen mainMenu = new MainMenuScreen(session);
                session.registerScreen(mainMenu);
                session.game.setScreen(mainMenu);
                session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE , AnalyticsLabels.EventAction.EP_SIGN_OUT , null , 0l);

            } else if (sprite == noButton) {
                // Dismisses the prompt by returning to the state that matches the account status.
                controller.updateState();
            }
        }
    }

    @Override
    protected void suspend() {

    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.EDIT_USER;
    }

    /**
     * Back from the form goes to the cached settings screen; back from the sign-out prompt only
     * closes the prompt, the same as NO.
     */
    @Override
    public void onBackPressed() {
        if (controller.getState() != signOutState) {
            AbstractScreen settingScreen = session.screens.get(ScreenId.SETTING);
            session.game.setScreen(settingScreen);
        } else {
            controller.updateState();
        }
    }

    @Override
    protected void onEnter() {
        // The picture source is reset from the current gender, then released and re-laid out so
        // the new bitmap is used; a failure is logged and entry continues.
        genderImage.setSource(getGenderResource());
        try {
            genderImage.release();
            genderImage.onLayoutChange(session.game);
        } catch (Exception e) {
            Log.e(TAG ,"error in initializing the gender Image" , e);
        }
        // Skipped while the prompt is open, so leaving and returning keeps the prompt instead of
        // resetting to the form.
        if (controller.getState() != signOutState) {
            controller.updateState();
        }
    }
}
