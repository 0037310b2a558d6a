/*
 * Base of the profile-screen states, all sharing one map from form element to UI element. A state
 * is switched in by calling refresh, which hides every mapped element and then lets the subclass's
 * configure show its own set, followed by layoutSprites to position them. draw then paints a fixed
 * list of elements in order. Subclasses override configure and may extend layoutSprites or draw,
 * calling the super version first.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

abstract class BaseEditState {

    /**
     * Shared by reference with the screen and the other states, so visibility and position changes
     * made through one state are seen by all of them.
     */
    private Map<FormElement, UiElement> sprites;

    protected BaseEditState(Map<FormElement, UiElement> sprites) {
        this.sprites = sprites;
    }

    /**
     * Null entries are skipped, so a key mapped to null does not stop the loop.
     */
    private void hideSprites() {
        for (Map.Entry<FormElement, UiElement> entry : sprites.entrySet()) {
            UiElement sprite = entry.getValue();
            if (sprite != null) {
                sprite.setVisible(false);
            }
        }
    }

    /**
     * Returns null for an element with no entry; the methods below call into the result directly,
     * so each element they use must be in the map.
     */
    UiElement getSprite(FormElement formText) {
        return sprites.get(formText);
    }

    /**
     * Called by refresh after every element is hidden; each subclass makes its own elements
     * visible here.
     */
    abstract void configure();

    /**
     * Later calls paint over earlier ones, so BACKGROUND goes first. YES, NO and CANCELER are not
     * in this list; SignOutPrompt draws YES and NO itself.
     */
    protected void draw(Canvas2 canvas) {
        getSprite(FormElement.BACKGROUND).drawContent(canvas);
        getSprite(FormElement.GENDER).drawContent(canvas);
        getSprite(FormElement.NAME_SPRITE).drawContent(canvas);
        getSprite(FormElement.BIRTHDAY_SPRITE).drawContent(canvas);
        getSprite(FormElement.EMAIL_SPRITE).drawContent(canvas);
        getSprite(FormElement.RESEND_EMAIL).drawContent(canvas);
        getSprite(FormElement.GUIDE_VERIFIED).drawContent(canvas);
        getSprite(FormElement.GUIDE_NOT_VERIFIED).drawContent(canvas);
        getSprite(FormElement.SIGN_IN).drawContent(canvas);
        getSprite(FormElement.SIGN_OUT).drawContent(canvas);
        getSprite(FormElement.BACK).drawContent(canvas);
        getSprite(FormElement.NAME_TEXT).drawContent(canvas);
        getSprite(FormElement.BIRTHDAY_TEXT).drawContent(canvas);
        getSprite(FormElement.PASS).drawContent(canvas);
        getSprite(FormElement.EMAIL_TEXT).drawContent(canvas);
        getSprite(FormElement.SIGN_IN_GUIDE).drawContent(canvas);
        getSprite(FormElement.COMPLETE_REGISTER).drawContent(canvas);
    }

    /**
     * Hiding first means an element shown by a previous state stays hidden unless this state's
     * configure shows it again.
     */
    void refresh() {
        hideSprites();
        configure();
    }

    /**
     * Text labels are placed beside their matching sprites, for example NAME_SPRITE at 81,143 and
     * NAME_TEXT at 490,174.
     */
    protected void layoutSprites() {
        ButtonFactory.place(getSprite(FormElement.BACK), 12f, 508f);
        ButtonFactory.place(getSprite(FormElement.NAME_SPRITE), 81f, 143f);
        ButtonFactory.place(getSprite(FormElement.BIRTHDAY_SPRITE), 81f, 220f);
        ButtonFactory.place(getSprite(FormElement.EMAIL_SPRITE), 81f, 300f);
        ButtonFactory.place(getSprite(FormElement.PASS), 233f, 409f);
        ButtonFactory.place(getSprite(FormElement.RESEND_EMAIL), 78f, 350f);
        ButtonFactory.place(getSprite(FormElement.GUIDE_NOT_VERIFIED), 178f, 349f);
        ButtonFactory.place(getSprite(FormElement.GUIDE_VERIFIED), 393f, 349f);
        ButtonFactory.place(getSprite(FormElement.COMPLETE_REGISTER), 321f, 294f);

        ButtonFactory.place(getSprite(FormElement.SIGN_OUT), 321f, 488f);
        ButtonFactory.place(getSprite(FormElement.SIGN_IN), 390f, 488f);
        ButtonFactory.place(getSprite(FormElement.GENDER), 440f, 18f);
        ButtonFactory.place(getSprite(FormElement.NAME_TEXT), 490f, 174f);
        ButtonFactory.place(getSprite(FormElement.BIRTHDAY_TEXT), 490f, 258f);
        ButtonFactory.place(getSprite(FormElement.EMAIL_TEXT), 490f, 340f);
        // This placement is overwritten by the setPosition call below, which derives the hint's
        // position from SIGN_IN.
        ButtonFactory.place(getSprite(FormElement.SIGN_IN_GUIDE), 800f, 500f);
        // the sign-in hint sits right of the sign-in button, vertically centred on it
        getSprite(FormElement.SIGN_IN_GUIDE).setPosition(getSprite(FormElement.SIGN_IN).getX() + getSprite(FormElement.SIGN_IN).getWidth() + Dimens.scale(10),
                getSprite(FormElement.SIGN_IN).getY() + getSprite(FormElement.SIGN_IN).getHeight() / 2f + Dimens.scale(3));
        ButtonFactory.place(getSprite(FormElement.YES), 299f, 300f);
        ButtonFactory.place(getSprite(FormElement.NO), 545f, 300f);
    }


}
