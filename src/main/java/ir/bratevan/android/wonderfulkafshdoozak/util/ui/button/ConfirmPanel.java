/*
 * Shows the confirmation dialog on the shared elements. It places the common controls plus an
 * optional preview, and draws the header under a shadow layer with the preview, confirm text and
 * yes/no buttons above it. After the base hide, it makes the dialog elements visible again, while
 * BACK stays hidden.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.ui.button;

import ir.bratevan.android.wonderfulkafshdoozak.util.cartoon.AnimationItem;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class ConfirmPanel extends ButtonPanel {
    private AnimationItem preview;

    protected ConfirmPanel(Map<CartoonSelectScreen.ButtonKey, UiElement> buttons) {
        super(buttons);
    }

    @Override
    public void show() {
        super.show();
        if (preview != null) {
            preview.setPosition(Dimens.scale(355f), Dimens.scale(50f));
        }
    }

    /**
     * Stored by reference; show positions it and attach draws it only while it is non-null.
     */
    public void setPreview(AnimationItem animationItem) {
        preview = animationItem;
    }

    @Override
    public void attach(Canvas2 canvas) {
        // The header parts are drawn before the shadow, so the shadow covers them; everything
        // drawn after it appears on top.
        getButton(CartoonSelectScreen.ButtonId.HEADER_IMAGE).drawContent(canvas);
        getButton(CartoonSelectScreen.ButtonId.HEADER_TEXT).drawContent(canvas);

        // Shadow
        canvas.drawColor(150, 0, 0, 0);

        if (preview != null) {
            preview.draw(canvas);
        }

        getButton(CartoonSelectScreen.ButtonId.CONFIRM_TEXT).drawContent(canvas);
        getButton(CartoonSelectScreen.ButtonId.YES).drawContent(canvas);
        getButton(CartoonSelectScreen.ButtonId.NO).drawContent(canvas);
    }

    @Override
    protected void configureButtons() {
        getButton(CartoonSelectScreen.ButtonId.YES).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.NO).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.CANCELER).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.HEADER_IMAGE).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.HEADER_TEXT).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.CONFIRM_TEXT).setVisible(true);
    }
}
