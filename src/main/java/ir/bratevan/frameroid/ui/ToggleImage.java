package ir.bratevan.frameroid.ui;

import android.util.Log;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;

/**
 * An image button that switches between two images on each press and reloads the matching one.
 */
public class ToggleImage extends ImageButton {
    private static final String TAG = ToggleImage.class.getName();
    protected AssetPath onImage;
    protected AssetPath offImage;
    protected boolean state;
    protected AssetManager2 loader;

    public ToggleImage(AssetPath onImage, AssetPath offImage, boolean state, AssetManager2 loader) {
        // The first image shown is the one matching the initial state.
        super(state?onImage:offImage);
        this.onImage = onImage;
        this.offImage = offImage;
        this.state = state;
        this.loader = loader;
    }

    @Override
    public void onClick(boolean isDown, float x, float y) {
        super.onClick(isDown, x, y);
        // Toggles only when pressed is true after the parent has handled the click.
        if (pressed) {
            toggleState(!state);
        }
    }

    /**
     * Sets the internal boolean variable and changes the image to reflect
     * the state.
     *
     * @param state
     *            A boolean indicating the state that you want the
     *            ToggleImage to display.
     */
    public void toggleState(boolean state) {
        this.state = state;
        // Source must change and release must run before load, because load skips reading while a
        // bitmap is present. If load fails, it is logged and the image stays empty.
        source = this.state ? onImage : offImage;
        release();
        try {
            onLayoutChange(loader);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "error in initializing the image", e);
        }
    }
}
