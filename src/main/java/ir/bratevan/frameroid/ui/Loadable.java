package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.graphics.AssetManager2;

/**
 * Interface for UI elements that require custom loading and unloading behavior.
 * Extends {@link Clickable}, allowing the object to respond to click events while
 * also providing functionality to load and release resources.
 */
public interface Loadable extends Clickable {

    /**
     * Loads the UI element using the provided {@link AssetManager2}.
     *
     * @param assetManager The asset manager responsible for loading resources.
     * @throws Exception If an error occurs during loading.
     */
    void onLayoutChange(AssetManager2 assetManager) throws Exception;

    /**
     * Releases the resources associated with this UI element to free memory.
     */
    void release();

    /**
     * Checks whether the UI element is empty.
     *
     * @return {@code true} if the element is empty or not initialized, otherwise {@code false}.
     */
    boolean isEmpty();
}
