/*
 * An image sprite that can draw a solid underline while it is in the toggled state. The line's
 * position and size are either given to the constructor or worked out from the sprite's bounds by
 * updateLayout. They are stored, not recomputed when drawing, so updateLayout must be called again
 * after the sprite moves or resizes.
 */
package ir.bratevan.frameroid;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.ImageSprite;

public class ToggleButton extends ImageSprite {

    private boolean toggled = false;
    private float lineWidth;
    private float lineX;
    private float lineY;
    private float lineHeight;
    private int color = 0xFFD28B89;

    public ToggleButton(AssetPath imagePath) {
        super(imagePath, true);
    }

    public ToggleButton(AssetPath imagePath, float lineX, float lineY, float lineWidth, float lineHeight) {
        super(imagePath);
        this.lineX = lineX;
        this.lineY = lineY;
        this.lineWidth = lineWidth;
        this.lineHeight = lineHeight;
    }

    /**
     * This overwrites any line values passed to the constructor.
     */
    public void updateLayout() {
        // The underline spans the middle three quarters. Example: width 80 gives x x + 10 and
        // length 60.
        lineX = x + width / 8;
        // This is about 71% down the image. Example: height 66 gives y + 47.
        lineY = y + height + height / 22 - height / 3;

        // The line is three quarters of the width, which matches the width / 8 offset on each
        // side.
        lineWidth = width - (width * 2 / 8);
        lineHeight = Dimens.scale(2);
    }

    @Override
    public void drawContent(Canvas2 target) {
        super.drawContent(target);

        // underline shown while toggled
        if (!isEmpty() && toggled) {
            // The line is drawn after the image, so it appears over it, and it is skipped until
            // the image has loaded.
            target.fillRect(lineX, lineY, lineWidth, lineHeight, color);
        }
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean isToggled() {
        return toggled;
    }

}
