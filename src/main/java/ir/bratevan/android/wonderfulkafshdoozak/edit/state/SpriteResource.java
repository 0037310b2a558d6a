/*
 * Maps each sprite the profile screen loads to its asset name; EditUserScreen passes getName() to
 * ButtonFactory.create for fixed sprites and to dbHelper.getAsset for the gender picture, choosing
 * GENDER_MALE or GENDER_FEMALE by the user's gender.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

enum SpriteResource {
    BACK("btn_back"),
    NAME("edit_textbox_name"),
    BIRTHDAY("edit_textbox_birthday"),
    EMAIL("edit_textbox_email"),
    PASS("edit_textbox_pass"),
    RESEND_EMAIL("edit_btn_resend_email"),
    COMPLETE_REGISTER("edit_btn_complete_signup"),
    SIGN_OUT("edit_btn_signout"),
    SIGN_IN("auth1_btn_already"),
    YES("savewin_btn_yes"),
    NO("savewin_btn_no"),
    BACKGROUND("background"),
    GUIDE_NOT_VERIFIED("edit_guide_email_unverified"),
    GUIDE_VERIFIED("edit_guide_email_verified"),
    GENDER_MALE("gender_pic_B"),
    GENDER_FEMALE("gender_pic_G");

    private final String name;
    SpriteResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
