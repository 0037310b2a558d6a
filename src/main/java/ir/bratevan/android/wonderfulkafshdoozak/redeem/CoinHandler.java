package ir.bratevan.android.wonderfulkafshdoozak.redeem;

import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

/**
 * Redeem screen after a code was looked up: the open gift, the reward slider with its caption,
 * the consume button, and the coin gain when the code brings coins.
 */
public class CoinHandler extends RedeemPanel {

    private boolean coinsVisible;

    public CoinHandler(
            Map<RedeemElement, UiElement> elementsMap,
            ProgressIndicator progressIndicator) {
        super(elementsMap, progressIndicator);
    }

    /**
     * Whether the coin gain and its caption are shown. Takes effect when the panel is shown.
     */
    public void setCoinsVisible(boolean coinsVisible) {
        this.coinsVisible = coinsVisible;
    }

    @Override
    public void draw(Canvas2 canvas) {
        getElement(RedeemElement.BACKGROUND).drawContent(canvas);
        getElement(RedeemElement.BACK).drawContent(canvas);
        getElement(RedeemElement.HELP).drawContent(canvas);
        getElement(RedeemElement.REWARD_DESC).drawContent(canvas);
        getElement(RedeemElement.REWARD_SLIDER).drawContent(canvas);
        getElement(RedeemElement.GIFT_OPEN).drawContent(canvas);
        getElement(RedeemElement.PACKS_COIN).drawContent(canvas);
        getElement(RedeemElement.PACKS_COIN_DESC).drawContent(canvas);
        getElement(RedeemElement.CONSUME).drawContent(canvas);
        getElement(RedeemElement.COIN_CONTAINER).drawContent(canvas);
    }

    @Override
    protected void enableAll() {
        getElement(RedeemElement.BACKGROUND).setVisible(true);
        getElement(RedeemElement.BACK).setVisible(true);
        getElement(RedeemElement.HELP).setVisible(true);
        getElement(RedeemElement.REWARD_DESC).setVisible(true);
        getElement(RedeemElement.REWARD_SLIDER).setVisible(true);
        getElement(RedeemElement.GIFT_OPEN).setVisible(true);
        getElement(RedeemElement.PACKS_COIN).setVisible(coinsVisible);
        getElement(RedeemElement.PACKS_COIN_DESC).setVisible(coinsVisible);
        getElement(RedeemElement.CONSUME).setVisible(true);
        getElement(RedeemElement.COIN_CONTAINER).setVisible(true);
    }
}
