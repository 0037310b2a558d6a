/*
 * Keys for the edit-user form's element map, which the form states use to look up and show
 * individual sprites and texts.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

public enum FormElement {
    BACK,
    NAME_SPRITE,
    BIRTHDAY_SPRITE,
    EMAIL_SPRITE,
    PASS,
    RESEND_EMAIL,
    COMPLETE_REGISTER,
    SIGN_OUT,
    SIGN_IN,
    GUIDE_NOT_VERIFIED,
    GUIDE_VERIFIED,
    GENDER,
    BACKGROUND,
    NAME_TEXT,
    BIRTHDAY_TEXT,
    EMAIL_TEXT,
    SIGN_IN_GUIDE,
    YES,
    NO,
    CANCELER;


}
