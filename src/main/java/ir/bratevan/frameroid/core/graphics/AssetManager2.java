package ir.bratevan.frameroid.core.graphics;

import ir.bratevan.frameroid.core.Screen;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.input.Input;

/**
 * The services the game gives to screens and elements: files, input, the frame canvas, the view
 * size and screen switching.
 */
public interface AssetManager2 {

    /**
     * The canvas of the frame being painted.
     */
    Canvas2 getCanvas();

    FileIO getStorage();

    Input getInput();

    /**
     * Size of the game view in pixels.
     */
    Screen getScreenSize();

    /**
     * Seconds between the previous frame and the current one.
     */
    float getDelta();

    /**
     * Makes {@code screen} the current screen.
     */
    void setScreen(Dialog screen);
}
