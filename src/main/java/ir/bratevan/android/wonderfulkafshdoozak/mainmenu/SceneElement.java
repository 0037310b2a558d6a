/*
 * Keys for the main menu UI elements in the map that RewardScene and its subclasses read. Unlike
 * RewardElement, these carry no asset name.
 */
package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

/**
 * Common Scene Element.
 */
public enum SceneElement {
    STAGE,
    CHEST,
    SHOWCASE,
    EVENT,
    SETTING,
    CONFIRM,
    TAPSELL,
    COIN_CONTAINER,
    BACKGROUND,
    FOOTER,
    REWARD_WINDOW,
    REWARD_GUIDE,
    REWARD_COUNTER,
    NEW_TAG,
    CANCELER,

    ENABLED_DAILY_REWARD,
    DISABLED_DAILY_REWARD,

    MESSAGE_WIN,
    CONFIRM_MSG,

    INBOX,
    RECOMMEND
    ;
}
