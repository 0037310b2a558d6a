/*
 * Shows the reward window over the main menu. After the shared layer it fills the canvas, then
 * draws the window, the confirm button, the counter, the coin container, the tapsell button and
 * its guide. updateVisibility always makes the window, confirm, counter and CANCELER visible, and
 * shows the tapsell button and guide only when tapselEnabled is set.
 */
package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class RewardWindowScene extends RewardScene {

    /**
     * Read only in updateVisibility. A new value therefore takes effect the next time hide()
     * rebuilds the visibility.
     */
    private boolean tapselEnabled;

    protected RewardWindowScene(Map<SceneElement, UiElement> elements) {
        super(elements);
    }

    @Override
    public void attach(Canvas2 r) {
        super.attach(r);

        r.drawColor(150, 0, 0, 0);
        getElement(SceneElement.REWARD_WINDOW).drawContent(r);
        getElement(SceneElement.CONFIRM).drawContent(r);
        getElement(SceneElement.REWARD_COUNTER).drawContent(r);
        getElement(SceneElement.COIN_CONTAINER).drawContent(r);
        getElement(SceneElement.TAPSELL).drawContent(r);
        getElement(SceneElement.REWARD_GUIDE).drawContent(r);
    }

    public void setTapselEnabled(boolean tapselEnabled) {
        this.tapselEnabled = tapselEnabled;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        getElement(SceneElement.TAPSELL).setVisible(tapselEnabled);
        getElement(SceneElement.REWARD_GUIDE).setVisible(tapselEnabled);
        getElement(SceneElement.REWARD_WINDOW).setVisible(true);
        getElement(SceneElement.CONFIRM).setVisible(true);
        getElement(SceneElement.REWARD_COUNTER).setVisible(true);
        getElement(SceneElement.CANCELER).setVisible(true);
    }
}
