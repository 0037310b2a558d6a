/*
 * Form state for an account whose email is not yet verified. configure makes the shared
 * background, back, gender, name, birthday, email and password elements visible, together with the
 * not-verified guide, the sign-in button and its guide.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class NotVerifiedFormState extends BaseEditState {


    protected NotVerifiedFormState(Map<FormElement, UiElement> elements) {
        super(elements);
    }

    @Override
    void configure() {
        getSprite(FormElement.BACKGROUND).setVisible(true);
        getSprite(FormElement.BACK).setVisible(true);
        getSprite(FormElement.GENDER).setVisible(true);
        getSprite(FormElement.GUIDE_NOT_VERIFIED).setVisible(true);
        getSprite(FormElement.NAME_SPRITE).setVisible(true);
        getSprite(FormElement.PASS).setVisible(true);
        getSprite(FormElement.BIRTHDAY_SPRITE).setVisible(true);
        getSprite(FormElement.EMAIL_SPRITE).setVisible(true);
        // The resend-email button follows the static EditUserController.resendEmailEnabled flag,
        // so it appears only if that flag is true when configure runs.
        getSprite(FormElement.RESEND_EMAIL).setVisible(EditUserController.resendEmailEnabled);
        getSprite(FormElement.SIGN_IN).setVisible(true);
        getSprite(FormElement.NAME_TEXT).setVisible(true);
        getSprite(FormElement.BIRTHDAY_TEXT).setVisible(true);
        getSprite(FormElement.EMAIL_TEXT).setVisible(true);
        getSprite(FormElement.SIGN_IN_GUIDE).setVisible(true);
    }
}
