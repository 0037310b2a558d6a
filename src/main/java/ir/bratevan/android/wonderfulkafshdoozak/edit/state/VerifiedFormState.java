/*
 * Form state for a verified account. configure makes the shared background, back, gender, name,
 * birthday, email and password elements visible along with the verified guide and the sign-out
 * button, and it leaves the sign-in, resend and complete-register elements untouched.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class VerifiedFormState extends BaseEditState {
    /**
     * Holds the same map that is passed to the base constructor.
     */
    private Map<FormElement, UiElement> elements;

    protected VerifiedFormState(Map<FormElement, UiElement> elements) {
        super(elements);
        this.elements = elements;
    }

    @Override
    void configure() {
        getSprite(FormElement.BACKGROUND).setVisible(true);
        getSprite(FormElement.BACK).setVisible(true);
        getSprite(FormElement.GENDER).setVisible(true);
        getSprite(FormElement.EMAIL_SPRITE).setVisible(true);
        getSprite(FormElement.NAME_SPRITE).setVisible(true);
        getSprite(FormElement.BIRTHDAY_SPRITE).setVisible(true);
        getSprite(FormElement.EMAIL_TEXT).setVisible(true);
        getSprite(FormElement.NAME_TEXT).setVisible(true);
        getSprite(FormElement.BIRTHDAY_TEXT).setVisible(true);
        getSprite(FormElement.PASS).setVisible(true);
        getSprite(FormElement.GUIDE_VERIFIED).setVisible(true);
        getSprite(FormElement.SIGN_OUT).setVisible(true);

    }
}
