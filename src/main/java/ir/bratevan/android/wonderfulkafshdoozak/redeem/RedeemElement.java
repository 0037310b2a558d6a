/*
 * Keys for each redeem-screen widget, used to store and look up elements in the shared element
 * map.
 */
package ir.bratevan.android.wonderfulkafshdoozak.redeem;

public enum RedeemElement {

    BACK,BACKGROUND,
    CANCELER,CONFIRM,HELP,
    TEXT_BOX,REWARD_DESC,GIFT_CLOSED,
    GIFT_OPEN,KEYBOARD,COIN_CONTAINER,
    REWARD_SLIDER,CONSUME,
    PACKS_COIN_DESC,PACKS_COIN
}
