/*
 * Holds a fixed pixel width and height, set once in the constructor and returned by the getters.
 */
package ir.bratevan.frameroid.core;

/**
 * Size of the game view in pixels.
 */
public class Screen {
    private final float width;
    private final float height;

    public Screen(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
