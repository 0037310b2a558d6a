/*
 * Builds a screen that shows the stored cartoons as rows of three in a scrolling slider, with
 * shared buttons and labels registered under ButtonId keys. Touches on buttons and rows pass
 * through two inner listeners to abstract hooks that subclasses fill in. A ControllerStack
 * switches between a header panel and a confirm panel, and both read the same element map. On each
 * switch, onChanged frees the old preview and loads one for the confirm panel. onEnter loads the
 * frame bitmaps that every cartoon item shares, and suspend recycles them.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.ui.button;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationItem;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationStore;
import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.CartoonRow;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerStack;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TextLabel;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.ui.slider.Slider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CartoonSelectScreen extends AbstractScreen implements
        ControllerListener {
    private static final String TAG = CartoonSelectScreen.class.getName();
    /**
     * Starts on headerPanel, and its listener is this screen, so switches made after init reach
     * onChanged.
     */
    protected ControllerStack transitionManager;
    protected ViewController headerPanel;
    protected ConfirmPanel confirmPanel;

    protected ImageSprite backButton;
    protected ImageSprite yesButton;
    protected ImageSprite noButton;
    protected ImageSprite headerImage;
    protected TextLabel confirmText;
    protected TextLabel headerText;
    protected DashedBox cancelButton;

    protected AnimationItem.CommonImages cartoonFrame;
    protected AnimationItem.CommonImages previewFrame;
    /**
     * Assigned outside this class; onChanged loads it when the confirm panel becomes active and
     * releases it on the next switch.
     */
    protected AnimationItem preview;

    protected Slider<CartoonRow> cartoonList;
    /**
     * Keyed store of every control and label; the same map object is handed to both panels, so the
     * elements stored here are the ones the panels place, show and draw.
     */
    protected Map<ButtonKey, UiElement> buttons;
    protected TouchOffsetContainer<UiElement> buttonGroup;

    private Paint textPaint;
    private Paint whitePaint;

    public CartoonSelectScreen(AppSession session) {
        super(session);
        init();
    }

    private void init() {
        // The paints must exist before the text labels below are built with them.
        initPaints();

        buttonGroup = new TouchOffsetContainer<UiElement>();
        buttonGroup.setListener(new ButtonListener());
        buttons = new HashMap<ButtonKey, UiElement>();
        backButton = ButtonFactory.create(ButtonResource.BACK.getName(),
                true, true, images, session);
        yesButton = ButtonFactory.create(ButtonResource.YES.getName(),
                true, true, images, session);
        noButton = ButtonFactory.create(ButtonResource.NO.getName(), true,
                true, images, session);
        headerImage = ButtonFactory.create(
                ButtonResource.HEADER_IMAGE.getName(), true, true,
                images, session);

        // Screen-sized box that starts hidden but is put in the touch group; ConfirmPanel makes it
        // visible along with the dialog controls.
        cancelButton = new DashedBox.Builder()
                .setSize(1000f, 600f).setPosition(0f, 0f)
                .setVisible(false).build();
        headerText = new TextLabel(0f, 0f, false, "", textPaint);
        confirmText = new TextLabel(0f, 0f, false, "", whitePaint);
        // Elements given a group also go into buttonGroup, whose listener sends their touches to
        // the button hooks; the header image and both labels get null, so they are only stored in
        // the map.
        addButton(yesButton, ButtonId.YES, buttonGroup);
        addButton(noButton, ButtonId.NO, buttonGroup);
        addButton(backButton, ButtonId.BACK, buttonGroup);
        addButton(cancelButton, ButtonId.CANCELER, buttonGroup);
        addButton(headerImage, ButtonId.HEADER_IMAGE, null);
        addButton(headerText, ButtonId.HEADER_TEXT, null);
        addButton(confirmText, ButtonId.CONFIRM_TEXT, null);
        cartoonList = new Slider<CartoonRow>(0f, Dimens.scale(95f), Dimens.scale(1000f),
                Dimens.scale(600f), CartoonRow.WIDTH, CartoonRow.HEIGHT, session.game,
                false, false, false);
        cartoonList.setBackgroundColor(-1250068);
        cartoonList.setListener(new CartoonRowListener());

        // The same cartoonFrame object is given to every AnimationItem made in loadCartoons, so
        // the bitmap set on it in onEnter reaches them all; it must exist before loadCartoons
        // runs.
        cartoonFrame = new AnimationItem.CommonImages();
        previewFrame = new AnimationItem.CommonImages();
        loadCartoons();
        // The slider is both drawn, through images, and fed touches, through listeners.
        images.add(cartoonList);

        listeners.add(buttonGroup);
        listeners.add(cartoonList);

        headerPanel = new HeaderPanel(buttons);
        confirmPanel = new ConfirmPanel(buttons);
        transitionManager = new ControllerStack();
        // The listener is set only after this first navigation, so showing headerPanel here does
        // not call this screen's onChanged.
        transitionManager.navigateTo(headerPanel);
        transitionManager.setListener(this);

        session.trackScreen(AnalyticsLabels.ScreenName.SELECT_CARTOON);
    }

    /**
     * Splits the stored accounts into rows of three, then puts any leftover one or two into a
     * shorter last row. For 7 accounts, rows is 2, covering indices 0 to 5, and rem is 1, so the
     * last row holds index 6. An empty list adds no rows.
     */
    private void loadCartoons() {
        List<Account> accounts = new AnimationStore(session.game.getStorage()).getAll();

        int size = accounts.size();
        for (int i = 0, rows = size / 3; i < rows; ++i) {
            AnimationItem[] rowItems = new AnimationItem[3];
            for (int j = 0; j < 3; ++j) {
                rowItems[j] = new AnimationItem(accounts.get(i * 3 + j),
                        cartoonFrame);
            }

            CartoonRow row = new CartoonRow(rowItems);
            cartoonList.addItem(row);
        }

        int rem = size % 3;
        if (rem != 0) {
            AnimationItem[] rowItems = new AnimationItem[rem];
            // Same value as rows above, so the leftover items start at index rowSize * 3.
            int rowSize = size / 3;
            for (int i = 0; i < rem; i++) {
                rowItems[i] = new AnimationItem(accounts.get(rowSize * 3 + i),
                        cartoonFrame);
            }

            CartoonRow row = new CartoonRow(rowItems);
            cartoonList.addItem(row);
        }
    }

    @Override
    public void onTick(float timeDelta) {
        super.onTick(timeDelta);
        // Hands the current input to the slider on every tick, not only when a touch event
        // arrives.
        cartoonList.onTouchMove(session.game.getInput());
        updateLoop.update();
    }

    protected abstract void onRowPressed(CartoonRow row, float x, float y,
                                         int pointer);

    protected abstract void onRowStateChanged(CartoonRow row, boolean over,
                                              float x, float y);

    @Override
    public void onChanged(ViewController oldController,
                          ViewController newController) {

        // Runs whatever the new controller is, so leaving the confirm panel frees a loaded
        // preview.
        if (preview != null && !preview.isReleased()) {
            preview.release();
        }

        if (newController == confirmPanel) {
            try {
                // A load failure of any kind is logged, and the stack is sent back to headerPanel.
                if (preview != null) {
                    preview.load(session.game);
                }
            } catch (Exception e) {
                Log.e(TAG, "error in init the Preview Image");
                transitionManager.navigateTo(headerPanel);
            }
        }
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        // Draw order sets the layering: the slider first, the active panel over it, then
        // updateLoop on top.
        cartoonList.drawContent(canvas);
        transitionManager.attach(canvas);
        updateLoop.draw(canvas);
    }

    protected abstract void onButtonPressed(UiElement button, float x,
                                            float y, int pointer);

    /**
     * Stores the element under id, replacing any element already stored there, and adds it to
     * group only when a group is given.
     */
    protected void addButton(UiElement button, ButtonKey id,
                             ElementCallback<UiElement> group) {
        buttons.put(id, button);
        if (group != null) {
            group.add(button);
        }
    }

    /**
     * Like addButton, but inserts into group at indx, so the element's place in the group's order
     * can be chosen.
     */
    protected void addButtonAt(UiElement button, ButtonKey id,
                               ElementCallback<UiElement> group, int indx) {
        buttons.put(id, button);
        if (group != null) {
            group.add(indx, button);
        }
    }

    protected abstract void onButtonStateChanged(UiElement button, boolean over,
                                                 float x, float y);

    @Override
    protected void suspend() {
        // Frees the shared frame bitmaps loaded in onEnter, which assigns new ones the next time
        // the screen is entered.
        cartoonFrame.bitmap.recycle();
        previewFrame.bitmap.recycle();
    }

    @Override
    protected void onEnter() {
        // Both loads share one try block, so if the first throws, the second is not attempted and
        // the error is only logged.
        try {
            cartoonFrame.bitmap = ImageLoader
                    .load(session.dbHelper
                                    .getAsset(ButtonResource.CARTOON_FRAME.getName()),
                            session.game);
            previewFrame.bitmap = ImageLoader
                    .load(session.dbHelper
                                    .getAsset(ButtonResource.PREVIEW_FRAME.getName()),
                            session.game);
        } catch (IOException e) {
            Log.i(TAG, "Could not init common image wrapper bitmaps", e);
        }
    }

    protected void initPaints() {
        textPaint = AppSession.getInstance().paints.getPaint();
        // Copied so the colour and size changes below do not alter the paint held by paints.
        textPaint = new Paint(textPaint);
        textPaint.setColor(-4252114);
        textPaint.setTextSize(Dimens.scale(45.0f));
        // Copied from textPaint, so it keeps the scaled text size and differs only in colour.
        whitePaint = new Paint(textPaint);
        whitePaint.setColor(Color.WHITE);
    }

    /**
     * Marker type for map keys, so keys other than ButtonId can share the element map.
     */
    public interface ButtonKey {
    }

    /**
     * Asset names, passed to ButtonFactory.create for the buttons and to dbHelper.getAsset for the
     * two frames.
     */
    enum ButtonResource {
        HEADER_IMAGE("select_cartoon_header"),
        CARTOON_FRAME("gallery_frame"),
        PREVIEW_FRAME("select_cartoon_frame"),

        BACK("btn_back"),
        YES("gallery_btn_yes"),
        NO("gallery_btn_no");

        private String name;

        ButtonResource(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Keys under which init stores each element; the panels look elements up by these.
     */
    public enum ButtonId implements ButtonKey {
        BACK, YES, NO, CANCELER, HEADER_IMAGE, HEADER_TEXT, CONFIRM_TEXT
    }

    /**
     * Forwards touches on slider rows: touch down goes to onRowPressed, and touch up with its over
     * flag goes to onRowStateChanged.
     */
    private class CartoonRowListener implements Callback<CartoonRow> {
        @Override
        public void onTouchDown(CartoonRow element, float x, float y,
                              int pointer) {
            onRowPressed(element, x, y, pointer);
        }

        @Override
        public void onTouchUp(CartoonRow element, boolean over, float x,
                                   float y) {
            onRowStateChanged(element, over, x, y);
        }
    }

    /**
     * Forwards touches on buttonGroup elements in the same way, to onButtonPressed and
     * onButtonStateChanged.
     */
    private class ButtonListener implements Callback<UiElement> {
        @Override
        public void onTouchDown(UiElement element, float x, float y,
                              int pointer) {
            onButtonPressed(element, x, y, pointer);
        }

        @Override
        public void onTouchUp(UiElement element, boolean over, float x,
                                   float y) {
            onButtonStateChanged(element, over, x, y);
        }
    }
}
