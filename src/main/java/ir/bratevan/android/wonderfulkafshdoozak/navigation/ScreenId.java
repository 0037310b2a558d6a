package ir.bratevan.android.wonderfulkafshdoozak.navigation;

/**
 * Key of every screen the session caches (AppSession.screens) and the value each screen returns
 * from getScreenType().
 */
public enum ScreenId {
    ABOUT,
    AUTH1,
    BIRTHDAY,
    CHEST,
    COIN,
    EDIT_USER,
    EMAIL,
    EVENT,
    EVENT_SELECT_CARTOON,
    EXPORT,
    GALLERY,
    GENDER,
    LANPG,
    LOADING,
    LOGIN,
    MORE_CARTOON,
    NAME,
    NOTIFY,
    PACK_DETAILS,
    PLAYER,
    POPULAR_CARTOONS,
    RATE_US,
    REDEEM,
    RETRIEVE,
    SEARCH,
    SETTING,
    SHARE_SELECT_CARTOON,
    SHOW_CASE,
    SHOW_CASE_PLAYER,
    SPLASH,
    STAGE
}
