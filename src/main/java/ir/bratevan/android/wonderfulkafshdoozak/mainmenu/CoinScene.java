/*
 * A reward scene that draws the coin container over the shared main menu layer, once super.attach
 * has drawn that layer.
 */
package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

class CoinScene extends RewardScene {

    protected CoinScene(Map<SceneElement, UiElement> elements) {
        super(elements);
    }

    @Override
    public void attach(Canvas2 r) {
        super.attach(r);
        getElement(SceneElement.COIN_CONTAINER).drawContent(r);
    }
}
