package ir.bratevan.frameroid.core.game;

/**
 * A screen of the game. The game calls {@link #onTick(float)} and then {@link #repositionNotices()}
 * (the paint) once a frame while the screen is current.
 */
public interface Dialog {

    /**
     * Advances the screen by {@code deltaTime} seconds.
     */
    void onTick(float deltaTime);

    /**
     * Paints the screen on the game's canvas of the current frame.
     */
    void repositionNotices();

    /**
     * The screen became current, or the activity came back.
     */
    void onResume();

    /**
     * Another screen became current, or the activity went to the background.
     */
    void onPause();

    /**
     * The activity stopped.
     */
    void onStop();

    /**
     * The back key was pressed while this screen is current.
     */
    void onBackPressed();
}
