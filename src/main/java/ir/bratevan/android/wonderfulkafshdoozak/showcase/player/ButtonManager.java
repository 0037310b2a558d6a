/*
 * Controls the visibility of the player's on-screen buttons, keyed by ButtonId, and hides them
 * automatically after a period without interaction. setEnabled applies per-button rules that
 * combine the global enabled flag, the login state, the play state from the animation player and a
 * list of individually disabled buttons. update must be called regularly: it performs the timed
 * hide and keeps the controls shown while playback is finished. Buttons must be registered with
 * putButton before any of these rules can reach them.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.player;

import ir.bratevan.android.wonderfulkafshdoozak.util.animation.NavAnimationPlayer;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.Player;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonManager {
    private NavAnimationPlayer controller;
    private Map<ButtonId, UiElement> buttons;

    /**
     * Holds elements rather than ids, and may hold duplicates, since disabling adds without
     * checking.
     */
    private List<UiElement> disabledButtons;
    private long lastToggleTime;
    private boolean enabled=true;
    private boolean loggedIn;

    public ButtonManager(NavAnimationPlayer controller, boolean loggedIn) {
        this.controller = controller;
        this.loggedIn = loggedIn;
        buttons = new HashMap<ButtonId, UiElement>();
        disabledButtons = new ArrayList<UiElement>();
        lastToggleTime = System.currentTimeMillis();
    }

    private boolean isDisabled(ButtonId button) {
        return disabledButtons.contains(buttons.get(button));
    }

    private boolean isPlaying() {
        return controller.getState() == Player.State.PLAY;
    }

    public void update() {
        // hide the controls once they have been shown for more than four seconds
        if (System.currentTimeMillis() - lastToggleTime > 4000 && isEnabled()) {

            for (Map.Entry<ButtonId, UiElement> buttonEntry : buttons.entrySet()) {

                    buttonEntry.getValue().setVisible(false);

            }
            setEnabled(false);
        }
        // Calling setEnabled(true) on every update while finished also restarts the timer, so the
        // controls never auto-hide in that state.
        if (controller.getState()== Player.State.FINISHED)
            setEnabled(true);
    }

    public void putButton(ButtonId id, UiElement button) {
        buttons.put(id, button);
    }

    public void setButtonEnabled(ButtonId button, boolean enabled) {
        UiElement element = buttons.get(button);
        if (enabled) {
            // ArrayList.remove drops only the first match, so a button disabled twice is still
            // disabled after a single enable.
            if (disabledButtons.contains(element))
                disabledButtons.remove(element);
        } else disabledButtons.add(element);

    }

    public void setEnabled(boolean enabled) {
        // Only showing restarts the four-second timer; hiding leaves lastToggleTime as it was.
        if (enabled)
            lastToggleTime = System.currentTimeMillis();
        this.enabled = enabled;
        for (Map.Entry<ButtonId, UiElement> buttonEntry : buttons.entrySet()) {
            UiElement button = buttonEntry.getValue();
            ButtonId id= buttonEntry.getKey();
            switch (id) {

                // PLAY and PAUSE ignore the disabled list and swap on play state, so at most one
                // of them shows; the login-only group below also ignores the list, while
                // CHANGE_EVENT needs both login and not being disabled.
                case PLAY:
                    button.setVisible(!isPlaying() && enabled);
                    break;
                case PAUSE:
                    button.setVisible(isPlaying() && enabled);
                    break;
                case CHANGE_EVENT:
                    button.setVisible(loggedIn && enabled && !isDisabled(id));
                    break;
                case VERIFY:
                case UNVERIFY:
                case SELECTION:
                case USER_NAME:
                case CARTOON_NAME:
                    button.setVisible(loggedIn && enabled);
                    break;
                default:
                    button.setVisible(enabled && !isDisabled(id));
                    break;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
