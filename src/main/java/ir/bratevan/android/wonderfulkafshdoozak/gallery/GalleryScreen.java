/*
 * Shows the user's saved cartoons as a scrolling grid of three-item rows and turns taps into
 * opening, renaming, deleting, exporting or sharing them, plus moves to the stage, showcase,
 * rate-us and camera. Grid touches go through TouchListener, a small state machine (IDLE, TOUCH,
 * ENTERING, ACTIVE) that onTouchDown, onTouchUp and the 500 ms long-press check in onTick move
 * forward. setEditMode decides which input groups get events and which overlays are visible, and
 * initialize draws to match editMode. The static deleteAnimation and saveAnimation change storage
 * through the static gameContext, and reloadItems rebuilds the slider afterwards. onEnter loads
 * the shared card bitmaps and starts music; suspend recycles those bitmaps and stops sounds.
 */
package ir.bratevan.android.wonderfulkafshdoozak.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen;
import ir.bratevan.android.wonderfulkafshdoozak.screen.export.share.ShareSelectCartoonScreen;
import ir.bratevan.android.wonderfulkafshdoozak.player.PlayerScreen;
import ir.bratevan.android.wonderfulkafshdoozak.screens.rate.RateUsScreen;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.MoveMode;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseScreen;
import ir.bratevan.android.wonderfulkafshdoozak.stage.StageScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.NavAnimationPlayer;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationItem;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationStore;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonRow;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdAvailabilityChecker;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.RecommendationCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.ButtonSprite;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageButton;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.ui.slider.Slider;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.ResultCallback;
import ir.bratevan.frameroid.util.sound.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GalleryScreen extends AbstractScreen implements Callback<ImageSprite>, KeyboardListener {

    /**
     * Set on every onResume to the resolved avatar image file; whether that file exists decides if
     * the avatar button shows it.
     */
    public static File avatarFile;
    /**
     * Static and reassigned by every constructor; deleteAnimation and saveAnimation read it, so a
     * GalleryScreen must have been built before either is called.
     */
    private static AssetManager2 gameContext;
    /**
     * Static, so it lasts for the life of the process; showRateUs clears it on its first call, so
     * the stored rate-us counter moves at most once per process.
     */
    private static boolean rateUsFirstTime = true;
    private static final String logTag = GalleryScreen.class.getName();
    private final AppSession context;
    private final Slider<CartoonRow> slider;
    /**
     * Wall-clock time in milliseconds when a press on a card began; onTick measures the 500 ms
     * long press from it.
     */
    private long touchStartTime = -1;
    /**
     * Buffer the keyboard writes into; initialize draws it, and onDone reads it through
     * getInputText.
     */
    private StringBuffer inputText;
    private AssetCatalog textures;
    private TouchOffsetContainer<ImageSprite> touchGroup;
    private TouchOffsetContainer<Clickable> actionGroup;
    private KeyboardSet nameInput;
    /**
     * Bitmaps shared by every AnimationItem card; built here before loadItems so each item holds
     * the same reference, filled in onEnter and recycled in suspend.
     */
    private AnimationItem.CommonImages commonImages;
    /**
     * Card under the press that started the current gesture; the long-press highlight, rename,
     * delete and export all act on it.
     */
    private AnimationItem selectedItem;
    private Paint textPaint;
    private Paint deleteTextPaint;
    private Paint rightTextPaint;
    private Paint notificationPaint;
    private String deleteMessage;
    private EditMode editMode;
    /**
     * Counter kept in settings under GALLERY_TUTORIAL; once onEnter raises it to 2, the guide
     * voice setting is switched off.
     */
    private int galleryTutorialStep;
    private MediaPlayer guideVoicePlayer;
    private GalleryElementWrapper avatarIcon;
    private AssetPath avatarAsset;
    /**
     * Set when leaving for StageScreen through the create button so that stopSounds leaves
     * StageScreen.guidePlayer playing; suspend clears it again.
     */
    private boolean openingGuide;

    private enum EditMode {NORMAL, DELETE, RENAME};
    /**
     * True while the header triangle is sliding; onTick moves it each frame, and the showcase
     * button does nothing until it stops.
     */
    private boolean triangleMoving;

    private ImageSprite background;
    private ImageSprite homeIcon;
    private ImageSprite guideImage;
    private ImageSprite backButton;
    private ImageSprite createCartoonButton;
    private ImageSprite peditButton;
    private ImageButton avatarButton;
    private ImageSprite confirmRenameButton;
    private ImageSprite yesDeleteButton;
    private ImageSprite noDeleteButton;
    private ImageSprite showCaseButton;
    private ImageSprite exportButton;

    private ImageSprite galleryIconButton;
    private ImageSprite triangleButton;

    private DashedBox infoPopup;
    private DashedBox showCaseOverlay;
    private ToggleButton editWindow;
    private SlidingBanner notificationLabel;

    /**
     * IDLE means no press on a card; TOUCH means a press is being timed; ENTERING means a long
     * press selected a card and the finger is still down; ACTIVE means the card stays selected and
     * the next tap picks an action.
     */
    public enum TouchState {IDLE, TOUCH, ENTERING, ACTIVE}

    private TouchState touchState = TouchState.IDLE;

    private float touchStartX = -1;
    private float touchStartY = -1;
    /**
     * Stays -1 until the first press lands on a card; the grid's onTouchUp ignores releases while
     * it is -1.
     */
    private int touchPointer = -1;
    /**
     * Cleared once a cartoon is opened, so the guide voice branch in onEnter runs only on entries
     * before that.
     */
    private boolean firstEnter = true;

    private MoveMode showCaseMode;

    /**
     * Shows the loading indicator, then asks AdAvailabilityChecker; the callback hides the
     * indicator in both branches and opens ShareSelectCartoonScreen only on a positive result,
     * otherwise it shows the server error notice.
     */
    private void shareCartoonLink(){

        updateLoop.show();
        final AdAvailabilityChecker checker = new AdAvailabilityChecker();
        checker.checkAd(new RecommendationCallback() {
            @Override
            public void onRecommendationResult(boolean result, boolean hasFreeTicket, long visibleTime) {
                updateLoop.hide();

                if(result){
                    ShareSelectCartoonScreen shareScreen = new ShareSelectCartoonScreen(context);
                    context.registerScreen(shareScreen);
                    context.game.setScreen(shareScreen);
                    context.trackEvent(AnalyticsLabels.EventCategory.GALLERY, AnalyticsLabels.EventAction.SHARE_CARTOON_LINK, null, 0);

                }
                else {
                    showNotice(R.string.error_connection_server);
                }
            }
        });
    }
    /**
     * Starts the system image-capture activity with request code 1 and output aimed at temp.pngg
     * in the avatar folder; the output extra is null when external storage is not mounted.
     */
    private void openCamera()
    {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            File file1 = new File((new StringBuilder(String.valueOf( Environment.getExternalStorageDirectory()))).append("/bratevan/kafshdoozak2/avatar/").toString());
            if(!file1.exists())
                file1.mkdir();
            // The relative path is "/bratevan/kafshdoozak2/avatar/" plus "/" plus "temp.pngg"; the
            // storage layer turns it into the absolute path used for the output Uri.
            CacheFile cacheFile = new CacheFile((new StringBuilder(String.valueOf((new StringBuilder("/bratevan/kafshdoozak2/avatar/")).append("/").toString()))).append("temp.pngg").toString(), StorageType.EXT_FILE, false);
            String path = context.game.getStorage().getPath(cacheFile);
            File file2  = new File(path);
            intent.putExtra("output", "mounted".equals(Environment.getExternalStorageState()) ? Uri.fromFile(file2) : null);
            intent.putExtra("return-data",true);
            context.game.startActivityForResult(intent, 1);
            // Runs only after the activity starts; while context.active is false, onEnter skips
            // both the guide voice and the background music.
            context.active = false;
        }
        catch(ActivityNotFoundException activitynotfoundexception)
        {
            Log.d(logTag, "cannot take picture", activitynotfoundexception);
        }
    }

    public GalleryScreen(AppSession context, MoveMode showCaseMode) {
        super(context);
        // Assigned first so that initComponents and the static storage helpers can already use it.
        gameContext = context.game;
        this.showCaseMode = showCaseMode;
        this.context = context;
        this.textures = context.dbHelper;
        // The slider must exist before initComponents, which sets its listener and fills it
        // through loadItems.
        this.slider = new Slider<>(0, Dimens.scale(95f), Dimens.scale(1000f),
                Dimens.scale(505f), CartoonRow.WIDTH, CartoonRow.HEIGHT,
                gameContext, false, false, false);

        initComponents();
    }

    /**
     * Handles the overlay controls that receive input only in DELETE and RENAME modes, and acts
     * only on a release inside a control. Tapping the info box reopens the keyboard; tapping the
     * full-screen showCaseOverlay steps back out of renaming through cancelRename.
     */
    private void setupActionListener() {
        actionGroup.setListener(new Callback<Clickable>() {
            @Override
            public void onTouchDown(Clickable button, float x, float y, int pointerId) {

            }

            @Override
            public void onTouchUp(Clickable button, boolean inside, float x, float y) {
                if (inside) {
                    if (button == yesDeleteButton) {
                        deleteAnimation(selectedItem);
                        setEditMode(EditMode.NORMAL);
                        context.trackEvent(AnalyticsLabels.EventCategory.EXTERNAL_EDIT, AnalyticsLabels.EventAction.DELETE, "yes", 0);
                        // The slider still holds the deleted card's row until it is rebuilt from
                        // storage here.
                        reloadItems();
                    } else if (button == noDeleteButton) {
                        setEditMode(EditMode.NORMAL);
                        context.trackEvent(AnalyticsLabels.EventCategory.EXTERNAL_EDIT, AnalyticsLabels.EventAction.DELETE, "no", 0);

                    } else if (button == confirmRenameButton) {
                        onDone();
                    } else if (button == infoPopup) {
                        setRenameEnabled(true);
                    } else if (button == showCaseOverlay) {
                        cancelRename();
                    }
                }
            }
        });
    }

    /**
     * The guide image and the create button appear only when the slider has zero rows.
     */
    private void updateEmptyState() {
        boolean empty = slider.getRowCount() == 0;
        guideImage.setVisible(empty);
        createCartoonButton.setVisible(empty);
    }

    private String getInputText() {
        // Trimmed, so "  cat " gives "cat" and an all-space entry gives an empty string, which
        // onDone treats as cancel.
        return inputText.toString().trim();
    }

    private AssetPath getElementAsset(GalleryElement elem) {
        String assetName = elem.getName();
        return context.dbHelper.getAsset(assetName);
    }

    /**
     * Looks up the asset by the element's name, wraps it in a ButtonSprite when buttonSprite is
     * true, sets whether it is clickable and adds it to the screen's images list.
     */
    private ImageSprite createButton(GalleryElement asset, boolean clickable, boolean buttonSprite) {
        AssetPath res = context.dbHelper.getAsset(asset.getName());
        ImageSprite button;

        if (!buttonSprite) {
            button = new ImageSprite(res);
        } else {
            button = new ButtonSprite(res);
        }

        button.setClickable(clickable);
        images.add(button);

        return button;
    }

    /**
     * Each mode adds the input groups it needs and removes the others, so touches reach only the
     * layer on show; for example, DELETE removes the slider and touchGroup, so the grid cannot
     * scroll or open a cartoon behind the prompt.
     */
    private void setEditMode(EditMode editMode) {
        Input input = gameContext.getInput();

        switch (editMode) {
            case DELETE:
                input.add(actionGroup);
                input.remove(nameInput);
                input.remove(touchGroup);
                input.remove(slider);

                editWindow.setVisible(false);
                yesDeleteButton.setVisible(true);
                noDeleteButton.setVisible(true);

                break;

            case RENAME:
                input.add(nameInput);
                input.add(actionGroup);
                input.remove(touchGroup);
                input.remove(slider);

                nameInput.setVisible(true);
                editWindow.setVisible(true);
                editWindow.setToggled(true);
                confirmRenameButton.setVisible(false);

                yesDeleteButton.setVisible(false);
                noDeleteButton.setVisible(false);

                // Each RENAME starts with a new empty buffer, so initialize shows the cartoon's
                // current name faded as a placeholder until the user types.
                inputText = new StringBuffer();
                nameInput.setBuffer(inputText);

                break;

            case NORMAL:
                input.add(touchGroup);
                input.add(slider);
                input.remove(actionGroup);
                input.remove(nameInput);

                noDeleteButton.setVisible(false);
                yesDeleteButton.setVisible(false);
                editWindow.setVisible(false);
                confirmRenameButton.setVisible(false);

                break;
        }

        // Assigned last, so initialize() and onBackPressed() see the new mode only after the listeners
        // and visibility match it.
        this.editMode = editMode;
    }

    /**
     * Deletes all the resources of this animation
     *
     * @param item A reference to the selected animation
     */
    public static void deleteAnimation(AnimationItem item) {
        // remove all frames
        int i = 0;
        // Deletes sound files at index 0, 1, 2 and so on until a delete returns false, so only
        // indices that run on without a gap from 0 are removed.
        while (true) {
            AssetPath path = item.getAnimation().getSoundPath(i++);

            if (gameContext.getStorage().delete(path)) {
                continue;
            } else {
                break;
            }
        }

        // remove animation and image files
        gameContext.getStorage().delete(item.getAnimation().getAnimationPath());
        // The animation and image files are deleted after the sound loop whatever that loop
        // removed.
        gameContext.getStorage().delete(item.getAnimation().getImagePath());
    }

    /**
     * Moves all the animation related assets to another place and renames them properly with  new name
     *
     * @param item A reference to the selected animation
     *
     * @param newName   The new animation name
     */
    public static void saveAnimation(AnimationItem item, String newName) {
        // The old paths are read before any file is stored under a new name.
        AssetPath oldAccFile = item.getAnimation().getAnimationPath();
        AssetPath oldImageFile = item.getAnimation().getImagePath();

        // For newName "cat" this gives "/animations/cat.kaf" and "/animations/cat.jpgg".
        String newAccName = "/animations/" + newName + ".kaf";
        String newImageName = "/animations/" + newName + ".jpgg";

        // The new entries keep the storage type and local flag of the files they replace.
        CacheFile accFile = new CacheFile(newAccName, oldAccFile.getStorageType(), oldAccFile.isLocal());
        CacheFile imageFile = new CacheFile(newImageName, oldImageFile.getStorageType(), oldImageFile.isLocal());

        gameContext.getStorage().put(item.getAnimation().getAnimationPath(), accFile);
        gameContext.getStorage().put(item.getAnimation().getImagePath(), imageFile);

        // Sound files follow the pattern "/animations/cat__0.amrr", "cat__1.amrr" and so on; the
        // loop stops at the first index whose put returns false.
        for (int i = 0; ; i++) {
            String newFrameName = "/animations/" + newName + "__" + i + ".amrr";
            AssetPath oldFrame = item.getAnimation().getSoundPath(i);
            CacheFile frameFile = new CacheFile(newFrameName, oldFrame.getStorageType(), oldFrame.isLocal());

            if (gameContext.getStorage().put(oldFrame, frameFile)) {
                continue;
            } else {
                break;
            }
        }

        // The item's Account is replaced with one built from newName once the files are stored.
        item.setAccount(new Account(newName));
    }

    /**
     * When the animation uses external sprites or backgrounds, CacheManager fetches any that are
     * missing behind the loading indicator, and the editor opens only on SUCCESS; otherwise an
     * error notice shows for 4000 ms. Without external assets PlayerScreen opens at once. An
     * exception hides the indicator if it is showing and shows the same notice.
     */
    private void openCartoonEditor(final NavAnimationPlayer player, final AnimationItem item) {
        try {
            if (player.getAnimation().getExternalSprites().size() > 0 || player.getAnimation().getExternalBackgrounds().size() > 0) {
                updateLoop.show();

                CacheManager.downloadMissing(player.getAnimation().getExternalSprites(), player.getAnimation().getExternalBackgrounds(), null, new ResultCallback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult result) {
                        updateLoop.hide();

                        if (result.getStatus() != ResultStatus.SUCCESS) {
                            showNotifyError(context.game.getString(R.string.download_cartoon_resources), 4000l);
                        } else {
                            PlayerScreen editor = new PlayerScreen(context, player, item, GalleryScreen.this);
                            context.registerScreen(editor);
                            context.game.setScreen(editor);

                        }

                    }
                });
            } else {
                PlayerScreen editor = new PlayerScreen(context, player, item, GalleryScreen.this);
                context.registerScreen(editor);
                context.game.setScreen(editor);
            }

        } catch (Exception e) {
            if (updateLoop.isShowing()) {
                updateLoop.hide();
            }

            showNotifyError(context.game.getString(R.string.download_cartoon_resources), 4000l);
        }
    }

    /**
     * Passing true reopens the keyboard only if it is hidden. Passing false hides the keyboard,
     * untoggles the edit window and shows the confirm button, so the typed name waits for
     * confirmation or a cancel tap.
     */
    private void setRenameEnabled(boolean enabled) {
        if (enabled) {
            if (!nameInput.isVisible()) {
                nameInput.setVisible(true);
                editWindow.setToggled(true);
                confirmRenameButton.setVisible(false);
            }
        } else {
            nameInput.setVisible(false);
            editWindow.setToggled(false);
            confirmRenameButton.setVisible(true);
        }
    }

    private void openCartoon(AnimationItem item) {
        context.trackEvent(AnalyticsLabels.EventCategory.GALLERY, AnalyticsLabels.EventAction.OPEN_CARTOON, null, 0);

        NavAnimationPlayer player = new NavAnimationPlayer(context, item.getAnimation());
        openCartoonEditor(player, item);
        // Clearing it means that coming back to the gallery does not replay the guide voice.
        firstEnter = false;
    }

    /**
     * The rename acts on selectedItem, which onDone passes to saveAnimation when the name is
     * confirmed.
     */
    private void startRename(AnimationItem item) {
        nameInput.setBuffer(inputText);
        setEditMode(EditMode.RENAME);
    }

    /**
     * Order matters: commonImages must exist before loadItems builds the cards, initPaints must
     * run before the banner takes notificationPaint, and both touch groups must exist before the
     * closing setEditMode(NORMAL) registers them with input.
     */
    private void initComponents() {
        // This local is the catalog's default avatar; the field of the same name is set in
        // onResume.
        AssetPath avatarAsset = context.dbHelper.getAsset(GalleryElement.PROPIC.getName());

        // The wrapper lets onResume swap its delegate to the camera photo without rebuilding the
        // button.
        avatarIcon = new GalleryElementWrapper(avatarAsset);
        avatarButton = new ImageButton(avatarIcon, Dimens.scale(125f), Dimens.scale(125f));

        slider.setBackgroundColor(0xffececec);
        slider.setListener(new TouchListener());

        commonImages = new AnimationItem.CommonImages();

        initPaints();

        String defaultText = context.game.getApplicationContext().getString(R.string.invalid_animation_name);
        // The banner starts with the invalid-name text; onDone sets the right message before
        // showing it.
        notificationLabel = new SlidingBanner(textures.getAsset(GalleryElement.NOTIF_BOX.getName()), defaultText, notificationPaint);
        images.add(notificationLabel);

        loadItems();

        deleteMessage = context.game.getApplication().getString(R.string.delete_cartoon);
        deleteTextPaint = context.paints.getPaint();
        // The shared paint is copied so the colour and size set here do not change
        // other users of that paint. initPaints does the same for each of its paints.
        deleteTextPaint = new Paint(deleteTextPaint);
        deleteTextPaint.setColor(0xffffffff);
        deleteTextPaint.setTextSize(Dimens.scale(45f));

        textures = context.dbHelper;

        touchGroup = new TouchOffsetContainer<>();
        actionGroup = new TouchOffsetContainer<>();

        background = createButton(GalleryElement.BACKGROUND, false, false);
        homeIcon = createButton(GalleryElement.HEADER, false, false);
        guideImage = createButton(GalleryElement.GUID, false, false);

        backButton = createButton(GalleryElement.BACK, true, true);
        exportButton = createButton(GalleryElement.SC_EXPORT, true, true);
        createCartoonButton = createButton(GalleryElement.CREATE_CARTOON, true, true);
        peditButton = createButton(GalleryElement.PEDIT, true, true);
        confirmRenameButton = createButton(GalleryElement.CONFIRM_RENAME, true, true);

        yesDeleteButton = createButton(GalleryElement.YES_DELETE, true, true);
        noDeleteButton = createButton(GalleryElement.NO_DELETE, true, true);
        showCaseButton = createButton(GalleryElement.SHOW_CASE_ICON, true, true);
        galleryIconButton = createButton(GalleryElement.GALLERY_ICON, false, false);
        triangleButton = createButton(GalleryElement.TRIANGLE, false, false);

        editWindow = new ToggleButton(textures.getAsset(GalleryElement.EDIT_WINDOW.getName()),
                Dimens.scale(308), Dimens.scale(178),
                Dimens.scale(383), Dimens.scale(2));
        images.add(editWindow);

        inputText = new StringBuffer();
        nameInput = new KeyboardSet(context);
        nameInput.setLayout(LayoutChangeKey.Layout.ENGLISH_SML);
        nameInput.setBuffer(inputText);
        // Caps the typed cartoon name at 26 characters.
        nameInput.setMaxLength(26);

        guideImage.setPosition(Dimens.scale(115f), Dimens.scale(164f));
        backButton.setPosition(Dimens.scale(12f), Dimens.scale(508f));
        exportButton.setPosition(Dimens.scale(900f),Dimens.scale(495f));
        createCartoonButton.setPosition(Dimens.scale(690f), Dimens.scale(400f));

        peditButton.setPosition(Dimens.scale(949f), Dimens.scale(10f));
        avatarButton.setPosition(Dimens.scale(819f), Dimens.scale(10f));
        showCaseButton.setPosition(Dimens.scale(287f), Dimens.scale(5f));
        galleryIconButton.setPosition(Dimens.scale(605f), Dimens.scale(5f));

        // With MOVE_TRIANGLE the triangle starts at scaled x 318, close to the showcase icon at
        // 287, and onTick slides it to 632, close to the gallery icon at 605; otherwise it starts
        // at 632 and stays there.
        if (showCaseMode == MoveMode.MOVE_TRIANGLE) {
            triangleMoving = true;
            triangleButton.setPosition(Dimens.scale(318f), Dimens.scale(96f));
        }
        else {
            triangleButton.setPosition(Dimens.scale(632f), Dimens.scale(96f));
        }

        confirmRenameButton.setPosition(Dimens.scale(435f), Dimens.scale(261f));
        editWindow.setPosition(Dimens.scale(170f), 0f);
        noDeleteButton.setPosition(Dimens.scale(299f), Dimens.scale(300f));
        yesDeleteButton.setPosition(Dimens.scale(545f), Dimens.scale(300f));

        // These overlays stay hidden until setEditMode or setRenameEnabled shows them.
        confirmRenameButton.setVisible(false);
        editWindow.setVisible(false);
        yesDeleteButton.setVisible(false);
        noDeleteButton.setVisible(false);
        peditButton.setVisible(false);

        // In RENAME mode, a tap on this box reopens the keyboard.
        infoPopup = new DashedBox.Builder().setSize(49f, 120f).setPosition(559f, 86f).setVisible(true).build();
        // Covers the full scaled 1000 by 600 area; a tap on it while renaming is handled by
        // cancelRename.
        showCaseOverlay = new DashedBox(Dimens.scale(0f), Dimens.scale(0f), Dimens.scale(1000f), Dimens.scale(600f), false);

        touchGroup.add(backButton);
        touchGroup.add(exportButton);
        touchGroup.add(createCartoonButton);
        touchGroup.add(peditButton);
        touchGroup.add(showCaseButton);
        touchGroup.add(galleryIconButton);
        touchGroup.add(triangleButton);
        touchGroup.add(avatarButton);

        images.add(avatarButton);


        actionGroup.add(infoPopup);
        actionGroup.add(notificationLabel);
        actionGroup.add(editWindow);
        actionGroup.add(confirmRenameButton);
        actionGroup.add(yesDeleteButton);
        actionGroup.add(noDeleteButton);
        actionGroup.add(showCaseOverlay);

        setupActionListener();

        // The screen handles the header buttons in its own onTouchUp, and the keyboard calls back
        // onDone and onLayoutChange.
        touchGroup.setListener(this);
        nameInput.setListener(this);

        images.add(background);
        images.add(homeIcon);
        images.add(guideImage);
        images.add(slider);

        listeners.add(touchGroup);
        listeners.add(slider);

        // Registers touchGroup and the slider with input and hides every overlay, giving the
        // starting state.
        setEditMode(EditMode.NORMAL);

        context.trackScreen(AnalyticsLabels.ScreenName.GALLERY);
    }

    /**
     * textPaint draws the typed name while renaming and its typeface follows the keyboard layout;
     * notificationPaint draws the banner text; rightTextPaint is right-aligned white text.
     */
    private void initPaints() {
        textPaint = context.paints.getPaint();
        textPaint = new Paint(textPaint);
        textPaint.setTextSize(Dimens.scale(35f));

        notificationPaint = context.paints.getPaint();
        notificationPaint = new Paint(notificationPaint);
        notificationPaint.setTextSize(Dimens.scale(30f));
        notificationPaint.setColor(0xffbf1e2e);

        rightTextPaint = context.paints.getPaint();
        rightTextPaint = new Paint(rightTextPaint);
        rightTextPaint.setTextSize(Dimens.scale(30f));
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        rightTextPaint.setColor(0xffffffff);
    }

    /**
     * Splits the stored accounts into rows of three: with 7 accounts, rowCount is 2, so items 0-2
     * and 3-5 form full rows, and rem is 1, so a last row holds only item 6. With no accounts no
     * rows are added and updateEmptyState shows the guide.
     */
    private void loadItems() {
        AnimationStore store = new AnimationStore(gameContext.getStorage());
        List<Account> items = store.getAll();
        int rowCount = items.size() / 3;

        for (int i = 0; i < rowCount; i++) {
            AnimationItem[] rowItems = new AnimationItem[3];

            for (int j = 0; j < 3; j++) {
                rowItems[j] = new AnimationItem(items.get(i * 3 + j), commonImages);
            }

            CartoonRow r = new CartoonRow(rowItems);
            slider.addItem(r);
        }

        int rem = items.size() % 3;
        if (rem != 0) {
            AnimationItem[] rowItems = new AnimationItem[rem];

            for (int j = 0; j < rem; j++) {
                rowItems[j] = new AnimationItem(items.get(rowCount * 3 + j), commonImages);
            }

            CartoonRow r = new CartoonRow(rowItems);
            slider.addItem(r);
        }
    }

    /**
     * Adds ShowcaseScreen.SCROLL_STEP to x on each tick until x reaches scaled 632, then snaps to
     * exactly 632 and clears triangleMoving, which lets the showcase button work again.
     */
    private void moveTriangle(){
        if (triangleButton.getX() < Dimens.scale(632f)) {
            triangleButton.setX(triangleButton.getX() + ShowcaseScreen.SCROLL_STEP);
        }
        else {
            triangleButton.setX(Dimens.scale(632f));
            triangleMoving = false;
        }
    }


    /**
     * The caller has already shown the loading indicator and the callback hides it. On a positive
     * result ExportScreen opens with selectedItem's animation, the returned visible time and the
     * free-ticket flag; otherwise the server error shows for 4000 ms.
     */
    private void exportCartoon() {
        final AdAvailabilityChecker checker = new AdAvailabilityChecker();
        checker.checkAd(new RecommendationCallback() {
            @Override
            public void onRecommendationResult(boolean result, boolean hasFreeTicket, long visibleTime) {
                updateLoop.hide();

                if(result){
                    ExportScreen dialog = new ExportScreen(context, selectedItem.getAnimation(), visibleTime, hasFreeTicket);
                    context.registerScreen(dialog);
                    context.game.setScreen(dialog);
                }
                else {
                    showNotifyError(context.game.getString(R.string.error_connection_server), 4000l);
                }
            }

        });
    }

    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        updateLoop.update();

        // Takes the same lock as drawing and reloadItems, so a rebuild of the rows never overlaps
        // a move.
        synchronized (slider) {
            slider.onTouchMove(gameContext.getInput());
        }

        // a long press that barely moves selects the item for editing
        if (touchState == TouchState.TOUCH) {
            float newX = gameContext.getInput().getX(touchPointer);
            float newY = gameContext.getInput().getY(touchPointer);

            // Sum of x and y movement; moving 12 px across and 5 px down gives 17, under 20, so
            // the press still counts as a hold. Nothing changes before 500 ms; after that a small
            // move selects the card and a larger one drops back to IDLE, so a drag never selects.
            float dist = Math.abs(newX - touchStartX) + Math.abs(newY - touchStartY);

            if (System.currentTimeMillis() - touchStartTime > 500) {
                if (dist < 20) {
                    touchState = TouchState.ENTERING;
                    selectedItem.setSelected(true);
                    context.trackEvent(AnalyticsLabels.EventCategory.GALLERY, AnalyticsLabels.EventAction.EXTERNAL_EDIT_CARTOON, null, 0);
                }
                else {
                    touchState = TouchState.IDLE;
                }
            }
        }

        if (triangleMoving) {
            moveTriangle();
        }
    }

    /**
     * Works in two steps: with the keyboard showing, the first call hides it and leaves the
     * confirm state; the next call leaves RENAME. Outside RENAME it does nothing.
     */
    private void cancelRename() {
        if (editMode == EditMode.RENAME) {
            if (nameInput.isVisible()) {
                setRenameEnabled(false);
            }
            else {
                setEditMode(EditMode.NORMAL);
                context.trackEvent(AnalyticsLabels.EventCategory.EXTERNAL_EDIT, AnalyticsLabels.EventAction.RENAME, "no", 0);

            }
        }
    }

    /**
     * An empty gallery draws the background and guide; otherwise the slider draws under the slider
     * lock. The header bar over the top 96 scaled units comes next, then the header buttons, then
     * the overlay for the current mode, and the loading indicator last so it lies on top.
     */
    @Override
    protected void initialize(Canvas2 canvas) {
        if (slider.getRowCount() == 0) {
            background.drawContent(canvas);
            guideImage.drawContent(canvas);
        } else {
            synchronized (slider) {
                slider.drawContent(canvas);
            }
        }

        canvas.fillRect(0, 0, Dimens.scale(1000f), Dimens.scale(96f), 0xffbf1e2e);

        touchGroup.drawContent(gameContext.getCanvas());

        switch (editMode) {
            case NORMAL:
                break;

            case DELETE:
                canvas.drawColor(150, 0, 0, 0);
                canvas.drawText(deleteMessage,
                        Dimens.scale(490f),
                        Dimens.scale(220f),
                        deleteTextPaint);

                actionGroup.drawContent(canvas);
                break;

            case RENAME:
                canvas.drawColor(150, 0, 0, 0);

                actionGroup.drawContent(canvas);
                nameInput.drawContent(canvas);

                float textX =
                        Dimens.scale(500f);
                float textY =
                        Dimens.scale(170f);

                // An empty buffer shows the cartoon's current name at alpha 50 as a placeholder;
                // typed text draws at full alpha.
                if (!inputText.toString().equals("")) {
                    textPaint.setAlpha(255);
                    canvas.drawText(inputText.toString(), textX, textY, textPaint);
                } else {
                    textPaint.setAlpha(50);
                    canvas.drawText(selectedItem.getAnimation().getName(), textX, textY, textPaint);
                }

                notificationLabel.drawContent(canvas);

                break;
        }
        updateLoop.draw(canvas);
    }

    @Override
    public void onLayoutChange(LayoutChangeKey.Layout newLayout) {
        // Persian layouts switch the name paint to the KOODAK font and every other layout switches
        // it to ARIAL, so typed text matches the keyboard's script.
        if (newLayout == LayoutChangeKey.Layout.PERSIAN || newLayout == LayoutChangeKey.Layout.PERSIAN_SYM) {
            textPaint.setTypeface(Typeface.createFromAsset(context.game.getAssets(), FontType.KOODAK.getFont()));


        } else {
            textPaint.setTypeface(Typeface.createFromAsset(context.game.getAssets(), FontType.ARIAL.getFont()));
        }

    }

    @Override
    public void onTouchDown(ImageSprite button, float x, float y, int pointerId) {

    }

    /**
     * Acts only on a release inside the button.
     */
    @Override
    public void onTouchUp(ImageSprite clickable, boolean inside, float x, float y) {
        if (inside) {
            if (clickable == backButton) {

                showRateUs();

            } else if (clickable == createCartoonButton) {
                // Keeps stopSounds, run from suspend, from stopping StageScreen's guide voice on
                // this exit.
                openingGuide = true;
                StageScreen editor = new StageScreen(context);
                context.registerScreen(editor);
                gameContext.setScreen(editor);
            } else if (clickable == peditButton) {

            } else if (clickable == avatarButton) {
                openCamera();
            }
            else if (clickable == exportButton) {
                shareCartoonLink();
            }
            else if (clickable == showCaseButton) {
            // Ignored while the triangle is sliding. Reuses the registered showcase screen or
            // creates one with MOVE_TRIANGLE and stores it under SHOW_CASE, then tells it to slide
            // its triangle.
            if(!triangleMoving){
                ShowcaseScreen scene = (ShowcaseScreen) context.screens.get(ScreenId.SHOW_CASE);
                // create showcase scene if necessary
                if (scene == null) {
                    scene = new ShowcaseScreen(context, MoveMode.MOVE_TRIANGLE);
                    context.screens.put(ScreenId.SHOW_CASE, scene);
                }
                scene.setTriangleMoving(true);
                context.game.setScreen(scene);
            }
            }
        }
    }

    @Override
    protected void suspend() {
        // Recycles the four shared card bitmaps loaded in onEnter; cards must not draw them again
        // until onEnter reloads them.
        commonImages.bitmap.recycle();
        commonImages.editCartoon.recycle();
        commonImages.deleteCartoon.recycle();
        commonImages.exportIcon.recycle();
        stopSounds();
        // Cleared after stopSounds so the flag only affects the exit it was set for.
        openingGuide = false;
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.GALLERY;
    }

    @Override
    public void onBackPressed() {
        // Back in DELETE counts as answering no and logs the same event as the no button; in
        // RENAME it steps back through cancelRename; in NORMAL it leaves through showRateUs.
        if (editMode == EditMode.DELETE) {
            setEditMode(EditMode.NORMAL);
            context.trackEvent(AnalyticsLabels.EventCategory.EXTERNAL_EDIT, AnalyticsLabels.EventAction.DELETE, "no", 0);
        } else if (editMode == EditMode.RENAME) {
            cancelRename();
        } else {
            showRateUs();
        }
    }


    @Override
    public void onResume() {
        // The relative path is "/bratevan/kafshdoozak2/avatar/" plus "/" plus "avatar.pngg"; when
        // that file exists, the avatar button shows it, otherwise the delegate keeps its previous
        // asset.
        avatarAsset = new CacheFile((new StringBuilder(String.valueOf((new StringBuilder("/bratevan/kafshdoozak2/avatar/")).append("/").toString()))).append("avatar.pngg").toString(), StorageType.EXT_FILE, false);
        String path = context.game.getStorage().getPath(avatarAsset);
        avatarFile  = new File(path);
        if(avatarFile.exists())
            avatarIcon.delegate = avatarAsset;
        super.onResume();
    }

    @Override
    protected void onEnter() {
        try {

            // Tutorial and music errors are caught and logged on their own, so they never stop the
            // bitmap loading below.
            galleryTutorialStep = context.getSettings().getInt(PrefKey.GALLERY_TUTORIAL, 0);

            if (galleryTutorialStep == 0) {
                context.getSettings().putInt(PrefKey.GALLERY_TUTORIAL, 0);
            }

            boolean enableGV = context.getSettings().getBoolean(PrefKey.GUIDE_VOICE, true);
            boolean enableBM = context.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true);

            // Guide voice logic runs only while no cartoon has been opened and context.active
            // holds. While StageScreen's guide is playing no voice starts but the step still
            // counts; with enableGV false and no guide playing, the step stays. Example: first
            // entry stores 1, second stores 2 and turns GUIDE_VOICE off, so later entries read
            // enableGV as false.
            if (firstEnter && context.active) {
                if (StageScreen.guidePlayer == null) {
                    if (enableGV) {
                        guideVoicePlayer = MediaPlayer.create(context.game.getApplicationContext(), R.raw.guide_gallery);
                        guideVoicePlayer.start();

                        galleryTutorialStep++;
                        context.getSettings().putInt(PrefKey.GALLERY_TUTORIAL, galleryTutorialStep);
                    }
                } else {
                    galleryTutorialStep++;
                    context.getSettings().putInt(PrefKey.GALLERY_TUTORIAL, galleryTutorialStep);
                }


                if (galleryTutorialStep == 2) {
                    context.getSettings().putBoolean(PrefKey.GUIDE_VOICE, false);
                }
            }

            // Background music lives on context.player, shared across screens: it is created
            // looping once, and later entries restart it only if it is not playing.
            if (context.active && enableBM) {
                if (context.player == null) {
                    context.player = MediaPlayer.create(context.game.getApplicationContext(), R.raw.back_music);
                    context.player.setLooping(true);
                    context.player.start();
                } else {
                    if (!context.player.isPlaying()) {
                        context.player.start();
                    }
                }
            }

        } catch (Exception e) {
            Log.e(logTag, "Problem in playing sound", e);
        }

        // If one load throws IOException, the assignments after it are skipped and the failure is
        // logged.
        try {
            commonImages.bitmap = ImageLoader.load(getElementAsset(GalleryElement.CARTOON_FRAME), gameContext);
            commonImages.deleteCartoon = ImageLoader.load(getElementAsset(GalleryElement.DELETE_CARTOON), gameContext);
            commonImages.editCartoon = ImageLoader.load(getElementAsset(GalleryElement.EDIT_CARTOON), gameContext);
            commonImages.exportIcon = ImageLoader.load(getElementAsset(GalleryElement.EXPORT), gameContext);

        } catch (IOException e) {
            Log.e(logTag, "Could not init common image wrapper bitmaps", e);
        }

        // Rebuilds the grid on every entry, so cartoons saved or deleted elsewhere show up.
        reloadItems();
    }

    /**
     * Runs from the keyboard's done action and from the confirm button. An empty trimmed name
     * cancels. A name that is taken shows the duplicate message, even when it is also invalid; a
     * free but invalid name shows the invalid message. In both cases the mode stays RENAME so the
     * user can edit.
     */
    @Override
    public void onDone() {
        AnimationStore store = new AnimationStore(gameContext.getStorage());

        if (getInputText().equals("")) {
            setEditMode(EditMode.NORMAL);
        } else {
            boolean exists = store.isNameTaken(getInputText());

            if (AnimationStore.isValidName(getInputText()) && !exists) {
                saveAnimation(selectedItem, getInputText());
                setEditMode(EditMode.NORMAL);
                context.trackEvent(AnalyticsLabels.EventCategory.EXTERNAL_EDIT, AnalyticsLabels.EventAction.RENAME, "yes", 0);
            } else {
                if (exists) {
                    notificationLabel.setMessage(context.game.getString(R.string.duplicate_animation_name));
                } else {
                    notificationLabel.setMessage(context.game.getString(R.string.invalid_animation_name));
                }
                notificationLabel.setVisible(true);
            }
        }

    }

    /**
     * Under the slider lock it clears and resets the rows, reloads from storage, redoes the layout
     * and updates the empty state; an exception is logged and the slider keeps whatever rows were
     * added before it.
     */
    public void reloadItems() {
        try {
            synchronized (slider) {
                slider.clear();
                slider.reset();
                loadItems();
                slider.onLayoutChange(gameContext);
                updateEmptyState();
            }

        } catch (Exception e) {
            Log.e(logTag, "Could not initiate slider after item deletion", e);
        }
    }


    /**
     * Receives press and release events for grid rows and drives touchState together with the
     * long-press check in onTick.
     */
    private class TouchListener implements Callback<CartoonRow> {
        @Override
        public void onTouchDown(CartoonRow button, float x, float y, int pointerId) {
            // A new gesture starts only from IDLE; getItemAt returns null for a spot with no card,
            // and then the state stays IDLE.
            if (touchState == TouchState.IDLE) {
                selectedItem = button.getItemAt(x, y);

                if (selectedItem != null) {
                    touchStartTime = System.currentTimeMillis();
                    touchState = TouchState.TOUCH;
                    touchStartX = x;
                    touchStartY = y;
                    touchPointer = pointerId;
                }
            }

            // In ACTIVE a new press only records where the action tap starts; selectedItem is
            // kept.
            if (touchState == TouchState.ACTIVE) {
                touchStartX = x;
                touchStartY = y;
                touchPointer = pointerId;
            }
        }

        @Override
        public void onTouchUp(CartoonRow button, boolean inside, float x, float y) {
            if (touchPointer != -1) {
                AnimationItem item = button.getItemAt(x, y);

                float newX = gameContext.getInput().getX(touchPointer);
                float newY = gameContext.getInput().getY(touchPointer);

                float dist = Math.abs(newX - touchStartX) + Math.abs(newY - touchStartY);

                // A short tap, never promoted by onTick, opens the card only if it is released on
                // the same card it started on.
                if (touchState == TouchState.TOUCH || touchState == TouchState.IDLE) {
                    touchState = TouchState.IDLE;
                    if (item != null && item == selectedItem) {
                        SoundPlayer.getInstance().play(SoundPlayer.SoundEffect.CLICK_DEFAULT);
                        openCartoon(item);
                    }
                } else if (touchState == TouchState.ENTERING) {
                    touchState = TouchState.ACTIVE;
                } else if (touchState == TouchState.ACTIVE) {
                    // The action tap must move less than 20 px to count; either way the selection
                    // ends afterwards, so any release in ACTIVE returns to IDLE.
                    if (dist < 20) {
                        AnimationItem.Action action = selectedItem.getTouchedAction(x, y);

                        switch (action) {
                            case EDIT:
                                SoundPlayer.getInstance().play(SoundPlayer.SoundEffect.CLICK_DEFAULT);
                                startRename(selectedItem);
                                break;

                            case DELETE:
                                SoundPlayer.getInstance().play(SoundPlayer.SoundEffect.CLICK_DEFAULT);
                                setEditMode(EditMode.DELETE);
                                break;

                            case EXPORT:
                                SoundPlayer.getInstance().play(SoundPlayer.SoundEffect.CLICK_DEFAULT);
                                // The indicator is shown here and hidden in exportCartoon's
                                // callback.
                                updateLoop.show();
                                exportCartoon();
                                break;

                            default:
                                break;
                        }
                    }

                    touchState = TouchState.IDLE;
                    selectedItem.setSelected(false);
                }
            }
        }
    }

    /**
     * Stops and releases each player and sets its reference to null, so later code sees null and
     * creates a new one; StageScreen's guide player is left alone while openingGuide is set.
     * Errors are logged.
     */
    private void stopSounds() {

        try {
            if (StageScreen.effectPlayer != null) {
                StageScreen.effectPlayer.stop();
                StageScreen.effectPlayer.release();
                StageScreen.effectPlayer = null;
            }

            if (guideVoicePlayer != null) {
                guideVoicePlayer.stop();
                guideVoicePlayer.release();
                guideVoicePlayer = null;
            }

            if (!openingGuide && StageScreen.guidePlayer != null) {
                StageScreen.guidePlayer.stop();
                StageScreen.guidePlayer.release();
                StageScreen.guidePlayer = null;
            }

        } catch (Exception e) {
            Log.e(logTag, "Problem in playing sound", e);
        }
    }

    /**
     * The stored counter defaults to 1. On the first call in a process, the rate-us screen shows
     * when the counter is 2 or a multiple of 3 up to 12; otherwise the screen under LANPG opens,
     * and the counter goes up by one either way. Example: a stored 5 goes to LANPG and stores 6,
     * and the next process shows rate-us. Later calls go straight to LANPG.
     */
    private void showRateUs() {
        // rate us counter save
        int rateUsCounter = context.getSettings().getInt(PrefKey.RATE_US_COUNTER, 1);
        int newCounter;
        if (rateUsFirstTime) {
            if ((rateUsCounter <=12  &&  (rateUsCounter % 3 == 0)) || rateUsCounter == 2 ) {
                RateUsScreen rateDialog = new RateUsScreen(context);
                context.registerScreen(rateDialog);
                context.game.setScreen(rateDialog);
                newCounter = rateUsCounter + 1;
            }
            else {
                Dialog nextScreen = context.screens.get(ScreenId.LANPG);
                context.game.setScreen(nextScreen);
                newCounter = rateUsCounter + 1;
            }
            rateUsFirstTime = false;
            context.getSettings().putInt(PrefKey.RATE_US_COUNTER, newCounter);
        }
        else {
            Dialog nextScreen = context.screens.get(ScreenId.LANPG);
            context.game.setScreen(nextScreen);
        }
    }
}
