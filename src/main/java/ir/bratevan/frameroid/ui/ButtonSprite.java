package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.asset.AssetPath;

/**
 * An image button; pack items and screen buttons use it.
 */
public class ButtonSprite extends ImageButton {

    public ButtonSprite(AssetPath source) {
        super(source);
    }
}
