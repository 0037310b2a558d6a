/*
 * Builds a map holding an empty UiElement for every RedeemElement and pushes a CoinHandler onto a
 * ControllerStack twice to check what its view shows. After navigation the text box is hidden and
 * the reward slider shown, and the packs coin element follows the flag set with setCoinsVisible
 * before that navigation.
 */
package ir.bratevan.android.wonderfulkafshdoozak.redeem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerStack;
import ir.bratevan.frameroid.ui.UiElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoinHandlerTest {

    @Test
    public void rewardViewReplacesTheDialogAndShowsTheCoinGainOnlyWhenSet() {
        // An EnumMap filled from RedeemElement.values() holds an element for every key, so any
        // element the handler looks up is present.
        Map<RedeemElement, UiElement> elements = new EnumMap<RedeemElement, UiElement>(RedeemElement.class);
        for (RedeemElement e : RedeemElement.values()) {
            elements.put(e, new UiElement() {
            });
        }
        ControllerStack stack = new ControllerStack();
        CoinHandler coins = new CoinHandler(elements, null);

        coins.setCoinsVisible(false);
        stack.navigateTo(coins);

        assertFalse(elements.get(RedeemElement.TEXT_BOX).isVisible());
        assertTrue(elements.get(RedeemElement.REWARD_SLIDER).isVisible());
        assertFalse(elements.get(RedeemElement.PACKS_COIN).isVisible());

        coins.setCoinsVisible(true);
        // After the flag is switched on, a second navigateTo to the same handler shows the coin
        // element.
        stack.navigateTo(coins);

        assertTrue(elements.get(RedeemElement.PACKS_COIN).isVisible());
    }
}
