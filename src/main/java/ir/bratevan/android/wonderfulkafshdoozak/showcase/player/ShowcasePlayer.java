/*
 * Plays one showcase cartoon and lets the viewer control playback, like, share, export, open the
 * uploader's other cartoons, step to neighbouring cartoons in the list, and set the cartoon's
 * review status and event. initViews builds every control and records it in buttonViews; most
 * controls also go into a touch layer whose ButtonClickListener routes each touch-up to a handler.
 * Handlers that call the server show updateLoop, start a remote action, and in its callback update
 * the shared Cartoon model, the list item's badges and the toggle buttons. A successful status
 * change also sends a like and then loads the next cartoon in the list. Playback advances every
 * tick and is paused on suspend, which also counts a view once enough of the cartoon has been
 * watched.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.player;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen;
import ir.bratevan.android.wonderfulkafshdoozak.player.ProgressKnob;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.BadgeType;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.BaseShowcaseView;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseHelper;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseSource2;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseView;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.more.MoreCartoonScene;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.NavAnimationPlayer;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.Player;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonShareExporter;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.upload.CartoonInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdAvailabilityChecker;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerStack;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.RecommendationCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonActions;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonEventChanger;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonFinder;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonStateChanger;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonList;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonSearch;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ChangeEventRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ChangeStateRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.VerificationAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TextDrawable;
import ir.bratevan.frameroid.ui.TextLabel;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.ui.TextLabel2;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen shown for a single ShowcaseView taken from a list; every control and all playback state
 * are set up once in the constructor through initViews.
 */
public class ShowcasePlayer extends AbstractScreen {
    private static final String TAG = ShowcasePlayer.class.getName();
    /**
     * Chooses the layout (positions, text alignment, knob length) and the panel: landscape gets
     * CancelSharePanel and the initial review state, portrait gets UserCartoonsPanel.
     */
    private final boolean landscape;
    /**
     * Set near the end of initViews; anything that runs before that point would see null.
     */
    private Cartoon cartoon;
    /**
     * Source of the current list; supplies the active event for the event button and is passed on
     * when loading a neighbouring cartoon.
     */
    private ShowcaseSource2 cartoonListState;
    private List<ShowcaseView> cartoonList;
    /**
     * Filled by registerButton for every control, including ones that take no touches;
     * updateButtonState casts entries to ToggleButton, so it only works for ids registered with
     * toggle buttons.
     */
    private Map<ButtonId, UiElement> buttonViews;
    private ControllerStack controlsDisplay;
    /**
     * Position of cartoonItem in cartoonList from indexOf, so it is -1 if the item is not in the
     * list.
     */
    private int listIndex;
    private ShowcaseView cartoonItem;
    /**
     * Becomes true only after a successful view-count request, so shouldCountView stops sending
     * further requests; a failed request sets it back to false, so the next suspend tries again.
     */
    private boolean viewCounted;
    /**
     * Receives every control registered with the flag set to true; the tap-anywhere area shows or
     * hides these controls through setEnabled.
     */
    private ButtonManager controlState;
    private ButtonPanel modeController;
    private CartoonShareExporter shareHelper;
    /**
     * Wall-clock time taken just before playback starts; shouldCountView measures viewing time
     * from here.
     */
    private long startTime;
    private ToggleButton verifyButton;
    private NavAnimationPlayer playbackController;
    private ImageSprite backButton;
    private ImageSprite playButton;
    private ImageSprite pauseButton;
    private ImageSprite exportButton;
    private ImageSprite footerButton;
    private ImageSprite shareLinkButton;
    private TextDrawable userCartoonsLabel;
    private ToggleButton unverifyButton;
    private ToggleButton selectionButton;
    private ToggleButton changeEventButton;
    private TextLabel2 likeButton;
    private ImageSprite nextCartoonButton;
    private ImageSprite previousCartoonButton;
    private DashedBox cancelerButton;
    private TextLabel userNameText;
    private TextLabel cartoonNameText;
    private ProgressKnob knob;
    /**
     * Always this screen; anonymous callbacks use it as the parent of screens they open and for
     * tracking.
     */
    private AbstractScreen owner;
    /**
     * Touch container that every interactive control is added to; its single listener handles all
     * taps.
     */
    private TouchOffsetContainer<UiElement> buttonLayer;

    /**
     * The list and source are stored before initViews because it reads them to find listIndex and
     * the event state.
     */
    public ShowcasePlayer(AppSession session, NavAnimationPlayer playerState, ShowcaseView cartoon
            , boolean landscape, List<ShowcaseView> cartoonList, ShowcaseSource2 source) {
        super(session);
        this.playbackController = playerState;
        this.cartoonItem = cartoon;
        this.landscape = landscape;
        this.cartoonList = cartoonList;
        this.cartoonListState	= source;
        this.owner = this;
        // Must run last: it uses cartoonItem, playbackController, landscape and the inherited
        // image and listener collections.
        initViews();

    }

    /**
     * Sets all three review toggles after a successful status change, treating them as mutually
     * exclusive except that candidate selection keeps verify lit. The toggle state read here is
     * the one the click handler used to pick the action. For example, VERIFY toggled sent
     * NOT_VIEWED, so all three go off; VERIFY untoggled sent VERIFIED, so only verify lights.
     */
    private void updateButtonState(ButtonId id){
        // The cast holds for VERIFY, SELECTION and UNVERIFY, the only ids this method is called
        // with.
        final boolean state = ((ToggleButton) buttonViews.get(id)).isToggled();
        switch (id) {
            case VERIFY:
                if (state) {
                    setVerificationButtons(false, false, false);
                } else {
                    setVerificationButtons(true, false, false);
                }
                break;
            // Toggled selection sent UN_SELECTED_CANDIDATE, so the cartoon stays verified only;
            // untoggled sent SELECTED_CANDIDATE, which lights both verify and selection.
            case SELECTION:
                if (state) {
                    setVerificationButtons(true, false, false);
                } else {
                    setVerificationButtons(true, false, true);
                }
                break;
            // Toggled unverify sent NOT_VIEWED and clears everything; untoggled sent UNVERIFIED
            // and lights only unverify.
            case UNVERIFY:
                if (state) {
                    setVerificationButtons(false, false, false);
                } else {
                    setVerificationButtons(false, true, false);
                }
                break;
        }
    }

    /**
     * Sends a review-status change for the current cartoon; status selects the server action and
     * id selects which toggle group updateButtonState resets. On success, it updates the model
     * flags and the list item's badges, sends a matching like, and moves on to the next cartoon.
     * On failure, it hides the progress indicator and shows a connection error for 3000 ms.
     */
    private void changeCartoonStatus(final VerificationAction status, final ButtonId id){
        // Playback is paused while the request is in flight, because a successful change navigates
        // away.
        playbackController.pause();
        final ChangeStateRequest request = new ChangeStateRequest(cartoonItem
                .getCartoon().getModel().getId(), status);
        // On success this indicator is not hidden here; navigateCartoon hides it only when there
        // is no next cartoon, and otherwise hands updateLoop to ShowcaseHelper.loadCartoon.
        updateLoop.show();
        new CartoonStateChanger().changeState(request, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        updateButtonState(id);
                        // This is the same model object as cartoonItem.getCartoon().getModel(), so
                        // the flags set below are the ones later read by hasBadge,
                        // applyInitialStatus and buildCartoonInfo.
                        final Cartoon child = cartoon;
                        switch (status){
                            // Verification clears any candidate flag; the selected, top and
                            // popular badges are recomputed from the model, with popular computed
                            // after the flags change.
                            case VERIFIED:
                                child.setVerified(true);
                                child.setCandidateSelection(false);
                                cartoonItem.setStatus(BadgeType.CANDIDATE_SELECTION, false);
                                cartoonItem.setStatus(BadgeType.SELECTED, child.getSelected());
                                cartoonItem.setStatus(BadgeType.TOP, child.getTop());
                                cartoonItem.setStatus(BadgeType.POPULAR, BaseShowcaseView.hasBadge(child));
                                cartoonItem.setStatus(BadgeType.VERIFIED, true);
                                sendLikeStatus(true);
                                break;
                            // Unverifying removes the candidate, verified and popular badges and
                            // withdraws the like.
                            case UNVERIFIED:
                                child.setVerified(false);
                                child.setCandidateSelection(false);
                                cartoonItem.setStatus(BadgeType.CANDIDATE_SELECTION, false);
                                cartoonItem.setStatus(BadgeType.VERIFIED, false);
                                cartoonItem.setStatus(BadgeType.POPULAR, false);
                                sendLikeStatus(false);
                                break;
                            // A candidate for selection is always marked verified as well,
                            // matching applyInitialStatus, which lights verify and selection
                            // together.
                            case SELECTED_CANDIDATE:
                                child.setCandidateSelection(true);
                                child.setVerified(true);
                                cartoonItem.setStatus(BadgeType.SELECTED, child.getSelected());
                                cartoonItem.setStatus(BadgeType.TOP, child.getTop());
                                cartoonItem.setStatus(BadgeType.CANDIDATE_SELECTION, true);
                                cartoonItem.setStatus(BadgeType.VERIFIED, true);
                                cartoonItem.setStatus(BadgeType.POPULAR, BaseShowcaseView.hasBadge(child));
                                sendLikeStatus(true);
                                break;
                            // Removes the selected and candidate state but leaves the cartoon
                            // verified and keeps its like.
                            case UN_SELECTED_CANDIDATE:
                                child.setCandidateSelection(false);
                                child.setSelected(false);
                                cartoonItem.setStatus(BadgeType.CANDIDATE_SELECTION, false);
                                cartoonItem.setStatus(BadgeType.SELECTED, false);
                                cartoonItem.setStatus(BadgeType.TOP, child.getTop());
                                cartoonItem.setStatus(BadgeType.VERIFIED, true);
                                cartoonItem.setStatus(BadgeType.SELECTED, false);
                                cartoonItem.setStatus(BadgeType.POPULAR, BaseShowcaseView.hasBadge(child));
                                break;
                            // A null verified flag is the "not viewed" state that
                            // applyInitialStatus checks for first, so the buttons all start off
                            // next time.
                            case NOT_VIEWED:
                                child.setVerified((Boolean) null);
                                cartoonItem.setStatus(BadgeType.VERIFIED, null);
                                sendLikeStatus(false);
                                break;
                        }
                        // After any successful change the screen advances to the next cartoon, or
                        // shows the no-more-cartoon notice at the end of the list.
                        navigateCartoon(true);
                        break;
                    default:
                        updateLoop.hide();
                        showNotifyError(session.game.getString(R.string.error_connection_server),
                                3000L);
                        break;
                }

            }
        });
    }

    /**
     * Writes a like result to the model, the like label and the list item. status drives both
     * hasResources and the label's toggle. The count is updated only when a response is given, so
     * the null calls for duplicate and not-found results change only the liked state.
     */
    private void applyCartoonStatus(CartoonResponse account, boolean status){
        cartoonItem.getCartoon().setHasResources(status);
        likeButton.toggleState(status);
        if(account!=null) {
            likeButton.setText(account.getLikeCount().toString());
            cartoonItem.getCartoon().getModel().setLikeCount(account.getLikeCount());
            cartoonItem.setLikeCount(account.getLikeCount());
        }
    }

    private void forwardInput(ViewController controller) {
        controlsDisplay.navigateTo(controller);
    }

    /**
     * Records element under id in buttonViews in every case. When the flag is true, it also hands
     * the element to controlState; only the tap-anywhere area passes false. A null callback keeps
     * the element out of the touch layer, so the footer and both name labels take no taps.
     */
    private void registerButton(UiElement element, ButtonId id
            , ElementCallback<UiElement> callback, boolean disabled) {
        buttonViews.put(id, element);
        if (disabled) {
            controlState.putButton(id, element);
        }

        if (callback != null) {
            callback.add(element);
        }
    }

    /**
     * Loads the cartoon before or after listIndex through ShowcaseHelper.loadCartoon, passing the
     * same list and source on. For example, with 5 items and listIndex 4, forward gives 5, which
     * fails the size check, so the progress indicator is hidden and the no-more-cartoon notice
     * shows for 3000 ms. If listIndex is -1, forward loads item 0.
     */
    private void navigateCartoon(boolean forward) {
        int newPosition;
        if (forward) {
            newPosition = listIndex + 1;
        } else {
            newPosition = listIndex - 1;
        }
        if (newPosition >= 0 && newPosition < cartoonList.size()) {
            ShowcaseHelper.loadCartoon(cartoonList.get(newPosition)
                    , getParentScreen(), updateLoop, landscape, cartoonList, cartoonListState);
        } else {
            // changeCartoonStatus leaves the indicator showing when it calls here, so it has to be
            // hidden on this path.
            if(updateLoop.isShowing()){
                updateLoop.hide();
            }
            showNotifyError(session.game.getString(R.string.showcase_no_more_cartoon), 3000L);
        }
    }

    /**
     * The only place the three review toggles are set together, so their states stay consistent
     * with each other.
     */
    private void setVerificationButtons(boolean verify, boolean unverify, boolean select) {
        verifyButton.setToggled(verify);
        unverifyButton.setToggled(unverify);
        selectionButton.setToggled(select);
    }

    /**
     * Like or unlike sent as a side effect of a status change; it shows no progress indicator, and
     * any status other than the three handled ones is only logged.
     */
    private void sendLikeStatus(final boolean likeStatus) {
        new CartoonActions().setLike(session, cartoon.getId(), likeStatus
                , new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                final CartoonResponse like = (CartoonResponse) result.getAccount();
                switch (result.getStatus()) {
                    case SUCCESS:
                        applyCartoonStatus(like, likeStatus);
                        break;
                    // The server reports the like already exists, so it is shown as liked without
                    // changing the count.
                    case DUPLICATED_ENTITY:
                        applyCartoonStatus(null, true);
                        break;
                    case NOT_FOUND:
                        applyCartoonStatus(null, false);
                        break;
                    default:
                        Log.e(TAG, "error in liking animation");
                }
            }
        });
    }

    /**
     * Single listener for the whole touch layer; it identifies the control by reference and acts
     * only on touch-up.
     */
    private class ButtonClickListener implements TouchListener<UiElement> {
        @Override
        public void onTouchDown(UiElement element, float startX, float startY, int pointer) {
            // do nothing
        }

        @Override
        public void onTouchUp(UiElement element, boolean hit, float previousX, float previousY) {
            // Only taps that end on the control are handled; the knob check below runs on every
            // touch-up.
            if (hit) {
                // The invisible full-screen area toggles the managed controls on or off, unless
                // the cartoon has finished playing.
                if (element == cancelerButton) {
                    if (playbackController.getState() != Player.State.FINISHED) {
                        controlState.setEnabled(!controlState.isEnabled());
                    }
                } else if (element == backButton) {
                    onBackPressed();
                } else if (element == playButton) {
                    // A finished cartoon restarts with play(); otherwise resume() continues from
                    // the paused position. Either way the controls are shown.
                    if (playbackController.getState() != Player.State.FINISHED) {
                        playbackController.resume();
                    } else {
                        playbackController.play();
                    }
                    controlState.setEnabled(true);
                } else if (element == pauseButton) {
                    playbackController.pause();
                    controlState.setEnabled(true);
                } else if (element == verifyButton) {
                    if (verifyButton.isToggled()) {
                        changeCartoonStatus(VerificationAction.NOT_VIEWED, ButtonId.VERIFY);
                    } else {
                        changeCartoonStatus(VerificationAction.VERIFIED, ButtonId.VERIFY);
                    }
                } else if (element == exportButton) {
                    exportCartoon();
                } else if (element == unverifyButton) {
                    if (unverifyButton.isToggled()) {
                        changeCartoonStatus(VerificationAction.NOT_VIEWED, ButtonId.UNVERIFY);
                    } else {
                        changeCartoonStatus(VerificationAction.UNVERIFIED, ButtonId.UNVERIFY);
                    }
                } else if (element == selectionButton) {
                    if (selectionButton.isToggled()) {
                        changeCartoonStatus(VerificationAction.UN_SELECTED_CANDIDATE, ButtonId.SELECTION);
                    } else {
                        changeCartoonStatus(VerificationAction.SELECTED_CANDIDATE, ButtonId.SELECTION);
                    }
                } else if (element == likeButton) {
                    toggleLike();
                } else if (element == nextCartoonButton) {
                    navigateCartoon(true);
                } else if (element == previousCartoonButton) {
                    navigateCartoon(false);
                } else if(element == changeEventButton){
                    // Toggled means the cartoon is not in the list's event (see
                    // applyInitialStatus), so a tap moves it to that event; otherwise it is moved
                    // to the fixed id 1.
                    final long eventID;
                    if(changeEventButton.isToggled()){
                        eventID = cartoonListState.getEvent().getId();
                    }else{
                        eventID = 1;
                    }
                    final ChangeEventRequest request = new ChangeEventRequest(cartoon.getId(), eventID);
                    updateLoop.show();
                    new CartoonEventChanger().changeEvent(request, new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            updateLoop.hide();
                            switch (result.getStatus()){
                                case SUCCESS:
                                    // The toggle flips and the model's event id changes only after
                                    // the server accepts the change, so a failure leaves both as
                                    // they were.
                                    changeEventButton.setToggled(!changeEventButton.isToggled());
                                    cartoon.setEventId(eventID);
                                    break;
                                default:
                                    showNotifyError(session.game.
                                            getString(R.string.error_connection_server), 3000L);
                                    break;
                            }
                        }
                    });
                }else if(element == shareLinkButton){
                    // Shares the cartoon through shareHelper and tracks a share event only on
                    // success; failures show a secondary notice.
                    updateLoop.show();
                    shareHelper.export(new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            updateLoop.hide();
                            switch (result.getStatus()){
                                case SUCCESS:
                                    session.trackEvent(AnalyticsLabels.EventCategory.SHOWCASE,
                                            AnalyticsLabels.EventAction.SHOWCASE_SHARE
                                            , cartoonItem.getCartoon().getModel().getLabel(), 0L);
                                    break;
                                default:
                                    showSecondaryNotice(R.string.error_connection_server);
                                    break;
                            }
                        }
                    });
                }else if(element == userCartoonsLabel){
                    searchUserCartoons();
                }
            }
            // Runs whether or not the touch ended on the knob. When the player was idle before the
            // drag, the controls are shown and playback is paused.
            if (element == knob) {
                if (playbackController.getPreviousState() == Player.State.IDLE) {
                    controlState.setEnabled(true);
                    playbackController.pause();
                }
            }
        }
    }

    /**
     * Builds every control and wires it into buttonViews, controlState and the touch layer, then
     * picks the orientation panel and starts playback. Order matters: buttonViews and controlState
     * must exist before registerButton runs, the model must be set before applyInitialStatus, and
     * the panel needs the filled buttonViews.
     */
    private void initViews() {
        buttonViews = new HashMap<ButtonId, UiElement>();
        buttonLayer = new TouchOffsetContainer<UiElement>();
        // Shares the unzip cache and model of the current item; shareHelper is fixed to this
        // cartoon for the screen's lifetime.
        shareHelper = new CartoonShareExporter(ShowcaseHelper.createUnzipCache(cartoonItem)
                , cartoonItem.getCartoon().getModel());
        // Invisible tap target covering the screen area; it catches taps that hit no other
        // control.
        cancelerButton = new DashedBox.Builder().setVisible(false).setSize(1000.0f, 600.0f).build();

        backButton = ButtonFactory.create(PlayerButton.BACK.getName(), true, true, images, session);
        playButton = ButtonFactory.create(PlayerButton.PLAY.getName(), true, true, images, session);
        pauseButton = ButtonFactory.create(PlayerButton.PAUSE.getName(), true, true, images, session);

        exportButton = ButtonFactory.create(PlayerButton.EXPORT.getName(), true, true, images, session);
        shareLinkButton = ButtonFactory.create(PlayerButton.SHARE_LINK.getName(), true, true, images, session);
        footerButton = ButtonFactory.create(PlayerButton.FOOTER.getName(), false, false, images, session);
        verifyButton = ButtonFactory.createToggleButton(PlayerButton.VERIFY.getName(), images);
        unverifyButton = ButtonFactory.createToggleButton(PlayerButton.UNVERIFY.getName(), images);
        nextCartoonButton = ButtonFactory.createToggleButton(PlayerButton.NEXT_CARTOON.getName(), images);
        previousCartoonButton = ButtonFactory.createToggleButton(PlayerButton.PREVIOUS_CARTOON.getName(), images);
        selectionButton = ButtonFactory.createToggleButton(PlayerButton.SELECTION.getName(), images);
        changeEventButton = ButtonFactory.createToggleButton(PlayerButton.CHANGE_EVENT.getName(), images);
        // Knob length depends on orientation. The screen width and playbackController let it
        // follow and seek the playback.
        knob = new ProgressKnob(session.dbHelper.getAsset(PlayerButton.KNOB.getName()), landscape ? Dimens.scale(445.0F)
                : Dimens.scale(525.0F), Dimens.scale(5.0F), session.game.getScreenSize().getWidth(), playbackController);
        ButtonFactory.place(exportButton, landscape ? 921F : 774f, 523f);

        // Copies the shared app paint so that the font, colour, size and alignment changes below
        // affect only the like label.
        final Paint likePaint = new Paint(AppSession.getInstance().paints.getPaint());
        likePaint.setTypeface(Typeface.createFromAsset(AppSession.getInstance().
                game.getAssets(), FontType.KOODAK.getFont()));
        likePaint.setColor(0xFFBF1E2E);
        likePaint.setTextSize(Dimens.scale(20F));
        likePaint.setTextAlign(Paint.Align.CENTER);
        likePaint.setColor(0xFFBF1E2E);

        // Two-face label using the like and unlike assets; a null hasResources value starts it in
        // the unliked state.
        likeButton = new TextLabel2(PlayerButton.LIKE.getResource(), PlayerButton.UNLIKE.getResource(),
                 cartoonItem.getCartoon().getModel().getLikeCount().toString(), likePaint,
                cartoonItem.getCartoon().hasResources() != null && cartoonItem.getCartoon().hasResources(), getGame());
        likeButton.setPosition(Dimens.scale(31F), Dimens.scale(55F));
        images.add(likeButton);

        final Paint labelPaints = new Paint();
        labelPaints.setTypeface(Typeface.createFromAsset(AppSession.getInstance().
                game.getAssets(), FontType.KOODAK.getFont()));
        labelPaints.setColor(0xFF333333);
        labelPaints.setTextSize(Dimens.scale(20.0f));
        // In landscape the name labels are right-aligned at their x position; in portrait they are
        // centred there. centerPaint always centres.
        labelPaints.setTextAlign(landscape ? Paint.Align.RIGHT : Paint.Align.CENTER);
        labelPaints.setAntiAlias(true);

        final Paint centerPaint = new Paint(labelPaints);
        centerPaint.setTextAlign(Paint.Align.CENTER);

        userNameText = new TextLabel(landscape ? Dimens.scale(900.0F) : Dimens.scale(960.0F)
                , Dimens.scale(540.0F)
                , false, cartoonItem
                .getCartoon().getModel().getUserName()
                , labelPaints);
        cartoonNameText = new TextLabel(landscape ? Dimens.scale(900.0F) : Dimens.scale(960.0F), Dimens.scale(575.0F)
                , false, cartoonItem
                .getCartoon().getModel().getName()
                , labelPaints);
        userCartoonsLabel = new TextDrawable(session.dbHelper.getAsset(PlayerButton.USER_CARTOONS.getName())
                , cartoonItem.getCartoon().getModel().getUserName(), centerPaint);
        userCartoonsLabel.setPosition(Dimens.scale(147F),Dimens.scale(31F));

        // Created before the registerButton calls, which pass the managed controls to it.
        controlState = new ButtonManager(playbackController, landscape);
        registerButton(backButton, ButtonId.BACK, buttonLayer, true);
        registerButton(playButton, ButtonId.PLAY, buttonLayer, true);
        registerButton(pauseButton, ButtonId.PAUSE, buttonLayer, true);
        registerButton(likeButton, ButtonId.LIKE, buttonLayer, true);
        registerButton(shareLinkButton, ButtonId.SHARE_LINK, buttonLayer, true);
        registerButton(userCartoonsLabel, ButtonId.USER_CARTOONS, buttonLayer, true);
        registerButton(knob, ButtonId.NAVIGATION, buttonLayer, true);
        registerButton(exportButton, ButtonId.EXPORT, buttonLayer, true);
        registerButton(verifyButton, ButtonId.VERIFY, buttonLayer, true);
        registerButton(changeEventButton, ButtonId.CHANGE_EVENT, buttonLayer, true);
        registerButton(unverifyButton, ButtonId.UNVERIFY, buttonLayer, true);
        registerButton(nextCartoonButton, ButtonId.NEXT_CARTOON, buttonLayer, true);
        registerButton(previousCartoonButton, ButtonId.PREVIOUS_CARTOON, buttonLayer, true);
        registerButton(selectionButton, ButtonId.SELECTION, buttonLayer, true);
        // Registered with the flag false so that controlState never hides the area that shows and
        // hides the controls.
        registerButton(cancelerButton, ButtonId.CANCELER, buttonLayer, false);
        // The footer and both name labels are only looked up through buttonViews; with a null
        // callback they take no taps.
        registerButton(footerButton, ButtonId.FOOTER, null, true);
        registerButton(userNameText, ButtonId.USER_NAME, null, true);
        registerButton(cartoonNameText, ButtonId.CARTOON_NAME, null, true);
        images.add(knob);
        images.add(userCartoonsLabel);

        // cartoon is the same object as cartoonItem.getCartoon().getModel(), so status, event and
        // like changes made through it are visible to the list item and to later calls. It must be
        // set before applyInitialStatus, which reads it.
        this.cartoon = cartoonItem.getCartoon().getModel();
        // If the item is not found, indexOf gives -1 and navigation starts from the front of the
        // list.
        this.listIndex = cartoonList.indexOf(cartoonItem);
        // Only landscape sets the initial review and event toggles and disables the like control.
        if (landscape) {
            modeController = new CancelSharePanel(buttonViews, controlState, true);
            applyInitialStatus();
            controlState.setButtonEnabled(ButtonId.LIKE, false);
        } else {
            modeController = new UserCartoonsPanel(buttonViews, controlState, false);
        }
        // Created before forwardInput, which pushes the orientation panel onto it.
        controlsDisplay = new ControllerStack();
        buttonLayer.setListener(new ButtonClickListener());
        listeners.add(buttonLayer);
        // Taken just before play() so that the view time measured in shouldCountView covers only
        // the playback.
        startTime = System.currentTimeMillis();
        playbackController.play();
        forwardInput(modeController);
        session.trackScreen(AnalyticsLabels.ScreenName.SHOWCASE_PLAYER);
    }

    /**
     * Sets the review toggles from the model and enables the event toggle only for a real, active
     * event. Candidate selection is checked before the verified value, so verified plus candidate
     * gives (true, false, true); verified alone gives (true, false, false); unverified gives
     * (false, true, false); a null flag turns all three off.
     */
    private void applyInitialStatus(){
        if (cartoon.getVerified()!=null) {
            if (cartoon.isCandidateSelection()) {
                setVerificationButtons(true, false, true);
                Log.i(TAG, "this cartoon is Candidate for Selection");
            } else if (cartoon.getVerified()) {
                setVerificationButtons(true, false, false);
                Log.i(TAG, "this cartoon is Verified");
            } else {
                setVerificationButtons(false, true, false);
                Log.i(TAG, "this cartoon is UnVerified");
            }
        } else {
            setVerificationButtons(false, false, false);
            Log.i(TAG, "this cartoon is not Viewed");
        }

        // The list's event decides the event button. If its id is 1 or the event is inactive, the
        // button is disabled. Otherwise it is toggled when the cartoon's event differs from the
        // list's event.
        final long eventId = cartoonListState.getEvent().getId();
        if(eventId != 1 && cartoonListState.getEvent().isActive()){
            changeEventButton.setToggled(eventId != cartoon.getEventId());
        }else{
            controlState.setButtonEnabled(ButtonId.CHANGE_EVENT, false);
        }
    }

    /**
     * Counts a view only when the viewer has watched longer than a third of the duration, is not
     * the uploader, and no count has succeeded yet. Elapsed time is whole seconds, so for a
     * duration of 30 the threshold is 10: 10.9 s gives 10, which is not enough, while 11.2 s gives
     * 11, which counts.
     */
    private boolean shouldCountView(){
        final boolean shouldCount = (System.currentTimeMillis() - startTime) / 1000L
                > (cartoonItem.getCartoon().getModel().getDuration() / 3);
        // The uploader's email is compared with the signed-in user's email, so owners never raise
        // their own view count.
        final boolean userNotSelf = !(cartoonItem.getCartoon().getModel().getUserEmail()
                .equals(session.getUser().getEmail()));
        return shouldCount && userNotSelf && !viewCounted;
    }

    /**
     * Checks ad availability first. On success it pauses playback, tracks the export and opens
     * ExportScreen with this screen as parent, passing on the remaining count and availability.
     * Otherwise it shows a connection error for 4000 ms.
     */
    private void exportCartoon(){
        updateLoop.show();
        new AdAvailabilityChecker().checkAd(new RecommendationCallback() {
            @Override
            public void onRecommendationResult(boolean success, boolean available, long remaining) {
                updateLoop.hide();
                if (success) {
                    playbackController.pause();
                    ShowcaseHelper.trackShowcaseSource(cartoonListState,
                            AnalyticsLabels.EventAction.SHOWCASE_EXPORT, owner);
                    final AbstractScreen child = new ExportScreen(session
                            , ShowcaseHelper.createUnzipCache(cartoonItem),
                            buildCartoonInfo()
                            , remaining, available);
                    child.setParentScreen(owner);
                    session.registerScreen(child);
                    session.game.setScreen(child);
                } else {
                    showNotifyError(session.game.getString(R.string.error_connection_server),
                            4000L);
                }
            }
        });
    }

    /**
     * Sends the opposite of the current like state, using hasResources as that state, with null
     * counted as not liked. Only a new like is tracked. Duplicate and not-found results force the
     * liked or unliked state without a count; other failures show a server error.
     */
    private void toggleLike(){
        updateLoop.show();
        final boolean state;
        // state is the value before the tap; the callback uses !state for the value being set.
        if(cartoonItem.getCartoon().hasResources()!=null && cartoonItem.getCartoon().hasResources()) {
            state = true;
        }else{
            state = false;
        }
        new CartoonActions().setLike(session, cartoon.getId(), !state
                , new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                final CartoonResponse like = (CartoonResponse) result.getAccount();
                updateLoop.hide();
                switch (result.getStatus()) {
                    case SUCCESS:
                        applyCartoonStatus(like, !state);
                        if(!state){
                            session.trackEvent(AnalyticsLabels.EventCategory.SHOWCASE,
                                    AnalyticsLabels.EventAction.SHOWCASE_LIKE
                                    , cartoonItem.getCartoon().getModel().getLabel(), 0L);
                        }
                        break;
                    case DUPLICATED_ENTITY:
                        applyCartoonStatus(null, true);
                        break;
                    case NOT_FOUND:
                        applyCartoonStatus(null, false);
                        break;
                    default:
                        showSecondaryNotice(R.string.error_server);
                        break;
                }
            }
        });
    }

    /**
     * Searches the uploader's cartoons by id, email and name, from offset 0 with a limit of 90. A
     * non-empty result opens MoreCartoonScene with a new source that carries this search. An empty
     * or null list only shows a notice and the screen stays.
     */
    private void searchUserCartoons(){
        final CartoonSearch request = new CartoonSearch();
        request.setUserId(cartoonItem.getCartoon().getModel().getUserId());
        request.setUserEmail(cartoonItem.getCartoon().getModel().getUserEmail());
        request.setUserName(cartoonItem.getCartoon().getModel().getUserName());
        request.setOffset(0);
        request.setLimit(90);
        updateLoop.show();
        new CartoonFinder().findCartoons(request, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        updateLoop.hide();
                        final CartoonList backresult = (CartoonList) result.getAccount();
                        final List<Cartoon> cartoons = backresult.getCartoons();
                        final ShowcaseSource2 source = new ShowcaseSource2();
                        if(cartoons==null || cartoons.isEmpty()){
                            showSecondaryNotice(R.string.user_cartoons_unverified);
                        }else {
                            source.setSearch(request);
                            final AbstractScreen child = new
                                    MoreCartoonScene(session, backresult.getCartoons(), source);
                            child.setParentScreen(ShowcasePlayer.this);
                            session.registerScreen(child);
                            session.game.setScreen(child);
                            session.trackEvent(AnalyticsLabels.EventCategory.SHOWCASE,
                                    AnalyticsLabels.EventAction.SHOWCASE_SEARCH
                                    , null, 0L);
                        }
                        break;
                    default:
                        updateLoop.hide();
                        Log.e(TAG, "error happened " + result.getStatus());
                        showSecondaryNotice(R.string.error_connection_server);
                }
            }
        });
    }

    /**
     * Advances playback, then moves the knob to the new position, then updates the panel stack and
     * the progress indicator.
     */
    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        playbackController.update();
        knob.update();
        controlsDisplay.destroy();
        updateLoop.update();
    }

    /**
     * Draws the animation first, then the controls, then the progress indicator, so each later
     * layer lies over the earlier ones.
     */
    @Override
    protected void initialize(Canvas2 canvas) {
        playbackController.draw(canvas);
        controlsDisplay.attach(canvas);
        updateLoop.draw(canvas);
    }

    /**
     * Pauses any non-idle playback. Once shouldCountView allows it, sends one view-count request
     * and tracks the source together with the request, whatever its result.
     */
    @Override
    protected void suspend() {
        if (playbackController.getState() != Player.State.IDLE) {
            playbackController.pause();
        }

        if (shouldCountView()) {
            new CartoonActions().increaseView(session, cartoonItem
                    .getCartoon().getModel().getId(), new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult result) {
                    switch (result.getStatus()) {
                        case SUCCESS:
                            Log.i(TAG, "cartoon view Increased Successfully");
                            viewCounted = true;
                            break;
                        default:
                            Log.e(TAG, "error in increasing View Count");
                            // Resetting to false lets the next suspend try to count the view
                            // again.
                            viewCounted = false;
                            break;
                    }
                }
            });
            ShowcaseHelper.trackShowcaseSource(cartoonListState, AnalyticsLabels.EventAction.VIEW_CARTOON, getParentScreen());
        }
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.SHOW_CASE_PLAYER;
    }

    /**
     * Marks the session active, clears any progress indicator left by a pending request, and
     * returns to the parent screen.
     */
    @Override
    public void onBackPressed() {
        session.active = true;
        if(updateLoop.isShowing()){
            updateLoop.hide();
        }
        session.game.setScreen(getParentScreen());
    }

    /**
     * Restores playback state on (re)entry, and stops and releases any session-level player so
     * that only this screen's animation plays. It clears the session's active flag only when it
     * released a player.
     */
    @Override
    protected void onEnter() {
        playbackController.restore();
        if (session.player != null) {
            session.player.stop();
            session.player.release();
            session.player = null;
            session.active = false;
        }

    }

    /**
     * Builds the export description from the current model. A null verified flag becomes false,
     * and the event id is copied only when verified is true. For example, a cartoon with verified
     * null in event 7 gives verified=false and no event id.
     */
    public CartoonInfo buildCartoonInfo() {
        final CartoonInfo returnInfo = new CartoonInfo();
        final Cartoon refCartoon = cartoonItem.getCartoon().getModel();
        returnInfo.setId(refCartoon.getId());
        returnInfo.setName(refCartoon.getName());
        returnInfo.setUserName(refCartoon.getUserName());
        returnInfo.setDescription(refCartoon.getDescription());
        returnInfo.setVerified(refCartoon.getVerified() != null ? refCartoon.getVerified() : false);
        returnInfo.setUserEmail(refCartoon.getUserEmail());
        if(refCartoon.getVerified()!=null && refCartoon.getVerified()) {
            returnInfo.setEventId(refCartoon.getEventId());
        }
        return returnInfo;
    }

    /**
     * The playback controller is disposed only after the superclass stop has run.
     */
    @Override
    public void onStop() {
        super.onStop();
        playbackController.dispose();
    }

    /**
     * Asset names for each control. getName is passed to ButtonFactory and the asset lookup;
     * getResource resolves the name through the session's asset helper.
     */
    enum PlayerButton {
        BACK("player_btn_back")
        , PLAY("player_btn_play")
        , PAUSE("player_btn_pause")
        , KNOB("player_btn_knob")
        , FOOTER("player_footer")
        , EXPORT("showcase_player_btn_export")
        , VERIFY("btn_done")
        , NEXT_CARTOON("showcase_player_next_cartoon")
        , PREVIOUS_CARTOON("showcase_player_previous_cartoon")
        , SELECTION("showcase_player_selection")
        , CHANGE_EVENT("showcase_player_btn_change_event")
        , UNLIKE("showcase_player_like_off")
        , LIKE("showcase_player_like_on")
        , SHARE_LINK("player_btn_share_cartoon_link")
        , USER_CARTOONS("showcase_player_user_name_container")
        , UNVERIFY("gallery_delete_cartoon");


        private String name;

        PlayerButton(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Looks the asset up through the app session singleton on every call; only the like label
         * uses this, for its two faces.
         */
        public AssetPath getResource() {
            return AppSession.getInstance().dbHelper.getAsset(name);
        }
    }
}
