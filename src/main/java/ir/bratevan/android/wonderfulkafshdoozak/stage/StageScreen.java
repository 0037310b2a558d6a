/*
 * Runs the cartoon-making stage. The user picks a background and characters from sliders filled
 * from the session's available packs, drops them onto the stage, records their movements against a
 * countdown, and then names and saves the recording or leaves for the main menu or the chest
 * screen. Every screen change goes through setState: it unregisters all input receivers, re-adds
 * only the groups that belong to the new StageState and shows or hides the sprites, while
 * initialize draws a different set of elements for each state. The shared Stage in session.syncer
 * carries the chosen background and the characters array that the slot container, actor list and
 * recorder all read. suspend and onEnter work as a pair: suspend drops input, the call listener,
 * the guide voice and the pack bitmap, and onEnter restores them.
 */
package ir.bratevan.android.wonderfulkafshdoozak.stage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.model.Accessory;
import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.model.EntityFactory;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestScreen;
import ir.bratevan.android.wonderfulkafshdoozak.gallery.GalleryScreen;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.MoveMode;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.DurationFormatter;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.AnimationRecorder;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.DummyActor;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.Recorder;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.Stage;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationStore;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.slider.DragItem;
import ir.bratevan.frameroid.ui.slider.Slider;
import ir.bratevan.frameroid.ui.slider.SliderListener;
import ir.bratevan.frameroid.ui.BitmapView;
import ir.bratevan.frameroid.ui.ButtonSprite;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.Indicator;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TouchDispatcher;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives every callback the screen reacts to: button taps from the touch groups, the countdown's
 * timeout, drag start, move and end from the two sliders, and keyboard layout and done events.
 * Most of these end in a setState call.
 */
public class StageScreen extends AbstractScreen implements TimeoutListener,
        Callback<Clickable>, TouchListener, KeyboardListener,
        SliderListener<DragItem<? extends EntityFactory>> {

    /**
     * Static, so the guide voice is shared by all instances. playSound stops and releases the
     * previous player before it creates a new one, which keeps at most one guide voice playing,
     * and suspend releases it.
     */
    public static MediaPlayer guidePlayer;
    /**
     * Plays the finish cue from exitStage. A completion listener then chains the gallery guide
     * through playSound, so the two players hand over rather than overlap.
     */
    public static MediaPlayer effectPlayer;
    private static final String TAG = StageScreen.class.getName();
    /**
     * Slot size of a placed DummyActor. Like every other size and position here, it is given in
     * base units and passed through Dimens.scale.
     */
    public static final float ACTOR_WIDTH = Dimens.scale(169f);
    public static final float ACTOR_HEIGHT = Dimens.scale(169f);
    /**
     * Size of the floating copy that follows the finger during a drag. onDragMove centres it by
     * subtracting half of this from the touch point.
     */
    public static final float DRAG_WIDTH = Dimens.scale(125f);
    public static final float DRAG_HEIGHT = Dimens.scale(125f);
    public static final float MARGIN = Dimens.scale(10f);
    /**
     * Parking positions used for the chars and places tabs when the sliders are closed or a dialog
     * is open; the negative y moves the tabs up past the top edge.
     */
    public static final float HIDDEN_X = Dimens.scale(883f);
    public static final float LEFT_HIDDEN_Y = Dimens.scale(-55f);
    public static final float RIGHT_HIDDEN_Y = Dimens.scale(-55f);
    /**
     * One PackItem per available pack, in the order the session returns them. Tapping one
     * highlights it and scrolls both entity sliders to that pack's first actor and first
     * background.
     */
    private Slider<PackItem> sceneArea;
    private Slider<DragItem<? extends EntityFactory>> actorArea;
    private Slider<DragItem<? extends EntityFactory>> propArea;
    private ToggleButton winBox;
    private ImageSprite exitButton;
    private ImageSprite saveButton;
    private Indicator charsButton;
    private Indicator placesButton;
    private ImageSprite hintButton;
    /**
     * Filled once in the constructor, from each Pack to its PackItem; selectPackage uses it to
     * move the highlight.
     */
    private Map<Pack, PackItem> packageByActor;
    /**
     * Maps every actor and background to its slider DragItem so the pack row can scroll a slider
     * to a given entity. refreshPacks fills it again, and an entity that appears more than once
     * keeps its last DragItem.
     */
    private Map<Accessory, DragItem<? extends EntityFactory>> viewByItem;
    private BitmapView newPackTag;
    /**
     * Slot container where dropped actors are laid out. slotIndexAt maps a touch point to a slot
     * number that this screen treats as one-based.
     */
    private ActorContainer packageView;
    /**
     * Holds the placed DummyActors by slot index, bound to the shared Stage's slotIds. It receives
     * input in every state except SELECTION, where the sliders take the touches.
     */
    private TouchDispatcher<DummyActor> actorList;

    /**
     * Screen modes. The value in state selects which input groups are live in setState and what
     * initialize draws.
     */
    enum StageState {
        INITIALIZE, SELECTION, START, PAUSE, ASK_SAVE, ASK_EXIT,ASK_EXIT_CHEST, FINISHED, NAME,
    }

    /**
     * Each guide cue wraps a raw audio resource id, which playSound hands to MediaPlayer.create.
     */
    enum SoundCue {
        SCENE(R.raw.guide_stage_scene),
        ACTOR(R.raw.guide_stage_actor),
        NAME(R.raw.guide_stage_name),
        FINISH(R.raw.guide_stage_finish),
        RESUME(R.raw.guide_stage_resume),
        START(R.raw.guide_stage_start),
        GALLERY(R.raw.guide_gallery);

        private final int address;

        private SoundCue(int address) {
            this.address = address;
        }

        public int getAddress() {
            return address;
        }
    }

    /**
     * setState stores the outgoing state in previousState before it switches. The previous button
     * and the close area use it to undo a single step, and only a single step, because each switch
     * overwrites it.
     */
    private StageState state;
    private StageState previousState;
    /**
     * Temporary copy shown under the finger while a slider item is dragged. startDrag creates it,
     * onDragMove moves it, initialize draws it in SELECTION, and endDrag releases it and sets it
     * back to null.
     */
    private DragItem<? extends EntityFactory> draggedItem = null;
    private BitmapView previewActor;
    private Context appContext;
    /**
     * The flags below gate guide cues and hints that play once per screen instance. onEnter clears
     * several of them when the guide-voice preference is off, so those cues never play.
     */
    private boolean firstSelection = true;
    private boolean resumeGuidePending = true;
    private boolean showGuide = true;
    private boolean nameGuidePending = true;
    private boolean startGuidePending = false;
    private boolean soundPending = true;
    private boolean actorGuidePending = true;
    /**
     * Same PackItems as sceneArea, in the same order. The pack-row callback walks this list to
     * clear every highlight before setting the new one.
     */
    private final List<PackItem> packageList;
    private boolean actorDragged = false;
    /**
     * Slot under an actor being dragged. It counts from 1, and -1 means none; initialize
     * highlights that cell and endDrag turns it into a zero-based slot.
     */
    private int selectedIndex = -1;
    /**
     * Shares one bitmap among all PackItems. suspend recycles it and onEnter loads it again from
     * the SELECETD_PACKAGE1 asset.
     */
    private final BitmapHolder packageCache;
    private PackItem selectedPackage;
    /**
     * Counts stage entries while the guide voice is enabled, and is saved under STAGE_TUTORIAL;
     * onEnter turns the voice off once it reaches 2.
     */
    private int tutorialStep;
    /**
     * Question drawn above the dialog buttons. ASK_SAVE, ASK_EXIT and ASK_EXIT_CHEST each set it
     * from a string resource.
     */
    private String promptText;
    /**
     * Set once recorder.start succeeds. It moves back and confirm to the PAUSE/FINISHED flow, and
     * it makes the purchase button ask before leaving.
     */
    private boolean recordingStarted = false;
    private AssetCatalog stageConfig;
    /**
     * Countdown shown only while recording. Its timeout calls onTimeout, which ends recording in
     * the FINISHED state.
     */
    private CountdownTimer cartoonWindow;
    private Paint textPaint;
    private Paint labelPaint;
    private ImageSprite purchaseButton;
    private ImageSprite chestButton;
    private ImageSprite finishedButton;
    private ImageSprite backButton;
    private DashedBox nameInputArea;
    private DashedBox closeArea;
    private TouchOffsetContainer<Clickable> mainGroup;
    private TouchOffsetContainer<Clickable> nameGroup;
    private TouchOffsetContainer<Clickable> dialogGroup;
    private ImageSprite homeButton;
    private ImageSprite previousButton;
    private ImageSprite startButton;
    private ImageSprite stopButton;
    private ImageSprite resumeButton;
    private ImageSprite confirmButton;
    private ImageSprite forwardButton;
    private TouchOffsetContainer<Clickable> startGroup;
    /**
     * Set by onTimeout. Wherever the screen returns from selection or naming, it then picks
     * FINISHED over PAUSE.
     */
    private boolean animationFinished = false;
    /**
     * Buffer that the keyboard writes into and that initialize draws in NAME state. getNameText
     * trims it, and the hint sprite shows only while it is empty.
     */
    private StringBuffer nameBuffer;
    private KeyboardSet nameTextField;
    private final Recorder recorder;
    private AssetManager2 assets;
    private SlidingBanner notifBox;
    private AppSession session;
    /**
     * Time of the last accepted start, stop or resume tap, used for the two-second guard in
     * onTouchUp.
     */
    private long lastClickTime = 0;
    /**
     * Kept in a field so suspend can unregister the same instance with LISTEN_NONE and onEnter can
     * register it again.
     */
    private PhoneStateListener callStateListener;

    public StageScreen(AppSession session) {
        super(session);
        // Clears slot positions kept by ActorContainer before this screen builds its own.
        ActorContainer.resetPositions();
        // The new Stage has to be in session.syncer before init runs, because init hands its
        // slotIds to actorList and later code reads its characters array.
        session.syncer = new Stage(session);
        assets = session.game;
        this.session = session;
        stageConfig = session.dbHelper;
        packageByActor = new HashMap<>();
        viewByItem = new HashMap<>();
        // init creates sceneArea and the sliders, so it must run before the loop below adds pack
        // items to them.
        init();
        packageCache = new BitmapHolder();
        packageList = new ArrayList<>();
        for (Pack pack : session.getAvailableProducts()) {
            PackItem item = new PackItem(pack, packageCache);
            sceneArea.addItem(item);
            packageList.add(item);
            packageByActor.put(pack, item);
        }
        // With at least one pack, the first is highlighted and refreshPacks fills the actor and
        // background sliders. With none, the sliders stay empty and selectedPackage stays null.
        if (session.getAvailableProducts().size() > 0) {
            selectedPackage = packageList.get(0);
            selectedPackage.setSelected(true);
            refreshPacks();
        }
        // The recorder is built last and is tied to the screen's updateLoop, which onTick updates
        // and initialize draws every frame.
        recorder = new AnimationRecorder(session, updateLoop);
    }

    /**
     * Runs after a background is chosen. The first time it opens the actor slider, plays the ACTOR
     * cue and arms the start cue; later it only opens the actor slider, once, if the actor guide
     * is still pending.
     */
    private void showActorHint() {
        if (firstSelection) {
            setGroupVisible(true, actorArea);
            playSound(SoundCue.ACTOR);
            firstSelection = false;
            actorGuidePending = false;
            startGuidePending = true;
        } else if (actorGuidePending) {
            setGroupVisible(true, actorArea);
            actorGuidePending = false;
        }
    }

    /**
     * Fills the naming group and routes its taps. It must run after notifBox, confirmButton,
     * nameInputArea and closeArea exist, since it adds them to nameGroup.
     */
    private void registerListeners() {

        nameGroup.add(notifBox);

        nameGroup.add(confirmButton);
        nameGroup.add(nameInputArea);
        nameGroup.add(closeArea);


        nameGroup.setListener(new Callback<Clickable>() {
            @Override
            public void onTouchDown(Clickable sprite, float x, float y,
                                        int pointer) {
            }

            @Override
            public void onTouchUp(Clickable sprite, boolean inside,
                                         float x, float y) {
                // Only releases inside a sprite count, so sliding a finger off a button does
                // nothing.
                if (inside) {
                    if (sprite == nameInputArea) {
                        // Tapping the name field reopens the keyboard only when it is hidden. The
                        // confirm button is hidden while the keyboard is up, so keyboard and
                        // confirm never show together.
                        if (!nameTextField.isVisible()) {
                            nameTextField.setVisible(true);
                            confirmButton.setVisible(false);
                            winBox.setToggled(true);
                        }
                    } else if (sprite == confirmButton) {
                        // exitStage(null) is used here while the state is NAME, so it tries to
                        // save under the typed name instead of leaving the screen.
                        exitStage(null);
                    } else if (sprite == closeArea) {
                        toggleNameInput();
                    }
                }
            }
        });
    }

    /**
     * Two-step back-out of naming. The first call hides the keyboard and shows confirm, and the
     * second leaves NAME. For example, back pressed twice after stopping a recording goes keyboard
     * hidden, then PAUSE; after the countdown expired, the second press goes to FINISHED.
     */
    private void toggleNameInput() {
        if (nameTextField.isVisible()) {
            nameTextField.setVisible(false);
            confirmButton.setVisible(true);
            winBox.setToggled(false);
        } else {
            if (animationFinished) {
                setState(StageState.FINISHED);
            } else {
                setState(StageState.PAUSE);
            }
        }
    }

    /**
     * Builds the slot container from the CONTAINER asset, shares actorList with it so dropped
     * actors appear in its slots, and adds it to the drawable images.
     */
    private void addPackageView() {
        AssetPath packageBackground = stageConfig
                .getAsset(StageAsset.CONTAINER.getName());
        packageView = new ActorContainer(session, Dimens.scale(125f),
                Dimens.scale(236f), Dimens.scale(750f), Dimens.scale(301f),
                packageBackground, actorList);
        images.add(packageView);
    }

    /**
     * Runs after a successful save. It opens a new GalleryScreen, registers it with the session
     * and records the save and its formatted recording duration as analytics events. It also sets
     * FIRST_CARTOON in the settings.
     */
    private void onAnimationSaved() {
        session.active = true;
        GalleryScreen gs = new GalleryScreen(session, MoveMode.NONE);
        session.registerScreen(gs);
        session.game.setScreen(gs);
        session.trackEvent(EventCategory.ANIMATION_SAVE_WIN,
                EventAction.SAVE, "yes", 0);
        session.trackEvent(EventCategory.FEATURES,
                EventAction.RECORD_ANIMATION_DURATION,
                DurationFormatter.formatDuration(recorder.getTotalTime()), 0);
        session.getSettings().putBoolean(PrefKey.FIRST_CARTOON, true);
        if (session.getSettings().getBoolean(PrefKey.SHOW_FIRST_CARTOON_PRIZE, true)) {
            session.getSettings().putBoolean(PrefKey.SHOW_FIRST_CARTOON_PRIZE, true);
        }

    }

    /**
     * Trimmed so that a name made only of spaces counts as empty, and exitStage then gives it a
     * generated name.
     */
    private String getNameText() {
        String savedName = nameBuffer.toString().trim();
        return savedName;
    }

    // Pauses the recording when the phone starts ringing.
    private void listenForCalls() {
        TelephonyManager telephonyManager = ((TelephonyManager) session.game
                .getSystemService(Context.TELEPHONY_SERVICE));

        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                // Only the ringing state is handled. The screen switches to PAUSE only when
                // recorder.pause returns true.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (recorder.pause()) {
                        setState(StageState.PAUSE);
                    }
                }
            }
        };
        // Registered from init and again from onEnter. suspend stops it with LISTEN_NONE.
        telephonyManager.listen(callStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Unregisters every receiver this screen ever adds, so setState and suspend start from an
     * empty set.
     */
    private void removeFromStage() {
        // Removes the whole receiver set no matter which of them the current state added, so the
        // caller can start from a known empty input.
        Input input = assets.getInput();
        input.remove(mainGroup);
        input.remove(startGroup);
        input.remove(this.nameGroup);
        input.remove(actorList);
        input.remove(packageView);
        input.remove(nameTextField);
        input.remove(this.actorArea);
        input.remove(this.sceneArea);
        input.remove(propArea);
        input.remove(this.dialogGroup);
    }

    /**
     * isVisible sets whether the sprite is drawn. Every sprite is also added to images.
     */
    private ImageSprite createSprite(StageAsset name, boolean isVisible, boolean isButton) {
        ImageSprite t;
        // stageConfig and session.dbHelper are the same object, assigned in the constructor.
        AssetPath catPath = session.dbHelper.getAsset(name.getName());
        // Button sprites use ButtonSprite; plain images use ImageSprite from the same asset path.
        if (!isButton) {
            t = new ImageSprite(catPath);
        } else {
            t = new ButtonSprite(catPath);
        }
        t.setVisible(isVisible);
        images.add(t);
        return t;
    }

    /**
     * Places a static bitmap from the named asset at the given point and adds it to images so it
     * is drawn and released with the screen.
     */
    private BitmapView addPanel(StageAsset name, float x, float y) {

        AssetPath catPath = stageConfig.getAsset(name.getName());
        BitmapView t = new BitmapView(catPath, x, y);
        images.add(t);
        return t;
    }

    /**
     * If overload is -1 or less, then the actor will be put in the first free slot
     * in the stage otherwise into the specified slot number.
     * @param actor The actor to put
     * @param overload slot to add into
     */
    private void placeActor(Actor actor, int overload) {
        // A new DummyActor is parked at (-200, -200) until initActors lays out the container.
        // For an explicit slot, returnActor is called on that slot before it is overwritten. With
        // no slot given and every slot full, nothing is added.
        Stage stage = session.syncer;
        // Explicit slot: whatever actor sat there is returned first, then the new one takes its
        // place both in the Stage's characters array and in actorList at the same index, and the
        // container lays everything out again.
        if (overload > -1) {
            packageView.returnActor(overload);
            DummyActor a1 = new DummyActor(actor, ACTOR_WIDTH, ACTOR_HEIGHT);
            stage.characters[overload] = a1;
            a1.setX(-200f);
            a1.setY(-200f);
            actorList.addItem(a1, overload, a1.getActor().isLocked());
            packageView.initActors(session.game);
        } else {
            // Scans characters from index 0 and takes the first null entry. For example, with
            // slots 0 and 2 filled and 1 empty, the actor goes to slot 1.
            for (int i = 0; i < stage.characters.length; i++) {
                if (stage.characters[i] == null) {
                    DummyActor a1 = new DummyActor(actor, ACTOR_WIDTH,
                            ACTOR_HEIGHT);

                    stage.characters[i] = a1;
                    a1.setX(-200f);
                    a1.setY(-200f);
                    actorList.addItem(a1, i, a1.getActor().isLocked());
                    break;
                }
            }
            packageView.initActors(session.game);
        }
    }

    /**
     * @param nextScreen The chest screen, or null for the main menu.
     */
    private void exitStage(ScreenId nextScreen) {

        AnimationStore store;
        // The NAME state saves the recording. Every other state navigates away, so a single method
        // serves both confirm and exit.
        if (state == StageState.NAME) {

            store = new AnimationStore(
                    assets.getStorage());

            // An empty name falls back to a string-resource prefix plus a counter kept in
            // ANIMATION_NAME_POSTFIX, starting at 1. If that name is already taken, a random
            // suffix from 0 to 9999 is appended, such as prefix1-4821.
            if (getNameText().equals("")) {
                int id = session.getSettings().getInt(
                        PrefKey.ANIMATION_NAME_POSTFIX, 1);
                String name = session.game.getString(R.string.cartoon_name_prefix) + id;
                if (store.isNameTaken(name)) {
                    name += "-" + (int) (Math.random() * 10000);
                }
                recorder.save(name);
                // The counter moves forward only after the save, so the next unnamed cartoon gets
                // the next number.
                session.getSettings().putInt(PrefKey.ANIMATION_NAME_POSTFIX, id + 1);
                onAnimationSaved();
            } else {

                // A typed name is saved only when AnimationStore accepts it and it is not taken.
                // Otherwise the banner explains why and the screen stays in NAME so the user can
                // edit it. A name that is both taken and invalid gets the duplicate message.
                boolean isNameTaken = store.isNameTaken(getNameText());
                if (AnimationStore.isValidName(getNameText())
                        && !isNameTaken) {
                    recorder.save(getNameText());
                    onAnimationSaved();
                } else {
                    if (isNameTaken) {
                        notifBox.setMessage(session.game.getString(R.string.duplicate_animation_name));
                    } else {
                        notifBox.setMessage(session.game.getString(R.string.invalid_animation_name));
                    }
                    notifBox.setVisible(true);
                }
            }
            // Runs after either branch, including when the name was rejected, and only the first
            // time, because soundPending is cleared before playing.
            if (soundPending) {
                soundPending = false;
                try {
                    // Releases any earlier finish player before creating a new one, so only one
                    // effect player is held.
                    if (effectPlayer != null) {
                        effectPlayer.release();
                    }
                    effectPlayer = MediaPlayer.create(
                            session.game.getApplicationContext(),
                            SoundCue.FINISH.getAddress());
                    // once the finish guide ends, play the gallery guide
                    effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaplayer) {
                            playSound(StageScreen.SoundCue.GALLERY);
                        }
                    });
                    effectPlayer.start();
                } catch (Exception e) {
                    Log.e(TAG, "Problem in playing sound", e);
                }
            }
        } else {
            // Leaving path. A null target or LANPG goes to the main menu and CHEST goes to the
            // chest screen. Each screen is reused from session.screens when cached, and the event
            // is tracked only when a new one is made.
            AbstractScreen nextScr = null;
            if (nextScreen == null || nextScreen == ScreenId.LANPG) {
                nextScr = session.screens.get(ScreenId.LANPG);
                if (nextScr == null) {
                    nextScr = new MainMenuScreen(session);
                    session.screens.put(ScreenId.LANPG, nextScr);
                    session.trackEvent(EventCategory.STAGE, EventAction.BACK, null, 0);
                }
            } else if (nextScreen == ScreenId.CHEST) {
                nextScr = session.screens.get(nextScreen);
                if (nextScr == null) {
                    nextScr = new ChestScreen(session);
                    session.screens.put(ScreenId.CHEST, nextScr);
                    session.trackEvent(EventCategory.STAGE, EventAction.PURCHASE, null, 0);
                }
            }
            // After the screen switch, the placed actors and preview are released and the recorder
            // is freed, so the Stage is empty if this instance is shown again.
            session.game.setScreen(nextScr);
            clearSelectedActorState();
            showGuide = true;
            recorder.release();
            session.active = true;
        }
    }

    /**
     * Failures from MediaPlayer, such as create returning null, are caught and logged, so a
     * missing cue never interrupts the flow.
     */
    private void playSound(SoundCue sound) {

        try {
            if (guidePlayer != null) {
                guidePlayer.stop();
                guidePlayer.release();
                guidePlayer = null;
            }
            guidePlayer = MediaPlayer.create(appContext, sound.getAddress());
            guidePlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "Problem in playing sound", e);
        }

    }

    /**
     * Central mode switch. It clears every input receiver, stores the outgoing state, re-adds only
     * what the new state needs and sets visibility and positions. state is assigned last, so code
     * inside the switch still sees the old value.
     */
    private void setState(StageState newState) {
        removeFromStage();
        Input input = assets.getInput();
        previousState = state;
        switch (newState) {
            // Idle stage before recording: only the actor list and main buttons take input, with
            // start, home and the two tabs shown.
            case INITIALIZE:
                input.add(actorList);
                input.add(this.mainGroup);
                forwardButton.setVisible(false);
                resumeButton.setVisible(false);
                finishedButton.setVisible(false);
                confirmButton.setVisible(false);
                stopButton.setVisible(false);
                packageView.setVisible(false);
                exitButton.setVisible(false);
                saveButton.setVisible(false);
                winBox.setVisible(false);
                closeArea.setVisible(false);
                cartoonWindow.setVisible(false);
                startButton.setVisible(true);
                charsButton.setVisible(true);
                placesButton.setVisible(true);
                homeButton.setVisible(true);
                previousButton.setVisible(false);
                purchaseButton.setVisible(false);
                chestButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                break;
            // The selection sliders and slot container take input, and confirm and the close area
            // offer the way back. confirm is moved to its selection corner because NAME places it
            // in the dialog.
            case SELECTION:
                addSelectionGroup();
                input.add(this.mainGroup);
                // On the first selection the background slider opens, so a scene is chosen before
                // any actors.
                if (firstSelection) setGroupVisible(true, propArea);
                forwardButton.setVisible(false);
                resumeButton.setVisible(false);
                finishedButton.setVisible(false);
                startButton.setVisible(false);
                stopButton.setVisible(false);
                exitButton.setVisible(false);
                saveButton.setVisible(false);
                winBox.setVisible(false);
                homeButton.setVisible(false);
                previousButton.setVisible(false);
                cartoonWindow.setVisible(false);
                chestButton.setVisible(false);
                closeArea.setVisible(true);
                packageView.setVisible(true);
                confirmButton.setVisible(true);
                charsButton.setVisible(true);
                placesButton.setVisible(true);
                purchaseButton.setVisible(true);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(true);
                }
                confirmButton.setPosition(Dimens.scale(886f), Dimens.scale(491f));
                break;
            // Recording: only the stop button and the dragged actors take input, and the countdown
            // is shown. Every other button is hidden so taps cannot change mode during capture.
            case START:
                input.add(actorList);
                input.add(startGroup);
                forwardButton.setVisible(false);
                resumeButton.setVisible(false);
                finishedButton.setVisible(false);
                startButton.setVisible(false);
                homeButton.setVisible(false);
                previousButton.setVisible(false);
                packageView.setVisible(false);
                confirmButton.setVisible(false);
                charsButton.setVisible(false);
                placesButton.setVisible(false);
                purchaseButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                closeArea.setVisible(false);
                chestButton.setVisible(false);
                cartoonWindow.setVisible(true);
                stopButton.setVisible(true);
                stopButton.setPosition(Dimens.scale(444f), Dimens.scale(518f));
                break;
            // Paused recording: resume and forward are offered. home, resume and forward are
            // repositioned each time because other states move them.
            case PAUSE:
                input.add(actorList);
                input.add(mainGroup);
                stopButton.setVisible(false);
                finishedButton.setVisible(false);
                startButton.setVisible(false);
                confirmButton.setVisible(false);
                exitButton.setVisible(false);
                saveButton.setVisible(false);
                winBox.setVisible(false);
                closeArea.setVisible(false);
                cartoonWindow.setVisible(false);
                chestButton.setVisible(false);
                forwardButton.setVisible(true);
                resumeButton.setVisible(true);
                charsButton.setVisible(true);
                placesButton.setVisible(true);
                packageView.setVisible(true);
                homeButton.setVisible(true);
                previousButton.setVisible(false);
                purchaseButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                homeButton.setPosition(Dimens.scale(23f), Dimens.scale(504f));
                resumeButton.setPosition(Dimens.scale(392f), Dimens.scale(501f));
                forwardButton.setPosition(Dimens.scale(893f), Dimens.scale(504f));
                break;
            // Same layout as PAUSE, but the finished button replaces resume because the countdown
            // has run out.
            case FINISHED:
                input.add(actorList);
                input.add(mainGroup);
                stopButton.setVisible(false);
                finishedButton.setVisible(false);
                startButton.setVisible(false);
                confirmButton.setVisible(false);
                exitButton.setVisible(false);
                saveButton.setVisible(false);
                winBox.setVisible(false);
                closeArea.setVisible(false);
                cartoonWindow.setVisible(false);
                previousButton.setVisible(false);
                forwardButton.setVisible(true);
                finishedButton.setVisible(true);
                charsButton.setVisible(true);
                placesButton.setVisible(true);
                packageView.setVisible(true);
                homeButton.setVisible(true);
                purchaseButton.setVisible(false);
                chestButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                homeButton.setPosition(Dimens.scale(23f), Dimens.scale(504f));
                resumeButton.setPosition(Dimens.scale(392f), Dimens.scale(501f));
                forwardButton.setPosition(Dimens.scale(893f), Dimens.scale(504f));
                break;
            // Only dialogGroup takes input, so the mainGroup sprites drawn behind the dimmed
            // overlay cannot be tapped.
            case ASK_SAVE:
                input.add(this.dialogGroup);
                promptText = appContext.getString(R.string.save_cartoon);
                exitButton.setVisible(true);
                saveButton.setVisible(true);
                previousButton.setVisible(true);
                closeArea.setVisible(true);
                homeButton.setVisible(false);
                exitButton.setPosition(Dimens.scale(405f), Dimens.scale(413f));
                purchaseButton.setVisible(false);
                cartoonWindow.setVisible(false);
                chestButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                break;
            // The exit dialog parks both tabs at their hidden positions. The previous button and
            // close area put them back after returning from ASK_EXIT_CHEST.
            case ASK_EXIT:
                input.add(this.dialogGroup);
                promptText = appContext.getString(R.string.exit_stage);
                exitButton.setVisible(true);
                saveButton.setVisible(false);
                previousButton.setVisible(true);
                closeArea.setVisible(true);
                homeButton.setVisible(false);
                cartoonWindow.setVisible(false);
                exitButton.setPosition(Dimens.scale(405f), Dimens.scale(277f));
                charsButton.setPosition(HIDDEN_X, RIGHT_HIDDEN_Y);
                placesButton.setPosition(MARGIN, LEFT_HIDDEN_Y);
                purchaseButton.setVisible(false);
                chestButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                break;
            // Like ASK_EXIT, but the chest button leaves for the chest screen and the exit button
            // is hidden.
            case ASK_EXIT_CHEST:
                input.add(this.dialogGroup);
                promptText = appContext.getString(R.string.exit_stage_chest);
                exitButton.setVisible(false);
                saveButton.setVisible(false);
                previousButton.setVisible(true);
                chestButton.setVisible(true);
                closeArea.setVisible(true);
                homeButton.setVisible(false);
                cartoonWindow.setVisible(false);
                exitButton.setPosition(Dimens.scale(445f), Dimens.scale(277f));
                charsButton.setPosition(HIDDEN_X, RIGHT_HIDDEN_Y);
                placesButton.setPosition(MARGIN, LEFT_HIDDEN_Y);
                purchaseButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                break;
            // The keyboard and naming group take input, and the toggle box starts toggled to match
            // the visible keyboard. confirm is moved into the name dialog and hidden until the
            // keyboard closes.
            case NAME:
                input.add(this.nameTextField);

                input.add(this.nameGroup);
                winBox.setVisible(true);
                exitButton.setVisible(true);
                saveButton.setVisible(false);
                closeArea.setVisible(true);
                nameTextField.setVisible(true);
                winBox.setToggled(true);
                cartoonWindow.setVisible(false);
                confirmButton.setVisible(false);
                confirmButton.setPosition(Dimens.scale(435f), Dimens.scale(261f));
                purchaseButton.setVisible(false);
                chestButton.setVisible(false);
                if (session.hasNewPacks()) {
                    newPackTag.setVisible(false);
                }
                break;
            default:
                break;
        }
        this.state = newState;
    }

    /**
     * Handles a plain tap on a slider item. An actor goes into the first free slot, and a
     * background becomes the preview and the Stage's background. The inside flag is not checked,
     * so any release on an item counts.
     */
    private <T extends EntityFactory> void bindActorCallback(
            Slider<DragItem<? extends EntityFactory>> actorArea1) {
        actorArea1.setListener(new Callback<DragItem<? extends EntityFactory>>() {

            @Override
            public void onTouchDown(DragItem<? extends EntityFactory> sprite,
                                        float x, float y, int pointer) {
            }

            @Override
            public void onTouchUp(DragItem<? extends EntityFactory> sprite,
                                         boolean inside, float x, float y) {
                // Only Actor and Background entities are handled, and any other entity type is
                // ignored.
                if (sprite.entity instanceof Actor) {
                    Actor f = (Actor) sprite.entity;
                    placeActor(f, -1);
                    session.trackEvent(EventCategory.STAGE,
                            EventAction.CHOOSE_ACTOR, f.getName(), 0);
                } else if (sprite.entity instanceof Background) {
                    try {
                        Background f = (Background) sprite.entity;

                        // Any earlier preview is released before it is replaced, so only one
                        // background bitmap is held.
                        if (previewActor != null) {
                            previewActor.release();
                        }
                        previewActor = new BitmapView(f, Dimens.scale(844f),
                                Dimens.scale(506f));
                        previewActor.setPosition(Dimens.scale(78f),
                                Dimens.scale(47f));
                        previewActor.onLayoutChange(assets);
                        session.trackEvent(EventCategory.STAGE,
                                EventAction.CHOOSE_SCENE, f.getName(), 0);
                        session.syncer.background = f;
                        showActorHint();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception in Loading Background of scene");
                    }
                }
            }
        });
    }

    /**
     * Both sliders are hidden first, so at most one is open at a time. Opening one selects its tab
     * and moves each tab to its slider's bottom edge minus 65 scaled units. Closing hides the pack
     * row as well and parks both tabs.
     */
    private void setGroupVisible(boolean newVisibility,
            Slider<?> group) {
        propArea.setVisible(false);
        actorArea.setVisible(false);
        if (newVisibility) {
            if (group == actorArea) {
                charsButton.setSelected(true);
                placesButton.setSelected(false);
                charsButton.setY(actorArea.getY() + actorArea.getHeight()
                        - Dimens.scale(65f));
                placesButton.setY(propArea.getY() + propArea.getHeight()
                        - Dimens.scale(65f));
            } else if (group == propArea) {
                placesButton.setSelected(true);
                charsButton.setSelected(false);
                placesButton.setY(propArea.getY() + propArea.getHeight()
                        - Dimens.scale(65f));
                charsButton.setY(actorArea.getY() + actorArea.getHeight()
                        - Dimens.scale(65f));
            }
            sceneArea.setVisible(true);
            group.setVisible(true);
        } else {
            sceneArea.setVisible(false);
            group.setVisible(false);
            placesButton.setPosition(MARGIN, LEFT_HIDDEN_Y);
            charsButton.setPosition(HIDDEN_X, RIGHT_HIDDEN_Y);
        }
    }

    /**
     * Drop zone for backgrounds, from x 78 to 922 and y 228 to 553 in scaled units. It is the same
     * rectangle that initialize tints while a background is dragged over it.
     */
    private boolean isInPreviewArea(float x, float y){
        return x >= Dimens.scale(78f) && x <= Dimens.scale(922f) &&
                y >= Dimens.scale(228f) && y <= Dimens.scale(553f);
    }

    /**
     * Builds every widget, then assigns positions and group membership, wires the callbacks and
     * enters SELECTION. Widgets have to exist before the groups and setState refer to them.
     */
    private void init() {
        appContext = session.game.getApplicationContext();
        // Reads how many times the guided tutorial has run; onEnter increments it.
        tutorialStep = session.getSettings().getInt(PrefKey.STAGE_TUTORIAL, 0);
        if (tutorialStep == 0) {
            session.getSettings().putInt(PrefKey.STAGE_TUTORIAL, 0);
        }
        // Bound to the Stage's slotIds, so slot indexes in actorList and in Stage.characters refer
        // to the same places.
        actorList = new TouchDispatcher<DummyActor>(10, DummyActor.class,
                session.syncer.slotIds);

        Paint p1 = session.paints.getPaint();
        // A copy, so changing the size and colour for the banner leaves the session's shared paint
        // untouched.
        Paint p2 = new Paint(p1);
        p2.setTextSize(Dimens.scale(30));
        p2.setColor(0xFFBF1E2E);

        Context context = session.game.getApplicationContext();
        String notifMessage = context.getString(R.string.invalid_animation_name);
        notifBox = new SlidingBanner(stageConfig.getAsset(StageAsset.NOTIF_BOX.getName()), notifMessage, p2);
        nameBuffer = new StringBuffer();
        // The keyboard writes straight into nameBuffer, starts on the Persian layout and is
        // limited to 26 characters.
        nameTextField = new KeyboardSet(session);
        nameTextField.setLayout(LayoutChangeKey.Layout.PERSIAN);
        nameTextField.setBuffer(nameBuffer);
        nameTextField.setMaxLength(26);

        mainGroup = new TouchOffsetContainer<Clickable>();
        startGroup = new TouchOffsetContainer<Clickable>();
        nameGroup = new TouchOffsetContainer<Clickable>();
        dialogGroup = new TouchOffsetContainer<Clickable>();
        sceneArea = new Slider<PackItem>(
                Dimens.scale(0), Dimens.scale(0),
                Dimens.scale(850), Dimens.scale(75), Dimens.scale(53),
                Dimens.scale(53), assets, false, true, true);
        actorArea = new Slider<DragItem<? extends EntityFactory>>(
                Dimens.scale(0), Dimens.scale(73f),
                Dimens.scale(1000f), Dimens.scale(150f),
                Dimens.scale(130f), Dimens.scale(130f),
                assets, true, true, true);
        propArea = new Slider<DragItem<? extends EntityFactory>>(
                Dimens.scale(0), Dimens.scale(73f),
                Dimens.scale(1000f), Dimens.scale(150f),
                Dimens.scale(216f), Dimens.scale(130f), assets,
                true, true, true);
        // Both entity sliders report drag start, move and end to this screen through both listener
        // interfaces, which leads to startDrag, onDragMove and endDrag.
        actorArea.addListener((SliderListener<DragItem<? extends EntityFactory>>) this);
        propArea.addListener((SliderListener<DragItem<? extends EntityFactory>>) this);
        actorArea.addListener((TouchListener) this);
        propArea.addListener((TouchListener) this);
        sceneArea.setBackgroundColor(0xFFFFD5D6);
        actorArea.setBackgroundColor(0xFFBF1E2E);
        propArea.setBackgroundColor(0xFFBF1E2E);
        charsButton = new Indicator(
                session.dbHelper.getAsset(StageAsset.CHARS_BTN.getName()));
        placesButton = new Indicator(
                session.dbHelper.getAsset(StageAsset.PLACES_BTN.getName()));
        // Buttons

        backButton = createSprite(StageAsset.BACK, true, false);
        homeButton = createSprite(StageAsset.HOME, true, true);
        previousButton = createSprite(StageAsset.PREVIOUS, true, true);
        startButton = createSprite(StageAsset.START, false, true);
        stopButton = createSprite(StageAsset.STOP, false, true);
        resumeButton = createSprite(StageAsset.RESUME, false, true);
        finishedButton = createSprite(StageAsset.CARTOON_FINISHED, true, true);
        confirmButton = createSprite(StageAsset.CONFIRM, true, true);
        forwardButton = createSprite(StageAsset.FORWARD, true, true);
        exitButton = createSprite(StageAsset.EXIT, true, true);
        saveButton = createSprite(StageAsset.SAVE, true, true);

        // Toggle box framing the name dialog. NAME and the name-area tap toggle it on, and
        // toggleNameInput toggles it off while the keyboard is hidden.
        winBox = new ToggleButton(
                stageConfig.getAsset(StageAsset.WIN.getName()),
                Dimens.scale(308), Dimens.scale(178), Dimens.scale(383f),
                Dimens.scale(2f));
        images.add(winBox);

        hintButton = createSprite(StageAsset.HINT, false, false);
        purchaseButton = createSprite(StageAsset.PURCHASE, true, false);
        chestButton = createSprite(StageAsset.CHEST, true, true);
        newPackTag = addPanel(StageAsset.NEW_PACK_TAG, Dimens.scale(50f), Dimens.scale(50f));

        images.add(charsButton);
        images.add(placesButton);

        nameInputArea = new DashedBox.Builder()
                .setSize(49f, 120f)
                .setPosition(559f, 86f)
                .setVisible(true)
                .build();

        closeArea = new DashedBox.Builder()
                .setSize(0, 0)
                .setPosition(1000f, 600f)
                .build();

        // The countdown calls this screen's onTimeout when it expires; START shows it and every
        // other state hides it.
        cartoonWindow = new CountdownTimer(Dimens.scale(102f), Dimens.scale(67),
                Dimens.scale(8));
        cartoonWindow.setOnTimeout(this);

        addPackageView();

        // Must run after nameInputArea and closeArea are built, since registerListeners adds them
        // to nameGroup.
        registerListeners();
        // Buttons setup
        homeButton.setPosition(Dimens.scale(23f), Dimens.scale(504f));
        previousButton.setPosition(Dimens.scale(23f), Dimens.scale(504f));

        placesButton.setPosition(Dimens.scale(174f), Dimens.scale(-55f));
        charsButton.setPosition(Dimens.scale(709f), Dimens.scale(-55f));

        startButton.setPosition(Dimens.scale(392f), Dimens.scale(501f));
        finishedButton.setPosition(Dimens.scale(392f), Dimens.scale(501f));
        stopButton.setPosition(Dimens.scale(808f), Dimens.scale(518f));
        resumeButton.setPosition(Dimens.scale(199f), Dimens.scale(501f));

        confirmButton.setPosition(Dimens.scale(886f), Dimens.scale(491f));
        forwardButton.setPosition(Dimens.scale(893f), Dimens.scale(504f));

        purchaseButton.setPosition(Dimens.scale(850), Dimens.scale(0));
        chestButton.setPosition(Dimens.scale(447f), Dimens.scale(277f));

        newPackTag.setPosition(Dimens.scale(950f), Dimens.scale(1f));
        newPackTag.setVisible(false);

        winBox.setPosition(Dimens.scale(170f), 0);
        exitButton.setPosition(Dimens.scale(405f), Dimens.scale(445f));
        saveButton.setPosition(Dimens.scale(425f), Dimens.scale(277f));
        hintButton.setPosition(Dimens.scale(450f), Dimens.scale(150f));

        // exitButton, saveButton and closeArea also belong to dialogGroup. Which group delivers
        // their taps depends on which group setState registered.
        mainGroup.add(homeButton);
        mainGroup.add(charsButton);
        mainGroup.add(placesButton);
        mainGroup.add(startButton);

        mainGroup.add(resumeButton);
        mainGroup.add(finishedButton);
        mainGroup.add(confirmButton);
        mainGroup.add(forwardButton);
        mainGroup.add(winBox);
        mainGroup.add(exitButton);
        mainGroup.add(saveButton);
        mainGroup.add(purchaseButton);
        mainGroup.add(newPackTag);
        mainGroup.add(closeArea);

        startGroup.add(stopButton);

        dialogGroup.add(exitButton);
        dialogGroup.add(saveButton);
        dialogGroup.add(previousButton);
        dialogGroup.add(chestButton);
        dialogGroup.add(closeArea);
        //Forward all touches to this instance
        mainGroup.setListener(this);
        startGroup.setListener(this);
        dialogGroup.setListener(this);
        // Copied, like labelPaint below, so onLayoutChange can change the typeface without
        // affecting the shared paint.
        textPaint = session.paints.getPaint();
        textPaint = new Paint(textPaint);
        textPaint.setTextSize(Dimens.scale(35f));

        labelPaint = session.paints.getPaint();
        labelPaint = new Paint(labelPaint);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(Dimens.scale(45f));

        bindActorCallback(actorArea);
        bindActorCallback(propArea);
        // Tapping a pack clears every highlight, then highlights it and scrolls both sliders to
        // the pack's first actor and first background. Each pack needs at least one of each for
        // the get(0) calls.
        sceneArea.setListener(new Callback<PackItem>() {

            @Override
            public void onTouchDown(PackItem sprite, float x, float y,
                                        int pointer) {
            }

            @Override
            public void onTouchUp(PackItem sprite, boolean inside,
                                         float x, float y) {
                for (PackItem item : packageList) {
                    item.setSelected(false);
                }
                sprite.setSelected(true);
                selectedPackage = sprite;
                Actor actor = selectedPackage.getPack().getActors().get(0);
                DragItem<? extends EntityFactory> actorView = viewByItem.get(actor);
                actorArea.scrollTo(actorView);
                Background background = selectedPackage.getPack()
                        .getBackgrounds().get(0);
                DragItem<? extends EntityFactory> backgroundView = viewByItem.get(background);
                propArea.scrollTo(backgroundView);
            }
        });

        images.add(backButton);
        images.add(sceneArea);
        images.add(actorArea);
        images.add(propArea);
        images.add(notifBox);
        images.add(packageView);

        // Starts in SELECTION with previousState still null. The two calls after it close the
        // actor slider and open the background slider, so the scene is picked first.
        setState(StageState.SELECTION);
        setGroupVisible(false, actorArea);
        setGroupVisible(true, propArea);
        // Starts call monitoring; suspend and onEnter turn it off and on again afterwards.
        listenForCalls();
        session.trackScreen(ScreenName.STAGE);
    }

    /**
     * Releases the background preview and every placed actor, and nulls each slot so hasActors
     * returns false afterwards.
     */
    private void clearSelectedActorState() {
        if (previewActor != null) {
            previewActor.release();
            previewActor = null;
        }
        for (int i = 0; i < session.syncer.characters.length; i++) {
            if (session.syncer.characters[i] != null) {
                session.syncer.characters[i].release();
                session.syncer.characters[i] = null;
            }
        }
    }

    /**
     * Only SELECTION calls this, adding the three sliders and the slot container as input
     * receivers.
     */
    private void addSelectionGroup() {
        Input input = assets.getInput();
        input.add(actorArea);
        input.add(sceneArea);
        input.add(propArea);
        input.add(packageView);
    }

    /**
     * Based on the current {@link StageState}, the back button action is hooked
     * up.
     */
    @Override
    public void onBackPressed() {
        switch (state) {
            case INITIALIZE:
                // Asks before leaving only when an actor has been placed; an empty stage exits
                // straight to the main menu.
                if (hasActors())
                    setState(StageState.ASK_EXIT);
                else
                    exitStage(null);
                break;
            case START:
            case PAUSE:
            case FINISHED:
                setState(StageState.ASK_EXIT);
                break;
            case SELECTION:
                returnToSelection();
                break;
            // Back from the save question always returns to PAUSE, even when the recording
            // finished by timeout.
            case ASK_SAVE:
                setState(StageState.PAUSE);
                break;
            case NAME:
                toggleNameInput();
                break;
            default:
                break;
        }
    }

    /**
     * True as soon as any character slot is filled. The purchase button and the back button in
     * INITIALIZE use it to decide whether to ask first.
     */
    private boolean hasActors() {
        boolean exists = false;
        for (int i = 0; i < session.syncer.characters.length; i++) {
            if (session.syncer.characters[i] != null) {
                exists = true;
                break;
            }

        }
        return exists;
    }

    /**
     * Rebuilds both entity sliders from every available pack, not only the selected one, and fills
     * viewByItem again so the pack row can scroll to any entity.
     */
    private void refreshPacks() {
        actorArea.clear();
        actorArea.reset();
        propArea.clear();
        propArea.reset();
        for (Pack pack : session.getAvailableProducts()) {
            for (Actor actor : pack.getActors()) {
                DragItem<? extends EntityFactory> d = new DragItem<>(actor, Dimens.scale(128f),
                        Dimens.scale(128f), actor);
                actorArea.addItem(d);
                viewByItem.put(actor, d);
            }
            for (Background background : pack.getBackgrounds()) {
                DragItem<? extends EntityFactory> d = new DragItem<>(background,
                        Dimens.scale(128f), Dimens.scale(128f),
                        background);
                propArea.addItem(d);
                viewByItem.put(background, d);
            }
        }
        // onLayoutChange loads the slider bitmaps. A failure is logged and the close area is shown
        // instead of leaving the screen.
        try {
            actorArea.onLayoutChange(assets);
            propArea.onLayoutChange(assets);
        } catch (Exception e) {
            Log.e(TAG, "Exception in changing actor pack", e);
            closeArea.setVisible(true);
            Log.e(TAG, "Exception in changing actor pack", e);
            closeArea.setVisible(true);
        }
    }

    /**
     * Closes both sliders, then picks the next mode. After recording began it returns to FINISHED
     * or PAUSE. On the very first selection it stays in SELECTION with the actor slider open and
     * the ACTOR cue, and otherwise it goes to INITIALIZE, playing the START cue once.
     */
    private void returnToSelection() {

        setGroupVisible(false, actorArea);
        setGroupVisible(false, propArea);
        placesButton.setSelected(true);
        charsButton.setSelected(true);
        // For example, confirm after the countdown expired gives FINISHED, and confirm after
        // pressing stop gives PAUSE.
        if (recordingStarted) {
            if (animationFinished) {
                setState(StageState.FINISHED);
            } else {
                setState(StageState.PAUSE);
            }
        } else {
            if (firstSelection) {
                setGroupVisible(true, actorArea);
                playSound(SoundCue.ACTOR);
                firstSelection = false;
                startGuidePending = true;
            } else {
                setState(StageState.INITIALIZE);
                if (startGuidePending) {
                    playSound(SoundCue.START);
                    startGuidePending = false;
                }
            }
        }
    }

    /**
     * The state is switched before the recorder is paused and the flag is set, so the timer's own
     * tick ends in FINISHED with the finished button visible.
     */
    @Override
    public void onTimeout() {
        setState(StageState.FINISHED);
        recorder.pause();
        animationFinished = true;
    }

    /**
     * Runs each frame. Open sliders get the current touch position, and actor positions follow
     * touches outside SELECTION. A frame is captured only in START, and the update loop runs last.
     */
    @Override
    public void onTick(float sinceLastFrame) {
        super.onTick(sinceLastFrame);
        hintButton.setVisible(nameBuffer.length() == 0);

        if (actorArea.isVisible()) {
            sceneArea.onTouchMove(session.game.getInput());
            actorArea.onTouchMove(session.game.getInput());
        }

        if (propArea.isVisible()) {
            sceneArea.onTouchMove(session.game.getInput());
            propArea.onTouchMove(session.game.getInput());
        }
        // In SELECTION the sliders own the touches, so placed actors are not moved by drags meant
        // for the sliders.
        if (state != StageState.SELECTION) {
            actorList.updatePositions(assets.getInput());
        }
        if (state == StageState.START) {
            recorder.flushFrame(false);
        }
        updateLoop.update();
    }

    /**
     * Draws one frame: the background preview or a cleared canvas, the back image, the elements of
     * the current state and finally the update loop on top.
     */
    @Override
    protected void initialize(Canvas2 canvas) {

        if (previewActor != null) {
            previewActor.drawContent(canvas);
        } else {
            canvas.clear();
        }
        backButton.drawContent(canvas);
        switch (state) {
            case INITIALIZE:
                mainGroup.drawContent(canvas);
                actorList.drawAll(canvas);

                break;
            case SELECTION:
                // Highlights the slot under a dragged actor. With five slots per row and 150-unit
                // cells, selectedIndex 7 gives column (7-1)%5 = 1 and row (7-1)/5 = 1, an offset
                // of (150, 150) from the container. The value -1 draws nothing.
                if (selectedIndex > 0) {
                    float x = packageView.getX()
                            + (selectedIndex - 1) % 5
                            * (Dimens.scale(150f));
                    float y = packageView.getY()
                            + (selectedIndex - 1) / 5
                            * (Dimens.scale(150f));
                    assets.getCanvas().fillRect(x, y, Dimens.scale(150f),
                            Dimens.scale(150f), 0xAAF2F2F2);
                } else if (actorDragged) {
                    assets.getCanvas().fillRect(Dimens.scale(78f), Dimens.scale(228f),
                            Dimens.scale(844f), Dimens.scale(325f), 0x44F2F2F2);
                }
                mainGroup.drawContent(canvas);
                sceneArea.drawContent(canvas);
                if (purchaseButton != null && !purchaseButton.isEmpty()) {
                    purchaseButton.drawContent(canvas);
                }
                if (newPackTag != null && !newPackTag.isEmpty()
                        && newPackTag.isVisible()) {
                    newPackTag.drawContent(canvas);
                }

                propArea.drawContent(canvas);

                actorArea.drawContent(canvas);
                packageView.drawContent(canvas);
                if (draggedItem != null) {
                    draggedItem.drawContent(canvas);
                }
                break;
            case START:
                startGroup.drawContent(canvas);
                actorList.drawAll(canvas);
                cartoonWindow.drawContent(canvas);
                break;
            case PAUSE:
            case FINISHED:
                mainGroup.drawContent(canvas);
                actorList.drawAll(canvas);
                break;
            case ASK_SAVE:
            case ASK_EXIT:
            case ASK_EXIT_CHEST:
                mainGroup.drawContent(canvas);

                // Dims everything drawn so far with a translucent black layer before the dialog
                // text and buttons are drawn on top.
                canvas.drawColor(200, 0, 0, 0);
                canvas.drawText(promptText, Dimens.scale(490), Dimens.scale(220), labelPaint);
                exitButton.drawContent(canvas);
                saveButton.drawContent(canvas);
                previousButton.drawContent(canvas);
                chestButton.drawContent(canvas);
                break;
            case NAME:

                // Dims with a lighter black layer than the dialogs do, then draws the toggle box,
                // the naming group, the hint, the keyboard, the typed text and the banner, in that
                // order.
                canvas.drawColor(150, 0, 0, 0);

                winBox.drawContent(canvas);

                nameGroup.drawContent(canvas);

                hintButton.drawContent(canvas);
                nameTextField.drawContent(canvas);
                float tx = Dimens.scale(500f);
                float ty = Dimens.scale(170f);
                canvas.drawText(nameBuffer.toString(), tx, ty, textPaint);

                notifBox.drawContent(canvas);
                break;
            default:
                break;
        }
        updateLoop.draw(canvas);
    }

    /**
     * The cast holds because only the two entity sliders, which contain DragItems, register this
     * screen for drag events.
     */
    @Override
    public void onDragEnded(Clickable sprite, float x, float y) {
        //noinspection unchecked
        endDrag((DragItem<? extends EntityFactory>) sprite, x, y);
    }

    @Override
    public void onTouchDown(Clickable sprite, float x, float y,
                                int pointer) {

    }

    /**
     * Dispatches taps from mainGroup, startGroup and dialogGroup by comparing the sprite with each
     * known button.
     */
    @Override
    public void onTouchUp(Clickable sprite, boolean inside, float x,
                                 float y) {
        // ignore repeated taps on the recording buttons within two seconds
        if ((sprite == startButton) || (sprite == stopButton) || (sprite == resumeButton)) {
            // The timestamp is taken before the inside check, so a release outside the button also
            // starts the two-second window.
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
        }
        if (inside) {
            if (sprite == homeButton) {
                onBackPressed();
            } else if (sprite == previousButton) {
                // setState has already overwritten previousState with the state being left, so the
                // test below asks whether the dialog just closed was ASK_EXIT_CHEST. If so, the
                // tab it parked is put back beside the open slider.
                setState(previousState);
                if (previousState == StageState.ASK_EXIT_CHEST) {
                    if (actorArea.isVisible()) {
                        charsButton.setPosition(HIDDEN_X, RIGHT_HIDDEN_Y);
                        placesButton.setPosition(
                                placesButton.getX(),
                                propArea.getY() + propArea.getHeight()
                                        - Dimens.scale(65f));
                    } else if (propArea.isVisible()) {
                        placesButton.setVisible(true);
                        placesButton.setPosition(MARGIN, LEFT_HIDDEN_Y);
                        charsButton.setPosition(
                                charsButton.getX(),
                                actorArea.getY() + actorArea.getHeight()
                                        - Dimens.scale(65f));
                    }
                }
            } else if (sprite == charsButton) {
                // The tabs open their slider and enter SELECTION from PAUSE, FINISHED or
                // INITIALIZE alike.
                setGroupVisible(true, actorArea);
                setState(StageState.SELECTION);
            } else if (sprite == placesButton) {
                setGroupVisible(true, propArea);
                setState(StageState.SELECTION);
            } else if (sprite == startButton) {
                // Both voices are stopped before recording begins. The state changes only if
                // recorder.start returns true.
                if (guidePlayer != null) {
                    if (guidePlayer.isPlaying())
                        guidePlayer.stop();
                }
                if (effectPlayer != null) {
                    if (effectPlayer.isPlaying())
                        effectPlayer.stop();
                }
                if (recorder.start()) {
                    setState(StageState.START);
                    recordingStarted = true;
                    session.trackEvent(EventCategory.STAGE,
                            EventAction.RECORD_ANIMATION, "Play", 0);
                }
            } else if (sprite == stopButton) {
                // Pausing succeeds only when recorder.pause returns true. The RESUME cue plays
                // once per instance even if the pause was refused.
                if (recorder.pause()) {
                    setState(StageState.PAUSE);
                    session.trackEvent(EventCategory.STAGE,
                            EventAction.RECORD_ANIMATION, "Pause", 0);
                }
                if (resumeGuidePending) {
                    playSound(SoundCue.RESUME);
                    resumeGuidePending = false;
                }
            } else if (sprite == resumeButton) {
                if (guidePlayer != null) {
                    if (guidePlayer.isPlaying())
                        guidePlayer.stop();
                }
                if (effectPlayer != null) {
                    if (effectPlayer.isPlaying())
                        effectPlayer.stop();
                }
                // A refused resume leaves the screen in its current state with the resume button
                // still shown.
                if (recorder.resume()) {
                    setState(StageState.START);
                }
            } else if (sprite == confirmButton) {
                returnToSelection();
            } else if (sprite == forwardButton) {
                setState(StageState.ASK_SAVE);
                session.trackEvent(EventCategory.STAGE, EventAction.FORWARD,
                        null, 0);
                // Only stopped, not released; the next playSound releases it.
                if (guidePlayer != null) {
                    guidePlayer.stop();
                }
            } else if (sprite == saveButton) {
                // The keyboard's listener becomes this screen, so its done and layout events reach
                // onDone and onLayoutChange. The NAME cue plays only on the first save attempt.
                setState(StageState.NAME);
                nameTextField.setListener(this);
                nameTextField.setBuffer(nameBuffer);
                assets.getInput().add(nameTextField);
                nameTextField.setVisible(true);

                if (nameGuidePending) {
                    playSound(SoundCue.NAME);
                    nameGuidePending = false;
                }
            } else if (sprite == exitButton) {

                // One exit button serves three dialogs. After the save question it records a
                // declined save and goes to the main menu, and after the chest question it opens
                // the chest screen.
                if (state == StageState.ASK_SAVE) {
                    session.trackEvent(EventCategory.ANIMATION_SAVE_WIN,
                            EventAction.SAVE, "no", 0);

                    exitStage(null);
                } else if (state == StageState.ASK_EXIT_CHEST) {
                    exitStage(ScreenId.CHEST);
                } else if (state == StageState.ASK_EXIT) {
                    exitStage(null);
                }
            } else if (sprite == purchaseButton || sprite == newPackTag) {
                // With no actors placed and no recording there is nothing to lose, so the chest
                // opens at once, through the update loop once AppSession.isReady and directly
                // otherwise. Otherwise ASK_EXIT_CHEST asks first.
                if (!hasActors() && !recordingStarted) {
                    if (AppSession.isReady) {
                        updateLoop.open(ScreenId.CHEST);
                    } else {
                        ChestScreen screen = new ChestScreen(session);
                        session.registerScreen(screen);
                        session.game.setScreen(screen);
                    }
                } else {
                    setState(StageState.ASK_EXIT_CHEST);
                }
            } else if (sprite == closeArea) {
                // In SELECTION the close area acts like confirm. Elsewhere it cancels a dialog
                // like the previous button, including the same tab restoration after
                // ASK_EXIT_CHEST.
                if (state == StageState.SELECTION) {
                    returnToSelection();
                } else {
                    setState(previousState);
                    if (previousState == StageState.ASK_EXIT_CHEST) {
                        if (actorArea.isVisible()) {
                            charsButton.setPosition(HIDDEN_X, RIGHT_HIDDEN_Y);
                            placesButton.setPosition(
                                    placesButton.getX(),
                                    propArea.getY() + propArea.getHeight()
                                            - Dimens.scale(65f));
                        } else if (propArea.isVisible()) {
                            placesButton.setVisible(true);
                            placesButton.setPosition(MARGIN, LEFT_HIDDEN_Y);
                            charsButton.setPosition(
                                    charsButton.getX(),
                                    actorArea.getY() + actorArea.getHeight()
                                            - Dimens.scale(65f));
                        }
                    }
                }
            } else if (sprite == chestButton) {
                exitStage(ScreenId.CHEST);
            }

        }
    }

    /**
     * Keeps the font of the typed name in line with the keyboard layout: both Persian layouts use
     * KOODAK and every other layout uses ARIAL.
     */
    @Override
    public void onLayoutChange(LayoutChangeKey.Layout layout) {

        if (layout == LayoutChangeKey.Layout.PERSIAN || layout == LayoutChangeKey.Layout.PERSIAN_SYM)
            textPaint.setTypeface(Typeface.createFromAsset(
                    session.game.getAssets(),
                    FontType.KOODAK.getFont()));

        else
            textPaint.setTypeface(Typeface.createFromAsset(
                    session.game.getAssets(),
                    FontType.ARIAL.getFont()));
    }

    /**
     * Moves the highlight to the pack that owns the given accessory, and does nothing when that
     * pack is already selected or the entity is not an Accessory.
     */
    public void selectPackage(DragItem<? extends EntityFactory> sprite) {
        if (sprite.entity instanceof Accessory) {
            Pack pack = ((Accessory) sprite.entity).getPack();
            PackItem packagePreview = packageByActor.get(pack);
            if (packagePreview != selectedPackage) {
                selectedPackage = packagePreview;
                for (PackItem pitem : packageByActor.values()) {
                    pitem.setSelected(false);
                }
                packagePreview.setSelected(true);
            }
        }
    }

    /**
     * Updates whichever highlight applies to the dragged entity, then centres the floating copy on
     * the finger. With a scaled width of 125 and x at 500, the copy's left edge is at 437.5.
     */
    public void onDragMove(DragItem<? extends EntityFactory> sprite, float x, float y) {
        if (sprite.entity instanceof Actor) {
            selectedIndex = packageView.slotIndexAt(x, y);
            // slotIndexAt results of 0 or less are folded into -1, so initialize draws no slot
            // highlight.
            if (selectedIndex <= 0)
                selectedIndex = -1;
        } else if (sprite.entity instanceof Background) {
            actorDragged = isInPreviewArea(x, y);
        }

        float width = draggedItem.getWidth();
        float height = draggedItem.getHeight();
        float newX = x - width / 2;
        float newY = y - height / 2;
        draggedItem.setPosition(newX, newY);
    }

    /**
     * Releases everything tied to being on screen. Input, call monitoring and the guide voice are
     * stopped first, and a running recording is paused. The pack bitmap is recycled last.
     */
    @Override
    protected void suspend() {
        removeFromStage();
        ((TelephonyManager) session.game.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        if (guidePlayer != null) {
            try {
                guidePlayer.stop();
                guidePlayer.release();
                guidePlayer = null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // setState(PAUSE) registers the PAUSE receivers again, so removeFromStage runs a second
        // time to leave input empty while suspended.
        if (state == StageState.START) {
            recorder.pause();
            setState(StageState.PAUSE);
            removeFromStage();
        }

        packageCache.image.recycle();
        // Returning to this instance then skips the SCENE cue in onEnter.
        showGuide = false;
    }

    @Override
    public void onDragStarted(Clickable sprite, float x, float y) {
        //noinspection unchecked
        startDrag((DragItem<? extends EntityFactory>) sprite, x, y);
    }

    /**
     * Builds the floating copy from the item's original bitmap at drag size, and sets the initial
     * highlight the same way onDragMove does. If layout fails, the error is printed and the copy
     * stays at its default position.
     */
    public void startDrag(DragItem<? extends EntityFactory> sprite, float x, float y) {

        if (sprite.entity instanceof Actor) {
            selectedIndex = packageView.slotIndexAt(x, y);
            if (selectedIndex <= 0)
                selectedIndex = -1;
        } else if (sprite.entity instanceof Background) {
            actorDragged = isInPreviewArea(x, y);
        }

        draggedItem = new DragItem<>(sprite.getOriginal(), DRAG_WIDTH, DRAG_HEIGHT, sprite.entity);

        try {
            draggedItem.onLayoutChange(getGame());
            final float width = draggedItem.getWidth();
            final float height = draggedItem.getHeight();
            float newX = x - width / 2;
            float newY = y - height / 2;
            draggedItem.setPosition(newX, newY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.STAGE;
    }

    @Override
    public void onDragMoved(Clickable sprite, float x, float y) {
        //noinspection unchecked
        onDragMove((DragItem<? extends EntityFactory>) sprite, x, y);
    }

    /**
     * Releases the floating copy first, then acts on where the finger lifted: an actor over any
     * slot is placed and a background over the preview area becomes the scene. The highlight
     * belonging to the dragged entity's type is cleared at the end in either case.
     */
    public void endDrag(DragItem<? extends EntityFactory> sprite, float x, float y) {
        draggedItem.release();
        draggedItem = null;
        if (sprite.entity instanceof Actor && packageView.slotIndexAt(x, y) > -1) {
            Actor actor = (Actor) sprite.entity;
            // selectedIndex counts slots from 1, with 0 and below folded to -1, so subtracting 1
            // gives the zero-based slot. If slotIndexAt returned 0, selectedIndex is -1 and -2 is
            // passed, which makes placeActor use the first free slot.
            placeActor(actor, selectedIndex - 1);
            session.trackEvent(EventCategory.STAGE,
                    EventAction.CHOOSE_ACTOR, actor.getName(), 0);
        } else if (sprite.entity instanceof Background && isInPreviewArea(x, y)) {
            try {
                Background background = (Background) sprite.entity;

                if (previewActor != null) {
                    previewActor.release();
                }
                previewActor = new BitmapView(background, Dimens.scale(844f),
                        Dimens.scale(506f));
                previewActor.setPosition(Dimens.scale(78f), Dimens.scale(47f));
                previewActor.onLayoutChange(assets);
                Log.i(TAG, "Dragged Package Location "
                        + background.getName());
                session.trackEvent(EventCategory.STAGE, EventAction.CHOOSE_SCENE,
                        background.getName(), 0);
                session.syncer.background = background;
                showActorHint();
            } catch (Exception e) {
                Log.e(TAG, "Exception in Loading Background of scene");
            }
        }
        if (sprite.entity instanceof Actor) {
            selectedIndex = -1;
        } else if (sprite.entity instanceof Background) {
            actorDragged = false;
        }
    }

    /**
     * Stops the current music track from playing, handles the player that plays
     * the sound guide of the current StageScreen Then, it will handle the flow
     * of the state of the StageScreen, i.e. where the StageScreen is at any
     * stage in time.
     */
    @Override
    protected void onEnter() {

        // Stops the music that was playing outside this screen and marks the session inactive;
        // onAnimationSaved and exitStage set it back to active.
        if (session.player != null) {
            session.player.stop();
            session.player.release();
            session.player = null;
            session.active = false;
        }
        // With the guide voice on, each entry counts one tutorial run and the second run turns the
        // voice off for later entries. For example, stored step 0 becomes 1 on the first entry and
        // 2 on the second, which writes GUIDE_VOICE false.
        if (session.getSettings().getBoolean(PrefKey.GUIDE_VOICE,true)) {
            tutorialStep++;
            session.getSettings().putInt(PrefKey.STAGE_TUTORIAL, tutorialStep);
            if (tutorialStep == 2)
                session.getSettings().putBoolean(PrefKey.GUIDE_VOICE, false);
        } else {
            // With the voice off, the cue flags are cleared. Clearing firstSelection also sends
            // returnToSelection straight to INITIALIZE without opening the actor slider.
            firstSelection = false;
            resumeGuidePending = false;
            nameGuidePending = false;
            soundPending = false;
        }
        // The SCENE cue plays on first entry only; suspend clears showGuide and exitStage sets it
        // again.
        if (showGuide && firstSelection) {
            playSound(SoundCue.SCENE);
        }
        // Re-applies the current state so its input receivers, removed in suspend, are registered
        // again. This also sets previousState equal to state.
        setState(state);
        ((TelephonyManager) session.game.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {
            // Reloads the pack-selection bitmap that suspend recycled.
            packageCache.image = ImageLoader.load(stageConfig.getAsset(StageAsset.SELECETD_PACKAGE1.getName()), assets);
        }catch (IOException e){
            Log.e(TAG, "Could not initiate package selection background in stageScreen", e);
        }
    }

    /**
     * The keyboard's done key acts like confirm: in NAME state exitStage tries to save under the
     * typed name.
     */
    @Override
    public void onDone() {
        exitStage(null);
    }

}
