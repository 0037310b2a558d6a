/*
 * Gender selection step. Six sprites are built from GenderResource asset names, and the boy, girl
 * and back sprites go into a touch container that reports releases back to this screen. A click on
 * boy or girl sets the male flag on genderModel and calls submit, while back calls onBackPressed.
 * The stored RegisterMode decides where both lead. Registration modes log an event and open the
 * name screen, edit mode saves a changed gender with a server request, and back returns to the
 * edit, event-selection or auth screen.
 */
package ir.bratevan.android.wonderfulkafshdoozak.gender;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.screen.auth.AuthScreen;
import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.android.wonderfulkafshdoozak.ui.signup.name.NameScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserEditor;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.SignupRequest;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ClickableSprite;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.ResultCallback;

public class GenderScreen extends AbstractScreen implements Callback<ImageSprite> {
    //region Constant

    private static final String TAG = GenderScreen.class.getName();

    //endregion

    //region Field

    private final AssetManager2 renderer;
    /**
     * The mode decides where submit and onBackPressed go next.
     */
    private RegisterMode mode;
    /**
     * Holds the current choice; in EDIT mode it is compared with the session user to decide
     * whether a server request is needed.
     */
    private User genderModel;

    private ImageSprite background;
    private ImageSprite label;
    private ImageSprite boyButton;
    private ImageSprite girlButton;
    private ImageSprite progressBar;
    private ImageSprite backButton;

    /**
     * Contains only the boy, girl and back sprites, so the background, label and progress bar
     * never report touches.
     */
    private TouchOffsetContainer<ImageSprite> group;
    private AssetCatalog navigator;

    //endregion

    //region Overriding methods

    public void configure(RegisterMode mode, User genderModel) {
        this.mode = mode;
        this.genderModel = genderModel;
        // Only SIGNUP_REGISTER shows the progress bar. The constructor never sets this flag, so
        // only configure changes the visibility.
        progressBar.setVisible(mode == RegisterMode.SIGNUP_REGISTER);
    }

    @Override
    protected void initialize(Canvas2 gl) {
        // Drawn back to front: background, progress bar and label, then the buttons, then
        // updateLoop last, on top of the rest.
        background.drawContent(gl);

        progressBar.drawContent(gl);
        label.drawContent(gl);

        // draw group of buttons
        group.drawContent(renderer.getCanvas());
        updateLoop.draw(gl);
    }

    @Override
    public void onTouchDown(ImageSprite symbolItem, float localX, float localY, int pointer) {

    }

    @Override
    public void onTouchUp(ImageSprite symbolItem, boolean insideMargin, float localX, float localY) {
        // Touch-down does nothing; only a release inside the margin counts as a click.
        if (insideMargin) { // Only care if was an actual click action
            if (symbolItem == boyButton) {
                //Select boy
                genderModel.setMale(true);
                submit();
            } else if (symbolItem == girlButton) {
                //Select girl
                genderModel.setMale(false);
                submit();
            } else if(symbolItem == backButton) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onEnter() {

    }

    @Override
    protected void suspend() {

    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.GENDER;
    }

    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        updateLoop.update();
    }

    //endregion

    //region Constructor

    public GenderScreen(final AppSession session, User genderModel, RegisterMode mode) {
        super(session);
        this.navigator = session.dbHelper;
        this.renderer = session.game;

        this.mode = mode;
        this.genderModel = genderModel;

        initViews();
    }

    //endregion

    //region Private methods

    private ImageSprite createButton(GenderResource resource, boolean soundable, boolean clickable) {
        // The asset is found by the resource's name string, for example "gender_pic_B" for BOY.
        final AssetPath id = session.dbHelper.getAsset(resource.getName());
        final ImageSprite genBox;

        if(!clickable)
            genBox = new ImageSprite(id);
        else
            genBox = new ClickableSprite(id);

        // setClickable receives the soundable flag. Every call in initViews passes the same value
        // for soundable and clickable.
        genBox.setClickable(soundable);
        images.add(genBox);
        return genBox;
    }

    private void initViews() {
        // background
        background = createButton(GenderResource.BACKGROUND, false, false);

        // Heading label
        label = createButton(GenderResource.LABLE, false, false);

        //boy button
        boyButton = createButton(GenderResource.BOY, true, true);

        //girl button
        girlButton = createButton(GenderResource.GIRL, true, true);

        //Progress symbol
        progressBar = createButton(GenderResource.PROGRESS, false, false);

        //Back button
        backButton = createButton(GenderResource.BACK, true, true);


        // Design coordinates are scaled by Dimens.scale. Boy and girl share the row at 233, at x
        // 257 and 510. The background keeps its default position.
        boyButton.setPosition(Dimens.scale(257.0F), Dimens.scale(233.0F));
        girlButton.setPosition(Dimens.scale(510.0F), Dimens.scale(233.0F));
        label.setPosition(Dimens.scale(392.0F), Dimens.scale(162.0F));
        progressBar.setPosition(Dimens.scale(415.0F), Dimens.scale(527.0F));
        backButton.setPosition( Dimens.scale(13.0F), Dimens.scale(506.0F));

        group = new TouchOffsetContainer<ImageSprite>();
        group.setListener(this);
        group.add(boyButton);
        group.add(girlButton);
        group.add(backButton);

        listeners.add(group);

        // The view is tracked once per construction; onEnter is empty, so returning to a reused
        // instance logs no new view.
        session.trackScreen(AnalyticsLabels.ScreenName.GENDER);
    }


    private void submit() {
        // BASIC_REGISTER and SIGNUP_REGISTER share one path and differ only in the analytics
        // category, NO_EMAIL_SIGN_UP versus SIGN_UP.
        switch (mode) {
            case BASIC_REGISTER:
            case SIGNUP_REGISTER:
                session.trackEvent(mode == RegisterMode.BASIC_REGISTER ?
                        AnalyticsLabels.EventCategory.NO_EMAIL_SIGN_UP: AnalyticsLabels.EventCategory.SIGN_UP,
                        AnalyticsLabels.EventAction.GENDER,
                        genderModel.isMale() ? "male" : "female",
                        0);
                // A NameScreen already in session.screens is reused; otherwise one is created and
                // registered. setMode runs in both cases, so a reused screen gets this mode and
                // model.
                NameScreen name = (NameScreen) session.screens.get(ScreenId.NAME);
                if(name == null) {
                    name = new NameScreen(session,genderModel,mode);
                    session.registerScreen(name);
                }
                name.setMode(mode, genderModel);

                session.game.setScreen(name);
                // Recording the name screen as this screen's parent makes isNameStepNext false
                // while the map's NAME entry is that same screen, so a later back press skips the
                // "no" event.
                setParentScreen(name);
                break;
            case EDIT:
                // No request is made when the gender is unchanged. For example, a male session
                // user picking boy goes straight to EDIT_USER.
                if(genderModel.isMale() != session.getUser().isMale()) {
                    // updateLoop stays visible until the callback, which hides it first whatever
                    // the status.
                    updateLoop.show();
                    SignupRequest request = new SignupRequest(genderModel);
                    new UserEditor().edit(request, new ResultCallback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult value) {
                            updateLoop.hide();
                            switch (value.getStatus()) {
                                case SUCCESS:
                                    // On success the session user takes the new value and is
                                    // reloaded and saved before the screen returns to EDIT_USER.
                                    AppSession.getInstance().getUser().setMale(genderModel.isMale());
                                    AppSession.getInstance().reloadUser();
                                    AppSession.getInstance().saveUser();
                                    AbstractScreen edit = session.screens.get(ScreenId.EDIT_USER);
                                    session.game.setScreen(edit);
                                    session.trackEvent(AnalyticsLabels.EventCategory.EDIT_PROFILE,
                                            AnalyticsLabels.EventAction.EP_EDIT,
                                            "Gender", 0);
                                    break;
                                default:
                                    // Any non-success status flips the flag back, restoring the
                                    // earlier value because it differed before the request. For
                                    // example, a male session user clicks girl, the request fails,
                                    // and the flag returns to male; the error then shows for 3000
                                    // ms.
                                    genderModel.setMale(!genderModel.isMale());
                                    showNotifyError(session.game.getString(R.string.error_connection_server),3000L);
                                    break;
                            }
                        }
                    });
                }
                else {
                    session.game.setScreen(session.screens.get(ScreenId.EDIT_USER));
                }
                break;
            default:
                // Other modes, such as COMPLETE_BASIC_REGISTER, only log and stay on this screen.
                Log.e(TAG, "not defined state in this screen");
                break;
        }
    }

    private boolean isNameStepNext() {
        AbstractScreen parent = getParentScreen();
        // Returns true when no parent is recorded or the parent is not the NAME screen in the map.
        // On a first visit the parent is null, so it returns true.
        return parent == null || parent != session.screens.get(ScreenId.NAME);
    }
    //endregion

    //region Game Events

    @Override
    public void onBackPressed() {
        switch (mode) {
            case EDIT:
                session.game.setScreen(session.screens.get(ScreenId.EDIT_USER));
                break;
            case BASIC_REGISTER:
                // The "no" gender event is logged only while the name screen isn't recorded as
                // parent, that is, before submit has moved on to it.
                if(isNameStepNext())
                    session.trackEvent(AnalyticsLabels.EventCategory.NO_EMAIL_SIGN_UP,
                            AnalyticsLabels.EventAction.GENDER,"no",0);
                // This screen is fetched from the map as it is; the AUTH1 screen below is created
                // on demand instead.
                AbstractScreen eventScreen = session.screens.get(ScreenId.EVENT_SELECT_CARTOON);
                session.game.setScreen(eventScreen);
                break;
            case SIGNUP_REGISTER:
                if(isNameStepNext())
                    session.trackEvent(AnalyticsLabels.EventCategory.SIGN_UP,
                            AnalyticsLabels.EventAction.GENDER,"no",0);
                AbstractScreen mainMenuScreen = session.screens.get(ScreenId.AUTH1);
                if (mainMenuScreen == null) {
                    // When absent, it is created and stored straight into session.screens, so
                    // later back presses reuse it.
                    mainMenuScreen = new AuthScreen(session);
                    session.screens.put(ScreenId.AUTH1, mainMenuScreen);
                }
                session.game.setScreen(mainMenuScreen);
                break;
            default:
                Log.e(TAG, "not defined state in this screen");
                break;
        }
    }

    //endregion
}
