/*
 * Base for player button panels working on a map of ButtonId to element. show positions the
 * buttons at fixed coordinates, with three of them moving depending on the enabled flag; attach
 * draws them in a set order; hide hides every button and then lets the subclass re-show its own
 * subset through applyState.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.player;

import static ir.bratevan.android.wonderfulkafshdoozak.showcase.player.ButtonId.*;

import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public abstract class ButtonPanel implements ViewController {
    Map<ButtonId, UiElement> buttons;

    /**
     * Chooses between two layouts in show; for example EXPORT goes to (921, 523) when true and to
     * (774, 523) when false.
     */
    protected boolean enabled;

    protected ButtonPanel(Map<ButtonId, UiElement> buttons, boolean enabled) {
        this.buttons = buttons;
        this.enabled = enabled;
    }

    private void disableAll() {
        for (Map.Entry<ButtonId, UiElement> entry : buttons.entrySet()) {
            entry.getValue().setVisible(false);
        }
    }

    protected UiElement getButton(ButtonId button) {
        return buttons.get(button);
    }

    @Override
    public void show() {
        ButtonFactory.place(getButton(BACK), 16, 523);
        ButtonFactory.place(getButton(PLAY), 108, 523);
        // PLAY and PAUSE share one spot; ButtonManager's rules show at most one of the two.
        ButtonFactory.place(getButton(PAUSE), 108, 523);
        ButtonFactory.place(getButton(NAVIGATION), 205, 550);

        ButtonFactory.place(getButton(FOOTER), 0, 510);

        ButtonFactory.place(getButton(LIKE), 920, 520);
        ButtonFactory.place(getButton(EXPORT), enabled ? 921 : 774, 523);

        ButtonFactory.place(getButton(USER_CARTOONS), enabled ? 558 : 690, enabled ? 30 : 13);
        ButtonFactory.place(getButton(SHARE_LINK), enabled ? 921 : 840, enabled ? 450 : 525);

        ButtonFactory.place(getButton(VERIFY), 867, 16);
        ButtonFactory.place(getButton(UNVERIFY), 30, 16);

        ButtonFactory.place(getButton(NEXT_CARTOON), 948, 278);
        ButtonFactory.place(getButton(PREVIOUS_CARTOON), 15, 278);
        ButtonFactory.place(getButton(SELECTION), 458, 16);
        ButtonFactory.place(getButton(CHANGE_EVENT), 244, 16);
    }

    @Override
    public void attach(Canvas2 canvas) {
        // Drawn in this order, so later buttons paint over earlier ones and FOOTER sits
        // underneath; every id listed must be in the map, since getButton returns null for a
        // missing one.
        getButton(FOOTER).drawContent(canvas);
        getButton(PLAY).drawContent(canvas);
        getButton(PAUSE).drawContent(canvas);

        getButton(LIKE).drawContent(canvas);

        getButton(NAVIGATION).drawContent(canvas);

        getButton(EXPORT).drawContent(canvas);
        getButton(SHARE_LINK).drawContent(canvas);
        getButton(USER_CARTOONS).drawContent(canvas);

        getButton(BACK).drawContent(canvas);

        getButton(VERIFY).drawContent(canvas);
        getButton(UNVERIFY).drawContent(canvas);
        getButton(CHANGE_EVENT).drawContent(canvas);

        getButton(NEXT_CARTOON).drawContent(canvas);
        getButton(PREVIOUS_CARTOON).drawContent(canvas);
        getButton(SELECTION).drawContent(canvas);

        getButton(USER_NAME).drawContent(canvas);
        getButton(CARTOON_NAME).drawContent(canvas);
    }

    @Override
    public void hide() {
        // Hiding first means applyState starts from an all-hidden set, and only what it turns on
        // stays visible.
        disableAll();
        applyState();
    }

    protected abstract void applyState();

    @Override
    public void destroy() {

    }
}
