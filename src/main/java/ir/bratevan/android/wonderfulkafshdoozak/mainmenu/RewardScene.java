/*
 * Base of the main menu scenes. Each UiElement is looked up by its SceneElement key in a map
 * supplied by the caller. show places the menu elements, attach draws the shared bottom layer, and
 * hide resets visibility: it hides every element, then turns on the set that updateVisibility
 * chooses. Subclasses override attach and updateVisibility, call super first and then add their
 * own window elements, so the window is drawn over the menu and is visible with it.
 */
package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Date;
import java.util.Map;

abstract class RewardScene implements ViewController {

    /**
     * Every key used by show, attach and updateVisibility must have a value here. Otherwise
     * getElement returns null and the call on it throws a NullPointerException. Only hideAll skips
     * null values.
     */
    private Map<SceneElement, UiElement> elements;

    protected RewardScene(Map<SceneElement, UiElement> elements) {
        this.elements = elements;
    }

    private boolean isRecommendEnabled() {
        return AppSession.getInstance().getSettings().getBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, false);
    }

    /**
     * Sets every mapped element to invisible so that updateVisibility starts from a blank state.
     */
    private void hideAll() {
        for (Map.Entry<SceneElement, UiElement> itemEntry : elements.entrySet()) {
            UiElement value = itemEntry.getValue();
            if (value != null)
                value.setVisible(false);
        }
    }

    /**
     * True only when the current time is strictly after the stored next-reward time. With a stored
     * 1000 ms and a current 2000 ms, compareTo gives 1 and the reward is ready. If the value was
     * never saved, the default of 0 makes the reward ready at once.
     */
    private boolean isDailyRewardReady() {
        long time = AppSession.getInstance().getSettings().getLong(PrefKey.NEXT_DAILY_REWARD, 0L);
        Date nextReward = new Date(time);
        Date currentTime = new Date(System.currentTimeMillis());

        int compare = currentTime.compareTo(nextReward);
        return compare == 1;
    }

    UiElement getElement(SceneElement element) {
        return elements.get(element);
    }

    @Override
    public void show() {
        // Design coordinates for each element. The enabled and disabled daily reward icons sit at
        // slightly different spots, and only one of them is visible at a time.
        ButtonFactory.place(getElement(SceneElement.FOOTER), 0.0F, 431.0F);
        ButtonFactory.place(getElement(SceneElement.CHEST), 20.0F, 482.0F);
        ButtonFactory.place(getElement(SceneElement.SHOWCASE), 425.0F, 350.0F);
        ButtonFactory.place(getElement(SceneElement.STAGE), 585.0F, 485.0F);
        ButtonFactory.place(getElement(SceneElement.SETTING), 883.0F, 486.0F);
        ButtonFactory.place(getElement(SceneElement.EVENT), 312.0F, 482.0F);

        ButtonFactory.place(getElement(SceneElement.CONFIRM), 466.0F, 442.0F);
        ButtonFactory.place(getElement(SceneElement.CONFIRM_MSG), 456.0F, 355.0F);

        ButtonFactory.place(getElement(SceneElement.REWARD_WINDOW), 184.0F, 80.0F);
        ButtonFactory.place(getElement(SceneElement.MESSAGE_WIN), 171.0F, 40.0F);

        ButtonFactory.place(getElement(SceneElement.REWARD_GUIDE), 700.0F, 280.0F);
        ButtonFactory.place(getElement(SceneElement.TAPSELL), 680.0F, 390.0F);
        ButtonFactory.place(getElement(SceneElement.REWARD_COUNTER), 621.0F, 260.0F);

        ButtonFactory.place(getElement(SceneElement.ENABLED_DAILY_REWARD), 710.0F, 0.0F);
        ButtonFactory.place(getElement(SceneElement.DISABLED_DAILY_REWARD), 730.0F, 22.0F);

        ButtonFactory.place(getElement(SceneElement.INBOX), 819.0F, 73.0F);
        ButtonFactory.place(getElement(SceneElement.RECOMMEND), 860.0F, 73.0F);
    }

    /**
     * Draws only the shared menu layer. The coin container and the window elements are drawn by
     * the subclasses after this call.
     */
    @Override
    public void attach(Canvas2 r) {
        // scene elements
        getElement(SceneElement.BACKGROUND).drawContent(r);
        getElement(SceneElement.FOOTER).drawContent(r);
        getElement(SceneElement.CHEST).drawContent(r);
        getElement(SceneElement.SHOWCASE).drawContent(r);
        getElement(SceneElement.STAGE).drawContent(r);
        getElement(SceneElement.SETTING).drawContent(r);
        getElement(SceneElement.EVENT).drawContent(r);

        getElement(SceneElement.RECOMMEND).drawContent(r);
        getElement(SceneElement.INBOX).drawContent(r);
        // The same tag bitmap marks two places: new packs near the chest and new events near the
        // event button. It is drawn after those buttons so that it lies on top.
        if (AppSession.getInstance().hasNewPacks())
            r.drawBitmap(MainMenuScreen.newPackTagBitmap, Dimens.scale(83.0F), Dimens.scale(466.0F));
        if (AppSession.getInstance().hasNewEvents())
            r.drawBitmap(MainMenuScreen.newPackTagBitmap, Dimens.scale(385.0F), Dimens.scale(485.0F));

        getElement(SceneElement.ENABLED_DAILY_REWARD).drawContent(r);
        getElement(SceneElement.DISABLED_DAILY_REWARD).drawContent(r);
    }

    /**
     * The order matters: hideAll must come first, or it would undo the visibility that
     * updateVisibility has just set.
     */
    @Override
    public void hide() {
        hideAll();
        updateVisibility();
    }

    @Override
    public void destroy() {
    }

    /**
     * Subclasses extend this set by calling super first and then turning on their window elements.
     */
    protected void updateVisibility() {
        getElement(SceneElement.BACKGROUND).setVisible(true);
        getElement(SceneElement.FOOTER).setVisible(true);
        getElement(SceneElement.SHOWCASE).setVisible(true);
        getElement(SceneElement.STAGE).setVisible(true);
        getElement(SceneElement.SETTING).setVisible(true);
        getElement(SceneElement.EVENT).setVisible(true);
        getElement(SceneElement.CHEST).setVisible(true);
        getElement(SceneElement.COIN_CONTAINER).setVisible(true);

        // INBOX shows only when prizes are pending. RECOMMEND shows only when the recommendation
        // setting is false and no prizes are pending, so the two are never visible together.
        getElement(SceneElement.INBOX).setVisible(MainMenuScreen.pendingPrizes.isEmpty() ? false : true);
        getElement(SceneElement.RECOMMEND).setVisible(isRecommendEnabled() ? false : !MainMenuScreen.pendingPrizes.isEmpty() ? false : true);

        getElement(SceneElement.ENABLED_DAILY_REWARD).setVisible(isDailyRewardReady());
        getElement(SceneElement.DISABLED_DAILY_REWARD).setVisible(!isDailyRewardReady());
    }
}
