/*
 * Identifies each player control so that managers and panels can key their buttons in a map.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase.player;

public enum ButtonId {
    PLAY,PAUSE, BACK, NAVIGATION,FOOTER,
    CANCELER, VERIFY, NEXT_CARTOON, PREVIOUS_CARTOON, SELECTION,UNVERIFY,
    USER_NAME, USER_CARTOONS, CARTOON_NAME, CHANGE_EVENT, EXPORT, LIKE, SHARE_LINK

}
