/*
 * Names the four notice variants NotifyScreen switches on for layout and navigation.
 */
package ir.bratevan.android.wonderfulkafshdoozak.notify;

public enum NotifyType {
    SIGNUP_CHECK_MAIL,
    RETRIEVE_EMAIL,
    UPDATE_APP,
    PURCHASED_INVITE_SIGNUP
}
