package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.asset.AssetPath;

/**
 * An image button of the sign-up forms.
 */
public class Button extends ImageButton {

    public Button(AssetPath source) {
        super(source);
    }
}
