/*
 * Builds a screen where the user types an email address on an on-screen keyboard and asks for a
 * password reset. initViews creates the sprites, a text box, a full-screen dismiss area and an
 * error banner. It routes touches from the container and keys from the keyboard back to this
 * class, and binds the keyboard to the shared emailInput buffer, which onTick and initialize read
 * every frame. Done, or the keyboard's done key, checks the buffer against a regex and then sends
 * the request while the updateLoop progress indicator shows. The callback either moves to a
 * notification screen or puts an error message in the banner.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.retrieve;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyType;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PasswordReset;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.PasswordResetRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.input.Touchable;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageButton;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.util.Dimens;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetrieveScreen extends AbstractScreen implements TouchListener<Touchable>, KeyboardListener {

    private static final String logTag5 = RetrieveScreen.class.getName();
    /**
     * Holds the touchable controls and reports their touch events to this screen's onTouchUp.
     */
    private TouchOffsetContainer<Touchable> uiGroup;

    private AssetCatalog resources;
    private ImageSprite hintLabel;
    private ImageSprite labelView;
    private ImageSprite backgroundLabel;
    private ImageSprite doneButton;
    private ImageSprite backButton;
    private DashedBox layout;
    private ToggleButton textBox;
    private KeyboardSet keyboard;
    private Paint textPaint;
    /**
     * Buffer the keyboard writes into, so validation, hint toggling and drawing all read the
     * current text without copying it.
     */
    private StringBuffer emailInput;
    private SlidingBanner notifDialog;

    public RetrieveScreen(AppSession session) {
        super(session);
        // Same object as session.dbHelper; both names are used for asset lookups in this class.
        resources = session.dbHelper;
        initViews();
    }

    private void initViews() {
        Paint base = session.paints.getPaint();
        // Copied from the shared paint so that changing the size and colour here leaves the shared
        // paint untouched.
        Paint dialogPaint = new Paint(base);
        dialogPaint.setTextSize(Dimens.scale(30));
        dialogPaint.setColor(0xffbf1e2e);
        String text = session.game.getApplicationContext().getString(R.string.invalid_data);

        // The second argument sets initial visibility and the third makes the sprite a touchable
        // ImageButton; the hint starts hidden until onTick sees an empty buffer.
        backgroundLabel = createElement(RetrieveElement.BACKGROUND, true,false);
        hintLabel = createElement(RetrieveElement.HINT, false,false);
        labelView = createElement(RetrieveElement.LABLE, true,false);
        doneButton = createElement(RetrieveElement.DONE, true,true);
        backButton = createElement(RetrieveElement.BACK, true,true);

        // Built directly rather than through createElement because it is a ToggleButton, so it is
        // added to images by hand.
        textBox = new ToggleButton(resources.getAsset(RetrieveElement.TEXTBOX.getName()));
        images.add(textBox);

        DashedBox.Builder builder = new DashedBox.Builder();
        // An undashed 1000 by 600 box at the origin, covering the whole layout; a touch-up on it
        // hides the keyboard.
        layout = builder.setDashed(false).setSize(1000, 600).setPosition(0, 0).build();

        notifDialog = new SlidingBanner(session.dbHelper.getAsset(RetrieveElement.NOTIF_BOX.getName()), text, dialogPaint);
        images.add(notifDialog);

        // Positions are layout units converted to screen pixels with Dimens.scale.
        hintLabel.setPosition(Dimens.scale(473), Dimens.scale(217));
        labelView.setPosition(Dimens.scale(207), Dimens.scale(104));
        textBox.setPosition(Dimens.scale(70), Dimens.scale(191));
        doneButton.setPosition(Dimens.scale(453), Dimens.scale(337));
        backButton.setPosition(Dimens.scale(13), Dimens.scale(506));

        uiGroup = new TouchOffsetContainer<Touchable>();
        uiGroup.setListener(this);
        uiGroup.add(notifDialog);
        uiGroup.add(textBox);
        uiGroup.add(doneButton);
        uiGroup.add(backButton);
        uiGroup.add(layout);

        textPaint = session.paints.getPaint();
        // Replaces the shared paint with a copy before changing size and typeface, so other
        // screens keep their settings.
        textPaint = new Paint(textPaint);
        textPaint.setTextSize(Dimens.scale(30));
        textPaint.setTypeface(Typeface.createFromAsset(session.game.getAssets(), FontType.ARIAL.getFont()));

        keyboard = new KeyboardSet(session);
        keyboard.setListener(this);
        keyboard.setLayout(LayoutChangeKey.Layout.ENGLISH_SML);
        // Input is capped at 33 characters and starts on the small English layout; onLayoutChange
        // keeps it off the Persian layouts.
        keyboard.setMaxLength(33);

        listeners.add(keyboard);
        listeners.add(uiGroup);
        emailInput = new StringBuffer();
        // From here on, typed characters land in emailInput.
        keyboard.setBuffer(emailInput);

        session.trackScreen(AnalyticsLabels.ScreenName.RETRIEVE);
    }

    /**
     * Invalid input only shows the invalid_data banner and sends nothing; valid input logs an
     * analytics event, shows the progress indicator and sends the reset asynchronously, with the
     * result handled in handleResetResult.
     */
    private void submitReset() {
        if (isEmailValid()) {
            session.trackEvent(AnalyticsLabels.EventCategory.SIGN_IN, AnalyticsLabels.EventAction.RETRIEVE, "yes", 0);
            PasswordReset passwordReset = new PasswordReset();
            PasswordResetRequest request = new PasswordResetRequest();
            request.setEmail(emailInput.toString());
            updateLoop.show();
            passwordReset.reset(request, new ir.bratevan.frameroid.common.callback.Callback<TaskResult>() {
                @Override
                public void onResult(final TaskResult taskResult) {
                    handleResetResult(taskResult);
                }
            });
        } else {
            showError(R.string.invalid_data);
        }
    }

    /**
     * Hides the progress indicator before branching, so it is cleared for every status. SUCCESS
     * registers a new notification screen and switches to it. DUPLICATED_ENTITY, UNAUTHORIZED and
     * ERROR share the server-error text. NETWORK_ERROR shows the connection error and falls into
     * default, which shows nothing for any other status.
     */
    private void handleResetResult(final TaskResult taskResult) {
        updateLoop.hide();
        switch (taskResult.getStatus()) {
            case SUCCESS:
                NotifyScreen notifyScreen = new NotifyScreen(session, NotifyType.RETRIEVE_EMAIL);
                session.registerScreen(notifyScreen);
                session.game.setScreen(notifyScreen);
                Log.i(logTag5, "reset password is done successfully");
            	return;
            case DUPLICATED_ENTITY:
                showError(R.string.error_server);
            	return;
            case NOT_FOUND:
                showError(R.string.not_found_email );
            	return;
            case UNAUTHORIZED:
            case ERROR:
                showError(R.string.error_server);
            	return;
            case NETWORK_ERROR:
                showError(R.string.error_connection);
            default:
                return;
        }
    }

    private void goToLogin() {
        // Reuses the LOGIN screen already registered in the session instead of creating a new one.
        AbstractScreen signInScreen = session.screens.get(ScreenId.LOGIN);
        session.game.setScreen(signInScreen);
    }

    /**
     * Loads the element's asset, wraps it as a button or a plain sprite, sets its visibility and
     * registers it in images before returning it.
     */
    private ImageSprite createElement(RetrieveElement element, boolean enable, boolean button) {
        ImageSprite image;
        AssetPath path = session.dbHelper.getAsset(element.getName());
        if (button) {
            image = new ImageButton(path);
        } else {
            image = new ImageSprite(path);
        }
        image.setVisible(enable);
        images.add(image);
        return image;
    }

    /**
     * Enabling shows the keyboard, marks the text box toggled and hides Done and Back while it is
     * open. The isVisible guard makes repeated taps on the text box do nothing. Disabling always
     * applies and restores both buttons.
     */
    private void setControlsEnabled(boolean enabled) {

        if (enabled) {
            if (!keyboard.isVisible()) {
                keyboard.setVisible(true);
                textBox.setToggled(true);
                doneButton.setVisible(false);
                backButton.setVisible(false);
            }
        } else {
            keyboard.setVisible(false);
            textBox.setToggled(false);
            doneButton.setVisible(true);
            backButton.setVisible(true);
        }
    }

    /**
     * Looks up the string resource and shows it in the sliding error banner.
     */
    private void showError(int resId) {
        String message = session.game.getApplicationContext().getString(resId);
        notifDialog.setMessage(message);
        notifDialog.setVisible(true);
    }

    private boolean isEmailValid() {

        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(emailInput);
        if (matcher.matches()) {
            Log.i(logTag5, "Email is valid");
            return true;
        } else {
            Log.i(logTag5, "email is not valid");
            return false;
        }
    }
    
    @Override
    public void onTick(float elapsedGameTime) {
    	super.onTick(elapsedGameTime);
        
    	// The hint shows only while nothing is typed, so it never overlaps the entered text.
    	if (emailInput.length() > 0) {
            hintLabel.setVisible(false);
        } else {
            hintLabel.setVisible(true);
        }

        updateLoop.update();
    }

    /**
     * Draws back to front: background, controls, banner, hint and title, then the keyboard over
     * them, the typed text, and the progress indicator last so it sits on top.
     */
    @Override
    protected void initialize(Canvas2 canvas) {
        backgroundLabel.drawContent(canvas);
        uiGroup.drawContent(canvas);
        notifDialog.drawContent(canvas);
        hintLabel.drawContent(canvas);
        labelView.drawContent(canvas);
        keyboard.drawContent(canvas);

        float x = ir.bratevan.frameroid.util.Dimens.scale(510);
        float y = ir.bratevan.frameroid.util.Dimens.scale(245);
        canvas.drawText(emailInput.toString(), x, y, textPaint);

        updateLoop.draw(canvas);
    }

    @Override
    protected void suspend() {
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.RETRIEVE;
    }

    @Override
    public void onTouchDown(Touchable eventSource, float localX, float localY, int pointer) {
    }

    /**
     * Acts only when the flag is true and picks the action by comparing the source with each
     * control's reference.
     */
    @Override
    public void onTouchUp(Touchable eventSource, boolean even, float localX, float localY) {
        if (even) {
            if (eventSource == textBox) {
                setControlsEnabled(true);
            } else if (eventSource == backButton) {
                goToLogin();
            } else if (eventSource == doneButton) {
                submitReset();
            } else if (eventSource == layout) {
                setControlsEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the keyboard; only a press with the keyboard hidden leaves
        // for the login screen.
        if (keyboard.isVisible()) {
            setControlsEnabled(false);
        } else {
            goToLogin();
        }
    }

    @Override
    public void onDone() {
        // The keyboard's done key takes the same validation and request path as the Done button.
        submitReset();
    }

    @Override
    public void onLayoutChange(LayoutChangeKey.Layout newLayout) {
        // Switching to either Persian layout is reverted at once to small English, so only English
        // layouts stay in use.
        if (newLayout == LayoutChangeKey.Layout.PERSIAN || newLayout == LayoutChangeKey.Layout.PERSIAN_SYM) {
            keyboard.setLayout(LayoutChangeKey.Layout.ENGLISH_SML);
        }
    }

    @Override
    protected void onEnter() {
        // Hides the keyboard first so that setControlsEnabled(true) passes its isVisible guard and
        // shows it again, toggling the text box and hiding the buttons on every entry.
        keyboard.setVisible(false);
        setControlsEnabled(true);
        textBox.updateLayout();
    }
}
