/*
 * Plays one saved animation full screen with touch controls, and switches between four modes:
 * normal playback, an edit menu, renaming with an on-screen keyboard, and a delete confirmation.
 * The constructor builds every sprite once in initViews and puts the touchable ones in the views
 * container, whose listener is this screen. setMode re-registers input and sets each control's
 * visibility for a mode. onTouchUp dispatches a tap by comparing the item with the fields. onTick
 * advances the player, the knob and updateLoop, and hides the playback controls after 4000 ms
 * without interaction. The paused, controlsVisible, interactive and lastTouchTime fields are
 * shared by the tap handlers, onTick and setMode to keep the play and pause buttons and the
 * auto-hide in step.
 */
package ir.bratevan.android.wonderfulkafshdoozak.player;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen;
import ir.bratevan.android.wonderfulkafshdoozak.gallery.GalleryScreen;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.MoveMode;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.NavAnimationPlayer;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.Player;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonShareExporter;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdAvailabilityChecker;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.RecommendationCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationItem;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationStore;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.ui.ClickableSprite;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey.Layout;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;

/**
 * Player screen shows the user a saved animation and gives playback and editing controls.
 */
public class PlayerScreen extends AbstractScreen implements TouchListener<Clickable>, KeyboardListener {

    /**
     * android debug tag
     */
    private static final String TAG = PlayerScreen.class.getName();
    /**
     * a check bit for user interactions to change them when some interaction is
     * performed by user and refresh the timers
     */
    private boolean interactive = true;
    /**
     * container for all ui items
     */
    private TouchOffsetContainer<Clickable> views;
    /**
     * a stringBuffer to handle renaming a cartoon
     */
    private StringBuffer nameBuffer;
    /**
     * Keyboard bound to nameBuffer and limited to 26 characters. It is registered with Input only
     * in RENAME mode, and only initialize's RENAME case draws it.
     */
    private KeyboardSet nameInput;
    /**
     * Time of the last interaction, in ms. onTick hides the controls 4000 ms after it.
     */
    private long lastTouchTime;
    /**
     * back button
     */
    private ImageSprite backButton;
    /**
     * play button shown when animation is paused
     */
    private ImageSprite playButton;
    /**
     * pause button shown when animation is playing
     */
    private ImageSprite pauseButton;
    /**
     * footer for ui tools length of screen
     */
    private ImageSprite footer;
    /**
     * handles progress on knob in screen
     */
    private ProgressKnob progressKnob;
    /**
     * edit button
     */
    private ImageSprite editButton;
    /**
     * export video button
     */
    private ImageSprite exportButton;
    /**
     * window shown while renaming
     */
    private ToggleButton window;
    /**
     * a back button to leave edit mode
     */
    private ImageSprite editBackButton;
    /**
     * button to confirm the new name
     */
    private ImageSprite doneButton;
    /**
     * button for user to rename the cartoon
     */
    private ImageSprite renameButton;
    /**
     * Opens the delete confirmation from the edit menu. yesButton deletes the animation and
     * noButton returns to normal playback.
     */
    private ImageSprite deleteButton;
    private ImageSprite yesButton;
    private ImageSprite noButton;
    /**
     * Unscaled 1000 x 600 touch area at the origin. A tap on it toggles the playback controls in
     * NORMAL, or leaves EDIT. onTick only runs its auto-hide while this area is visible.
     */
    private DashedBox toggleButton;
    /**
     * shares a link to the cartoon
     */
    private ImageSprite shareButton;
    /**
     * when set, the player is re-synced to the game time on show
     */
    private boolean resumePending;

    /**
     * animation Player
     */
    private NavAnimationPlayer audioPlayer;
    /**
     * animation Item show current animation
     */
    private AnimationItem player;
    /**
     * touch area over the name that opens the keyboard
     */
    private DashedBox renameHint;
    /**
     * an item for user that separate application area from keyboard
     */
    private DashedBox overlay;
    /**
     * Mirrors the last setPaused call. When set, onEnter does not start an IDLE player.
     */
    private boolean paused;
    /**
     * a toast shown above all item for errors which we face on player screen
     * like a user enter duplicated name
     */
    private SlidingBanner notifBox;
    /**
     * Created in initViews for this screen's animation; the share button calls its export.
     */
    private CartoonShareExporter shareRequest;
    /**
     * app Session
     */
    private AppSession app;
    /**
     * whether the playback controls are shown
     */
    private boolean controlsVisible = true;
    /**
     * paint for the delete confirmation text
     */
    private Paint deletePaint;
    /**
     * delete confirmation text
     */
    private String deleteText;
    /**
     * asset catalog
     */
    private AssetCatalog context;
    /**
     * Current Mode. It stays null until initViews calls resetToNormal, and initialize,
     * onBackPressed and onEnter all switch on or compare it.
     */
    private Mode mode;
    /**
     * Own copy of the shared paint, with a scaled text size of 35. onLayoutChange sets its
     * typeface, and the RENAME drawing changes its alpha.
     */
    private Paint renamePaint;
    /**
     * The gallery whose item list is reloaded after this animation is deleted.
     */
    private final GalleryScreen parentScreen2Ref;
    /**
     * The game object (app.game). It supplies Input for registering views, the storage used by
     * onDone and the delta used when re-syncing in onEnter.
     */
    private AssetManager2 sceneManager;

    /**
     * Every field that initViews reads (app, context, player, audioPlayer) is assigned before
     * initViews runs. initViews passes audioPlayer to the knob and reads player's animation for
     * the share exporter.
     */
    public PlayerScreen(AppSession app, NavAnimationPlayer audioPlayer,
                        AnimationItem player, GalleryScreen parentScreen2) {

        super(app);
        parentScreen2Ref = parentScreen2;
        this.sceneManager = app.game;
        this.app = app;
        this.context = app.dbHelper;
        this.player = player;
        this.audioPlayer = audioPlayer;
        initViews();
    }

    /**
     * Clickable buttons become ClickableSprite, others plain ImageSprite. Every sprite is added to
     * images, whether or not it takes touches.
     */
    private ImageSprite createButton(PlayerScreen.ButtonId id, boolean enabled, boolean clickable) {
        ImageSprite sprite;
        AssetPath path = app.dbHelper.getAsset(id.getName());
        if (!clickable) {
            sprite = new ImageSprite(path);
        } else {
            sprite = new ClickableSprite(path);
        }
        // This is only the starting visibility. setMode, called at the end of initViews, sets each
        // control again for the current mode.
        sprite.setVisible(enabled);
        images.add(sprite);
        return sprite;
    }

    /**
     * Removes both input containers first and then adds back only the ones the new mode needs, so
     * each container is registered at most once after a call. The rest of the method makes the
     * controls of that mode visible and hides the others.
     */
    private void setMode(Mode mode) {
        this.mode = mode;
        removeViews();
        Input input = sceneManager.getInput();
        switch (mode) {
            case NORMAL:
                // The playback controls follow controlsVisible, so returning to NORMAL after an
                // auto-hide keeps them hidden until the toggle area is tapped. nameInput is not
                // hidden here because only RENAME draws it.
                input.add(views);
                backButton.setVisible(controlsVisible);
                editButton.setVisible(controlsVisible);
                shareButton.setVisible(controlsVisible);
                exportButton.setVisible(controlsVisible);
                footer.setVisible(controlsVisible);
                progressKnob.setVisible(controlsVisible);

                // Only one of play and pause is shown at a time, chosen from the paused flag. For
                // example, after noButton pauses the player, the play button is the one shown.
                if (paused) {
                    playButton.setVisible(controlsVisible);
                    pauseButton.setVisible(false);
                } else {
                    playButton.setVisible(false);
                    pauseButton.setVisible(controlsVisible);
                }
                toggleButton.setVisible(true);
                deleteButton.setVisible(false);
                editBackButton.setVisible(false);
                renameButton.setVisible(false);
                doneButton.setVisible(false);
                window.setVisible(false);
                yesButton.setVisible(false);
                noButton.setVisible(false);
                renameHint.setVisible(false);
                overlay.setVisible(false);
                break;
            case DELETE:
                input.add(views);
                yesButton.setVisible(true);
                noButton.setVisible(true);
                editButton.setVisible(false);
                shareButton.setVisible(false);
                footer.setVisible(false);
                window.setVisible(false);
                doneButton.setVisible(false);
                nameInput.setVisible(false);
                exportButton.setVisible(false);
                editBackButton.setVisible(false);
                renameButton.setVisible(false);
                deleteButton.setVisible(false);
                progressKnob.setVisible(false);
                toggleButton.setVisible(false);
                backButton.setVisible(false);
                doneButton.setVisible(false);
                renameHint.setVisible(false);
                overlay.setVisible(false);
                playButton.setVisible(false);
                pauseButton.setVisible(false);
                break;
            case RENAME:
                // The keyboard is added before views, the same order that onEnter uses when it
                // re-registers input in RENAME.
                input.add(nameInput);
                input.add(views);
                nameInput.setListener(this);
                window.setVisible(true);
                doneButton.setVisible(true);
                renameHint.setVisible(true);
                overlay.setVisible(true);
                nameInput.setVisible(true);
                window.setToggled(true);
                editButton.setVisible(false);
                shareButton.setVisible(false);
                footer.setVisible(false);
                exportButton.setVisible(false);
                editBackButton.setVisible(false);
                renameButton.setVisible(false);
                deleteButton.setVisible(false);
                progressKnob.setVisible(false);
                toggleButton.setVisible(false);
                backButton.setVisible(false);
                yesButton.setVisible(false);
                noButton.setVisible(false);
                // With this call, doneButton ends RENAME hidden despite the earlier call. It
                // appears only when setRenameActive(false) closes the keyboard.
                doneButton.setVisible(false);
                playButton.setVisible(false);
                pauseButton.setVisible(false);
                break;
            case EDIT:
                input.add(views);
                renameButton.setVisible(true);
                deleteButton.setVisible(true);
                editBackButton.setVisible(true);
                toggleButton.setVisible(true);
                shareButton.setVisible(false);
                exportButton.setVisible(false);
                editButton.setVisible(false);
                footer.setVisible(false);
                progressKnob.setVisible(false);
                backButton.setVisible(false);
                yesButton.setVisible(false);
                noButton.setVisible(false);
                doneButton.setVisible(false);
                playButton.setVisible(false);
                pauseButton.setVisible(false);
                break;
        }
    }

    /**
     * Keeps the paused field in step with the player, so setMode, the toggle handler and onEnter
     * can choose between the play and pause buttons.
     */
    private void setPaused(boolean paused) {
        if (paused) {
            audioPlayer.pause();
            this.paused = true;
        } else {
            audioPlayer.resume();
            this.paused = false;
        }
    }

    /**
     * Keyboard and done button are shown in turn: opening the keyboard hides done, and closing it
     * shows done. Opening is skipped if the keyboard is already up, so tapping renameHint again
     * does nothing.
     */
    private void setRenameActive(boolean active) {
        if (active) {
            if (!nameInput.isVisible()) {
                nameInput.setVisible(true);
                doneButton.setVisible(false);

                window.setToggled(true);
            }
        } else {
            nameInput.setVisible(false);
            window.setToggled(false);
            doneButton.setVisible(true);
        }
    }

    /**
     * Builds every control, positions it on the scaled design grid, collects the touchable
     * controls in views and finally enters NORMAL mode. createButton also adds each sprite to
     * images.
     */
    private void initViews() {
        this.backButton = createButton(PlayerScreen.ButtonId.BACK, true, true);
        this.renameButton = createButton(PlayerScreen.ButtonId.RENAME, true, true);
        this.deleteButton = createButton(PlayerScreen.ButtonId.DELETE, true, true);
        this.noButton = createButton(PlayerScreen.ButtonId.NO_DELETE, true, true);
        this.yesButton = createButton(PlayerScreen.ButtonId.YES_DELETE, true, true);
        this.doneButton = createButton(PlayerScreen.ButtonId.DONE, true, true);
        this.playButton = createButton(PlayerScreen.ButtonId.PLAY, true, true);
        this.pauseButton = createButton(PlayerScreen.ButtonId.PAUSE, true, true);
        this.editButton = createButton(PlayerScreen.ButtonId.EDIT, true, true);
        this.editBackButton = createButton(PlayerScreen.ButtonId.EDIT_BACK, true, true);
        this.shareButton = createButton(PlayerScreen.ButtonId.SHARE_LINK, true, true);
        this.exportButton = createButton(ButtonId.EXPORT, true, true);
        // The footer is not touchable, starts hidden and is not added to views, so initialize
        // draws it separately in NORMAL.
        this.footer = createButton(ButtonId.FOOTER, false, false);
        // The shared paint is copied so that size and colour changes here leave the shared
        // paint untouched.
        Paint paint = app.paints.getPaint();
        paint = new Paint(paint);
        paint.setTextSize(Dimens.scale(30.0F));
        paint.setColor(0xFFBF1E2E);
        // The banner starts with the invalid-name text. onDone replaces the message before it
        // shows the banner.
        String notifText = app.game.getApplicationContext()
                .getString(R.string.invalid_animation_name);
        // The banner is added to both images and views, and initialize also draws it on its own in
        // RENAME.
        notifBox = new SlidingBanner(context.getAsset(PlayerScreen.ButtonId.NOTIF_BOX.getName()), notifText, paint);
        images.add(notifBox);
        // The knob receives audioPlayer, and onTick calls its update every frame. onTouchUp treats
        // a release on it as a seek.
        this.progressKnob = new ProgressKnob(context.getAsset(PlayerScreen.ButtonId.KNOB.getName()), Dimens.scale(525.0F), Dimens.scale(5.0F), app.game.getScreenSize().getWidth(), audioPlayer);
        images.add(progressKnob);

        window = new ToggleButton(context.getAsset(PlayerScreen.ButtonId.WINDOW.getName()), Dimens.scale(308.0F), Dimens.scale(178.0F), Dimens.scale(383.0F), Dimens.scale(2.0F));
        images.add(window);
        // These three touch areas use unscaled sizes and positions, unlike the sprites positioned
        // below through Dimens.scale.
        this.toggleButton = new DashedBox.Builder().setPosition(0.0F, 0.0F).setSize(1000.0F, 600.0F).setDashed(false).build();
        this.renameHint = new DashedBox.Builder().setPosition(49.0F, 120.0F).setSize(559.0F, 86.0F).setDashed(false).build();
        // The full-screen overlay exists only in RENAME. A tap on it calls finishRename.
        this.overlay = new DashedBox.Builder().setPosition(0.0F, 0.0F).setSize(1000.0F, 600.0F).setDashed(false).build();

        backButton.setPosition(Dimens.scale(16.0F), Dimens.scale(523.0F));
        editBackButton.setPosition(Dimens.scale(12.0F), Dimens.scale(508.0F));
        shareButton.setPosition(Dimens.scale(840.0F), Dimens.scale(525.0F));
        doneButton.setPosition(Dimens.scale(435.0F), Dimens.scale(261.0F));
        window.setPosition(Dimens.scale(170.0F), Dimens.scale(0.0F));
        playButton.setPosition(Dimens.scale(108.0F), Dimens.scale(523.0F));
        pauseButton.setPosition(Dimens.scale(108.0F), Dimens.scale(523.0F));
        progressKnob.setPosition(Dimens.scale(205.0F), Dimens.scale(550.0F));
        footer.setPosition(0.0F, Dimens.scale(510.0F));
        noButton.setPosition(Dimens.scale(299.0F), Dimens.scale(300.0F));
        yesButton.setPosition(Dimens.scale(545.0F), Dimens.scale(300.0F));
        renameButton.setPosition(Dimens.scale(216.0F), Dimens.scale(91.0F));
        deleteButton.setPosition(Dimens.scale(216.0F), Dimens.scale(225.0F));
        exportButton.setPosition(Dimens.scale(774.0F), Dimens.scale(523.0F));
        editButton.setPosition(Dimens.scale(911.0F), Dimens.scale(522.0F));

        // Buffer shared with the keyboard, which writes the typed name into it. initialize draws
        // it, and getNameText reads it trimmed.
        nameBuffer = new StringBuffer();
        nameInput = new KeyboardSet(app);
        nameInput.setBuffer(nameBuffer);
        nameInput.setMaxLength(26);
        deleteText = app.game.getApplication().getString(R.string.delete_cartoon);
        renamePaint = app.paints.getPaint();
        // Copied so that changing its size, alpha and typeface leaves the shared paint untouched,
        // as with deletePaint below.
        renamePaint = new Paint(renamePaint);
        renamePaint.setTextSize(Dimens.scale(35.0F));
        deletePaint = app.paints.getPaint();
        deletePaint = new Paint(deletePaint);
        deletePaint.setColor(Color.WHITE);
        deletePaint.setTextSize(Dimens.scale(45.0F));
        // Only items in this container take touches, and its listener routes each release to
        // onTouchUp.
        views = new TouchOffsetContainer<Clickable>();
        views.add(backButton);
        views.add(notifBox);
        views.add(renameHint);
        views.add(editButton);
        views.add(editBackButton);
        views.add(exportButton);
        views.add(deleteButton);
        views.add(renameButton);
        views.add(noButton);
        views.add(yesButton);
        views.add(window);
        views.add(doneButton);
        views.add(shareButton);
        views.add(playButton);
        views.add(pauseButton);
        views.add(progressKnob);
        views.add(toggleButton);
        views.add(overlay);
        views.setListener(this);
        // Starts the 4000 ms auto-hide timer at construction.
        lastTouchTime = System.currentTimeMillis();
        shareRequest = new CartoonShareExporter(player.getAnimation());
        // Sets mode before the first initialize, which switches on it, and registers views with
        // Input.
        resetToNormal();
        app.trackScreen(AnalyticsLabels.ScreenName.PLAYER);
    }

    private void resetToNormal() {
        setMode(Mode.NORMAL);
    }

    /**
     * Reuses the gallery screen registered in the session, or creates and registers one with MoveMode.NONE if
     * none is registered.
     */
    private void openGallery() {
        // Set before switching screens. onEnter clears it when it stops and releases the shared
        // player.
        app.active = true;
        Dialog target = app.screens.get(ScreenId.GALLERY);
        if (target == null) {
            GalleryScreen gallery = new GalleryScreen(app, MoveMode.NONE);
            app.registerScreen(gallery);
            target = gallery;
        }
        // The gallery is reached through the session's screen map, so after a delete or rename it
        // is the same instance whose items were reloaded or a fresh one.
        this.app.game.setScreen(target);
    }

    /**
     * Checks connection and ad availability before export. The caller has already started
     * updateLoop, and the callback stops it on both outcomes. Only a connected result opens
     * ExportScreen. It gets this animation, the reported maximum video length and the ad flag, and
     * is registered with registerScreen before it is shown. Otherwise a connection error toast is shown
     * for 4000 ms.
     */
    private void exportCartoon() {

        new AdAvailabilityChecker()
                .checkAd(new RecommendationCallback() {
                    @Override
                    public void onRecommendationResult(boolean connected, boolean adAvailable,
                                         long maxVideoLength) {
                        updateLoop.hide();
                        if (connected) {

                            ExportScreen exportScreen = new ExportScreen(
                                    app, player.getAnimation(), maxVideoLength,
                                    adAvailable);

                            // Registered before it is shown, so app.screens holds it once it
                            // becomes the current screen.
                            app.registerScreen(exportScreen);
                            app.game.setScreen(exportScreen);
                            app.active = true;
                        } else {
                            showNotifyError(
                                    app.game.getString(
                                            R.string.error_connection_server),
                                    4000L);
                        }
                    }
                });
    }

    /**
     * Leaving rename takes two steps. While the keyboard is up, a tap on the overlay or the back
     * key only closes it and shows the done button. The next one returns to NORMAL with the
     * controls shown and the hide timer restarted.
     */
    private void finishRename() {
        if (nameInput.isVisible()) {
            setRenameActive(false);
        } else {
            // A finished player is left as it is. Any other state is paused, so returning to
            // NORMAL shows the play button.
            if ((audioPlayer.getState() != Player.State.FINISHED)) {
                setPaused(true);
            }
            controlsVisible = true;
            lastTouchTime = System.currentTimeMillis();
            setMode(Mode.NORMAL);
        }
    }

    /**
     * Removes both containers whatever the mode. setMode, onEnter, suspend, onPause and onStop
     * rely on this before adding back, or to leave the screen without input.
     */
    private void removeViews() {
        Input input = sceneManager.getInput();
        input.remove(views);
        input.remove(nameInput);
    }

    /**
     * Trimmed, so a name made only of spaces counts as empty in onDone and leaves without saving.
     */
    private String getNameText() {
        return nameBuffer.toString().trim();
    }

    /**
     * Runs once per frame. The player is advanced first, so the FINISHED check and the knob see
     * this frame's state.
     */
    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        audioPlayer.update();
        long currentTime = System.currentTimeMillis();
        progressKnob.update();
        updateLoop.update();
        // This block runs on every tick while the player is FINISHED and overrides what setMode
        // showed. In NORMAL, the controls and the play button are forced visible and the toggle
        // area is hidden. In the other modes, the playback controls and the toggle area are
        // hidden. Clearing interactive keeps the auto-hide from running until a tap sets it again.
        if (audioPlayer.getState() == Player.State.FINISHED) {
            if (mode != Mode.RENAME && mode != Mode.DELETE
                    && mode != Mode.EDIT) {
                interactive = false;
                backButton.setVisible(true);
                editButton.setVisible(true);
                shareButton.setVisible(true);
                exportButton.setVisible(true);
                footer.setVisible(true);
                progressKnob.setVisible(true);
                pauseButton.setVisible(false);
                playButton.setVisible(true);
                toggleButton.setVisible(false);
            } else {
                interactive = false;
                backButton.setVisible(false);
                editButton.setVisible(false);
                shareButton.setVisible(false);
                exportButton.setVisible(false);
                footer.setVisible(false);
                progressKnob.setVisible(false);
                pauseButton.setVisible(false);
                playButton.setVisible(false);
                toggleButton.setVisible(false);
            }
        }

        // hide the controls after four seconds without interaction
        if ((currentTime - lastTouchTime > 4000) && interactive == true
                && toggleButton.isVisible() && !progressKnob.isDragging()) {

            controlsVisible = false;
            interactive = false;
            backButton.setVisible(false);
            editButton.setVisible(false);
            shareButton.setVisible(false);
            exportButton.setVisible(false);
            footer.setVisible(false);
            progressKnob.setVisible(false);
            pauseButton.setVisible(false);
            playButton.setVisible(false);
        }
    }

    /**
     * Draws the animation frame first as the background, then the controls of the current mode,
     * and updateLoop last so it sits above everything.
     */
    @Override
    protected void initialize(Canvas2 canvas) {
        audioPlayer.draw(canvas);
        switch (mode) {
            case NORMAL:
                // The footer is not in views, so it is drawn here before the other controls to
                // stay beneath them.
                footer.drawContent(canvas);
                views.drawContent(canvas);
                break;
            case DELETE:
                canvas.drawColor(150, 0, 0, 0);
                // The confirmation text is drawn before views so the yes and no buttons are drawn
                // over it.
                canvas.drawText(deleteText, Dimens.scale(490.0F), Dimens.scale(220.0F),
                        deletePaint);
                views.drawContent(canvas);
                break;
            case RENAME:
                canvas.drawColor(150, 0, 0, 0);
                views.drawContent(canvas);
                nameInput.drawContent(canvas);
                // While nothing has been typed, the current name is drawn at alpha 50 as a
                // placeholder. Once a character is typed, the buffer is drawn at full alpha.
                if (!nameBuffer.toString().isEmpty()) {
                    renamePaint.setAlpha(255);
                    canvas.drawText(nameBuffer.toString(), Dimens.scale(500.0F),
                            Dimens.scale(170.0F), renamePaint);
                } else {
                    renamePaint.setAlpha(50);
                    canvas.drawText(player.getAnimation().getName(), Dimens.scale(500.0F),
                            Dimens.scale(170.0F), renamePaint);
                }
                // Drawn after the keyboard so an error banner is not covered by it.
                notifBox.drawContent(canvas);
                break;
            case EDIT:
                canvas.drawColor(150, 0, 0, 0);
                views.drawContent(canvas);
                break;
            default:
                break;
        }
        updateLoop.draw(canvas);
    }

    @Override
    public void onTouchDown(Clickable clickable, float x, float y, int pointer) {
    }

    @Override
    public void onTouchUp(Clickable item, boolean pressed, float x, float y) {
        // The knob is handled on both press and release, before the pressed check. A player that
        // was IDLE before the knob's seek stays paused, and any other state resumes it. Afterwards
        // the controls are shown, the timer restarts and the screen returns to NORMAL.
        if (item == progressKnob) {
            if (audioPlayer.getPreviousState() == Player.State.IDLE) {
                setPaused(true);

            } else {
                paused = false;
                setPaused(false);
            }
            controlsVisible = true;
            interactive = true;
            lastTouchTime = System.currentTimeMillis();
            setMode(Mode.NORMAL);
        }
        // The remaining controls act only when the touch ends as a press. The branches are checked
        // in order by identity, so at most one runs per release.
        if (pressed) {
            if (item == backButton) {
                openGallery();
            }
            else if (item == toggleButton) {
                if (mode == Mode.EDIT) {
                    setMode(Mode.NORMAL);
                } else {
                    controlsVisible = !controlsVisible;
                    backButton.setVisible(controlsVisible);
                    editButton.setVisible(controlsVisible);
                    shareButton.setVisible(controlsVisible);
                    exportButton.setVisible(controlsVisible);
                    footer.setVisible(controlsVisible);
                    progressKnob.setVisible(controlsVisible);

                    if (paused) {
                        playButton.setVisible(controlsVisible);
                        pauseButton.setVisible(false);
                    } else {
                        playButton.setVisible(false);
                        pauseButton.setVisible(controlsVisible);
                    }
                    lastTouchTime = System.currentTimeMillis();
                    interactive = true;
                }
            } else if (item == renameButton) {
                // A finished player is not paused, so its play button still restarts it from 0
                // after leaving rename.
                if (audioPlayer.getState() != Player.State.FINISHED) {
                    setPaused(true);
                }
                setMode(Mode.RENAME);
            } else if (item == deleteButton) {
                setMode(Mode.DELETE);
                if (audioPlayer.getState() != Player.State.FINISHED) {
                    setPaused(true);
                }
            }
            else if (item == yesButton) {
                // The animation is deleted first and the parent gallery reloaded, so the gallery
                // shown next no longer lists it.
                GalleryScreen.deleteAnimation(player);
                parentScreen2Ref.reloadItems();
                app.trackEvent(AnalyticsLabels.EventCategory.INTERNAL_EDIT,
                        AnalyticsLabels.EventAction.DELETE, "yes", 0L);
                openGallery();
            } else if (item == noButton) {
                // The screen returns to NORMAL with the controls shown and the timer restarted. A
                // player that was not finished is left paused, so the play button appears.
                if (audioPlayer.getState() != Player.State.FINISHED) {
                    setPaused(true);
                }
                controlsVisible = true;
                lastTouchTime = System.currentTimeMillis();
                setMode(Mode.NORMAL);
                app.trackEvent(AnalyticsLabels.EventCategory.INTERNAL_EDIT,
                        AnalyticsLabels.EventAction.DELETE, "no", 0L);
            } else if (item == renameHint) {
                setRenameActive(true);
            } else if (item == doneButton) {
                onDone();
            } else if (item == overlay) {
                finishRename();
            } else if (item == playButton) {
                // A finished animation restarts from position 0. NORMAL mode is restored so the
                // toggle area, which onTick hid, becomes visible again.
                if (audioPlayer.getState() == Player.State.FINISHED) {
                    lastTouchTime = System.currentTimeMillis();
                    interactive = true;
                    controlsVisible = true;
                    audioPlayer.seek(0.0f);
                    setPaused(false);
                    setMode(Mode.NORMAL);
                } else {
                    // Resumes where it stopped. The pause button appears only if the controls are
                    // shown, so a resume while hidden keeps them hidden.
                    setPaused(false);
                    lastTouchTime = System.currentTimeMillis();
                    interactive = true;
                    pauseButton.setVisible(controlsVisible);
                    playButton.setVisible(false);
                }
            } else if (item == pauseButton) {
                // The timer restarts so the controls stay up for another 4000 ms with the play
                // button shown.
                lastTouchTime = System.currentTimeMillis();
                interactive = true;
                setPaused(true);
                pauseButton.setVisible(false);
                playButton.setVisible(controlsVisible);
            } else if (item == editButton) {
                if (audioPlayer.getState() != Player.State.FINISHED) {
                    setPaused(true);
                }
                setMode(Mode.EDIT);
            } else if (item == exportButton) {
                // The loading indicator is shown before the asynchronous check, and
                // exportCartoon's callback hides it.
                updateLoop.show();
                exportCartoon();
            } else if (item == editBackButton) {
                setMode(Mode.NORMAL);
            } else if (item == shareButton) {
                // Shown before the export starts and hidden first in the callback whatever the
                // status. Only SUCCESS is tracked, and any other status shows the connection error
                // notice.
                updateLoop.show();
                shareRequest
                        .export(new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult result) {
                                updateLoop.hide();
                                switch (result.getStatus()) {
                                    case SUCCESS:
                                        app.trackEvent(AnalyticsLabels.EventCategory.INTERNAL_EDIT,
                                                AnalyticsLabels.EventAction.SHARE_CARTOON_LINK, null, 0L);
                                        break;
                                    default:
                                        showNotice(R.string.error_connection_server);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * The Persian layouts switch the rename text to the KOODAK font, and every other layout
     * switches it to ARIAL. A new typeface is loaded from the assets on each call.
     */
    @Override
    public void onLayoutChange(Layout layout) {
        if ((layout == Layout.PERSIAN)
                || (layout == Layout.PERSIAN_SYM)) {
            renamePaint.setTypeface(Typeface.createFromAsset(app.game
                    .getAssets(), FontType.KOODAK.getFont()));
        } else {
            renamePaint.setTypeface(Typeface.createFromAsset(app.game
                    .getAssets(), FontType.ARIAL.getFont()));
        }
    }

    /**
     * Drops both input containers so this screen takes no touches while suspended. onEnter
     * registers them again.
     */
    @Override
    protected void suspend() {
        removeViews();
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.PLAYER;
    }

    /**
     * The back key goes one level up. From NORMAL it leaves for the gallery, from DELETE and EDIT
     * it returns to NORMAL, and from RENAME it follows finishRename's two-step close.
     */
    @Override
    public void onBackPressed() {
        switch (mode) {
            case NORMAL:
                openGallery();
                break;
            case DELETE:
                setMode(Mode.NORMAL);
                break;
            case RENAME:
                finishRename();
                break;
            case EDIT:
                setMode(Mode.NORMAL);
                break;
        }
    }

    /**
     * Restores the player's images and then stops and releases the shared background music so the
     * two do not play together. openGallery sets active back to true. An IDLE player starts only if
     * the user had not paused it. A playing player is re-synced to the game time and paused when
     * resumePending is set, and resumed otherwise. Any failure is only logged, and the remaining
     * steps, including input registration, are skipped.
     */
    @Override
    protected void onEnter() {
        try {
            audioPlayer.restore();
            if (app.player != null) {
                app.player.stop();
                app.player.release();
                app.player = null;
                app.active = false;
            }
            if (audioPlayer.getState() == Player.State.IDLE) {
                if (paused == false) {
                    audioPlayer.play();
                }
            } else if (audioPlayer.getState() == Player.State.PLAY) {
                // A playing player is advanced, moved to the game's delta, paused and the flag
                // cleared, so the re-sync happens only once per request.
                if (resumePending) {
                    audioPlayer.update();
                    this.audioPlayer.seek(this.sceneManager.getDelta());
                    audioPlayer.pause();
                    resumePending = false;
                } else {
                    audioPlayer.resume();
                }
            }

            // Both containers are removed before adding so a repeated onEnter does not register
            // them twice. The keyboard goes back in only when the screen was left in RENAME.
            removeViews();
            if (mode == Mode.RENAME) {
                sceneManager.getInput().add(nameInput);
            }
            sceneManager.getInput().add(views);
        } catch (Exception e) {
            Log.e(TAG, "Could not start init Player screen", e);
        }
    }

    /**
     * Keyboard callback, also called by the done button. An empty trimmed name leaves for the
     * gallery without saving or tracking. A valid name that is not taken is saved and tracked, and
     * then the gallery opens. Otherwise the banner shows the duplicate message if the name is
     * taken, or the invalid message if not, and the screen stays in RENAME. Example: "  cat " is
     * checked and saved as "cat".
     */
    @Override
    public void onDone() {
        AnimationStore animationStore = new AnimationStore(sceneManager.getStorage());
        if (getNameText().equals("")) {
            openGallery();
        } else {
            // Whether the name is taken is checked before its validity, so a name that is both
            // taken and invalid reports the duplicate message.
            boolean duplicate = animationStore.isNameTaken(getNameText());
            if (AnimationStore.isValidName(getNameText()) && !duplicate) {
                GalleryScreen.saveAnimation(player, getNameText());
                app.trackEvent(AnalyticsLabels.EventCategory.INTERNAL_EDIT,
                        AnalyticsLabels.EventAction.RENAME, "yes", 0L);
                openGallery();
            } else {
                if (duplicate) {
                    notifBox.setMessage(app.game.getString(
                            R.string.duplicate_animation_name));
                } else {
                    notifBox.setMessage(app.game.getString(
                            R.string.invalid_animation_name));
                }
                notifBox.setVisible(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player directly, not through setPaused, so the paused field keeps the user's
        // choice, which onEnter reads for an IDLE player.
        audioPlayer.pause();
        this.removeViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the player's resources and drops input. No method in this class restores the
        // player after this except onEnter's call to restore.
        audioPlayer.release();
        this.removeViews();
    }

    /**
     * NORMAL is playback, EDIT is the rename-and-delete menu, RENAME has the keyboard up, and
     * DELETE asks for confirmation. setMode, initialize and onBackPressed each branch on it.
     */
    enum Mode {
        NORMAL, RENAME, DELETE, EDIT
    }

    /**
     * Each constant carries the asset name that createButton and initViews look up in the asset
     * catalog to get a sprite's image.
     */
    enum ButtonId {
        BACK("player_btn_back"),
        DELETE("player_btn_delete"),
        RENAME("player_btn_rename"),
        NO_DELETE("player_btn_no"),
        YES_DELETE("player_btn_yes"),
        WINDOW("player_edit_win"),
        DONE("player_btn_done"),
        NOTIF_BOX("notify_error"),
        PLAY("player_btn_play"),
        PAUSE("player_btn_pause"),
        KNOB("player_btn_knob"),
        FOOTER("player_footer"),
        EXPORT("showcase_player_btn_export"),
        EDIT("player_btn_setting"),
        EDIT_BACK("btn_back"),
        SHARE_LINK("player_btn_share_cartoon_link"),
        EXPORT_GUIDE("player_export_guide");

        private final String name;

        ButtonId(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
