package ir.bratevan.frameroid.basic;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ir.bratevan.frameroid.core.Screen;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.game.Overlay;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.engine.core.Theme;
import ir.bratevan.frameroid.engine.path.BasePathProvider;
import ir.bratevan.frameroid.util.Dimens;

/**
 * The activity that runs the game: it sizes the design space to the display, shows one screen at
 * a time on a view that is redrawn every display frame, and passes touches to the listeners of
 * {@link #getInput()}.
 */
public abstract class AndroidGame extends Activity implements AssetManager2 {
    private GameView view;
    private final Canvas2 canvas = new Canvas2();
    private final Overlay overlay = new Overlay();
    private final Theme theme = new Theme();
    private ViewInput input;
    private FileIO storage;
    private Dialog current;
    /** True while the current screen was paused with the activity. */
    private boolean screenPaused;
    private float delta;
    private long lastFrameTime;

    /**
     * Creates the app's state; called once in onCreate, before the start screen.
     */
    public abstract void initialize();

    /**
     * Gives the game's base directory on external storage.
     */
    public abstract BasePathProvider getAssetPathProvider();

    /**
     * The first screen shown.
     */
    public abstract Dialog getStartScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Screens compute static sizes from Dimens when their classes load, so it is set first.
        // The game is landscape: the longer side of the display is the width.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Dimens.init(Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
        storage = new GameFileIO(getAssets(), getAssetPathProvider().getBasePath());
        input = new ViewInput(overlay);
        view = new GameView(this);
        view.setOnTouchListener(input);
        initialize();
        setScreen(getStartScreen());
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenPaused && current != null) {
            screenPaused = false;
            current.onResume();
        }
        lastFrameTime = 0;
        view.setRunning(true);
    }

    @Override
    protected void onPause() {
        view.setRunning(false);
        if (current != null) {
            current.onPause();
            screenPaused = true;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (current != null)
            current.onStop();
        super.onStop();
    }

    /**
     * Runs one frame: the current screen advances, then paints, then the overlay is drawn on top.
     */
    void runFrame(android.graphics.Canvas frameCanvas) {
        long now = System.nanoTime();
        delta = lastFrameTime == 0 ? 0f : (now - lastFrameTime) / 1e9f;
        lastFrameTime = now;
        Dialog screen = current;
        if (screen == null)
            return;
        screen.onTick(delta);
        canvas.setCanvas(frameCanvas);
        try {
            canvas.clear();
            // A screen switch during onTick is painted from this frame on.
            current.repositionNotices();
            overlay.drawContent(canvas);
        } finally {
            canvas.setCanvas(null);
        }
    }

    /**
     * Makes {@code screen} current; the old screen is paused after the switch, so it already sees
     * the new one as current.
     */
    @Override
    public void setScreen(Dialog screen) {
        Dialog old = current;
        current = screen;
        screenPaused = false;
        if (old != null && old != screen)
            old.onPause();
        screen.onResume();
    }

    public Dialog getCurrentScreen() {
        return current;
    }

    @Override
    public Canvas2 getCanvas() {
        return canvas;
    }

    @Override
    public FileIO getStorage() {
        return storage;
    }

    @Override
    public Input getInput() {
        return input;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public Theme getGraphics() {
        return theme;
    }

    /**
     * The view the game is drawn on.
     */
    public View getDisplayManager() {
        return view;
    }

    @Override
    public Screen getScreenSize() {
        if (view.getWidth() > 0)
            return new Screen(view.getWidth(), view.getHeight());
        return new Screen(Dimens.scale(Dimens.DESIGN_WIDTH), Dimens.scale(Dimens.DESIGN_HEIGHT));
    }

    /**
     * Width of the design space, in design units.
     */
    public float getGameWidth() {
        return Dimens.DESIGN_WIDTH;
    }

    /**
     * Height of the design space, in design units.
     */
    public float getGameHeight() {
        return Dimens.DESIGN_HEIGHT;
    }

    @Override
    public float getDelta() {
        return delta;
    }
}
