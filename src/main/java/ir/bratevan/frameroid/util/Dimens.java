package ir.bratevan.frameroid.util;

/**
 * Maps the 1000x600 design space of the game to pixels of the game view. The game sets the
 * factor from the view size before any screen is created.
 */
public final class Dimens {
    public static final float DESIGN_WIDTH = 1000f;
    public static final float DESIGN_HEIGHT = 600f;

    private static float factor = 1f;

    private Dimens() {
    }

    /**
     * Fits the design space into a view of the given pixel size.
     */
    public static void init(float viewWidth, float viewHeight) {
        factor = Math.min(viewWidth / DESIGN_WIDTH, viewHeight / DESIGN_HEIGHT);
    }

    /**
     * Design units to pixels.
     */
    public static float scale(float value) {
        return value * factor;
    }

    /**
     * Pixels to design units.
     */
    public static float unscale(float value) {
        return value / factor;
    }
}
