/*
 * State for a basic registration: it shows name, birthday, gender, the complete-registration
 * button and sign-in, while email, password, resend and guide elements stay hidden from refresh.
 * The layout is the base one with only sign-in and its hint moved.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class BasicState extends BaseEditState {
    protected BasicState(Map<FormElement, UiElement> sprites) {
        super(sprites);
    }

    @Override
    void configure() {
        getSprite(FormElement.BACKGROUND).setVisible(true);
        getSprite(FormElement.BACK).setVisible(true);
        getSprite(FormElement.GENDER).setVisible(true);
        getSprite(FormElement.NAME_SPRITE).setVisible(true);
        getSprite(FormElement.BIRTHDAY_SPRITE).setVisible(true);
        getSprite(FormElement.COMPLETE_REGISTER).setVisible(true);
        getSprite(FormElement.NAME_TEXT).setVisible(true);
        getSprite(FormElement.BIRTHDAY_TEXT).setVisible(true);
        getSprite(FormElement.SIGN_IN).setVisible(true);
        getSprite(FormElement.SIGN_IN_GUIDE).setVisible(true);
    }

    @Override
    protected void layoutSprites() {
        super.layoutSprites();
        // Moves the sign-in button four units above the base 488; the hint is placed after it
        // because its position is computed from the button's.
        ButtonFactory.place(getSprite(FormElement.SIGN_IN), 390f, 484f);
        getSprite(FormElement.SIGN_IN_GUIDE).setPosition(getSprite(FormElement.SIGN_IN).getX() + Dimens.scale(40),
                getSprite(FormElement.SIGN_IN).getY() - Dimens.scale(10));
    }
}
