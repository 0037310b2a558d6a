/*
 * Keys of the element map that all credentials screens share.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

enum ViewId {
    BACKGROUND,
    BACK,
    PROGRESS,
    DONE,
    EMAIL_TEXTBOX,
    PASS_TEXTBOX,
    CANCEL_KEYBOARD
}
