package ir.bratevan.frameroid.util;

/**
 * Switches for looking at the layout while developing.
 */
public class Debug {
    /** Draws the outlines of element bounds. */
    public static boolean showBounds = false;
}
