package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.asset.AssetPath;

/**
 * An image button used for notice buttons.
 */
public class PressableSprite extends ImageButton {

    public PressableSprite(AssetPath source) {
        super(source);
    }
}
