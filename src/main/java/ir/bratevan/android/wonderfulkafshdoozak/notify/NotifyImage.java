/*
 * Maps each notice-screen image to the asset name string that NotifyScreen passes to the session's
 * asset lookup through getName.
 */
package ir.bratevan.android.wonderfulkafshdoozak.notify;

enum NotifyImage {
    SIGN_UP_PRIZE_BACKGROUND("notify_signup_prize_back"),
    FIRST_ANIMATION_PRIZE_BACKGROUND("notify_first_animation_prize_back"),
    RECEIVE("notify_btn_receive_gift"),
    SIGN_UP_CHECK_MAIL_BACKGROUND("notify_signup_checkmail_back"),
    LETS_GO("btn_lets_go"),
    /**
     * Two constants share the asset name "background", so both resolve to the same lookup key.
     */
    RETRIEVE_EMAIL_BACKGROUND("background"),
    UPDATE_APP_BACKGROUND("background"),
    NOT_NOW("rate_us_btn_no"),
    PURCHASED_INVITE_SIGNUP("notify_purchase_invite_signup");
    private final String name;

    NotifyImage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
