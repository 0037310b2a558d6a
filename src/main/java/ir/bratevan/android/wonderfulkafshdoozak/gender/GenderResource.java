/*
 * Asset names for the gender screen's sprites; GenderScreen resolves each through the session's
 * asset lookup using getName.
 */
package ir.bratevan.android.wonderfulkafshdoozak.gender;

enum GenderResource {

    BACKGROUND("gender_back"),
    LABLE("gender_lbl"),
    GIRL("gender_pic_G"),
    BOY("gender_pic_B"),
    PROGRESS("signup_progress_1"),
    BACK("btn_back");


    private final String name;

    private GenderResource(String s) {
        this.name = s;
    }

    public String getName() {
        return name;
    }
}
