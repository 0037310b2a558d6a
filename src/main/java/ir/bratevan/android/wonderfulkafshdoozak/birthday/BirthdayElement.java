/*
 * Names each image on the birthday screen; getName gives the key that BirthdayScreen.createView
 * looks up through the session's asset helper.
 */
package ir.bratevan.android.wonderfulkafshdoozak.birthday;

enum BirthdayElement {
    BACKGROUND("birthday_back"),
    CAKE("birthday_cake"),

    DAY("birthday_day"),
    MONTH("birthday_month"),
    YEAR("birthday_year"),

    LABLE("birthday_lable"),
    DONE("birthday_done"),
    PROGRESS("signup_progress_3"),
    BACK("btn_back");


    private final String name;

    private BirthdayElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
