package ir.bratevan.frameroid.ui.gallery;

import ir.bratevan.frameroid.ui.Loadable;

/**
 * Told when another item of a gallery takes the focus.
 */
public interface FocusListener {
    void onItemFocused(Loadable item);
}
