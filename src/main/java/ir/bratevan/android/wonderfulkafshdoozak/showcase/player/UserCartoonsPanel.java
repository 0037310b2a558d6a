/*
 * Works like the cancel-share panel but also keeps the user-cartoons button visible when hidden;
 * destroy runs the shared manager's timed update.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.player;

import static ir.bratevan.android.wonderfulkafshdoozak.showcase.player.ButtonId.*;

import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class UserCartoonsPanel extends ButtonPanel {
    private ButtonManager manager;

    protected UserCartoonsPanel(Map<ButtonId, UiElement> buttons, ButtonManager manager, boolean enabled) {
        super(buttons, enabled);
        this.manager = manager;
    }

    @Override
    public void destroy() {
        super.destroy();
        manager.update();
    }

    @Override
    protected void applyState() {
        getButton(CANCELER).setVisible(true);
        getButton(SHARE_LINK).setVisible(true);
        getButton(USER_CARTOONS).setVisible(true);
        // Runs last, so for any button the manager also holds, its rules override the setVisible
        // calls above.
        manager.setEnabled(true);
    }
}
