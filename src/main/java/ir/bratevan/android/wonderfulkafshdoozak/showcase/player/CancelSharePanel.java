/*
 * Button panel whose hidden state keeps the cancel and share-link buttons visible and re-enables
 * the shared ButtonManager; destroying it triggers the manager's timed update.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.player;

import static ir.bratevan.android.wonderfulkafshdoozak.showcase.player.ButtonId.*;

import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class CancelSharePanel extends ButtonPanel {
    private ButtonManager manager;

    protected CancelSharePanel(Map<ButtonId, UiElement> buttons, ButtonManager manager, boolean enabled) {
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
        // Runs after the two setVisible calls, so for any button the manager also holds, the
        // manager's rules decide its final visibility.
        manager.setEnabled(true);
    }
}
