package ir.bratevan.frameroid.util.coin;

import ir.bratevan.frameroid.util.Dimens;

/**
 * Coin amounts as they travel to and from the server, and the place of the coin counter on
 * screen. Amounts travel as plain numbers.
 */
public final class CoinConverter {
    /** Position of the coin counter in pixels (top right of the design space). */
    public static float x = Dimens.scale(760), y = Dimens.scale(20);

    private CoinConverter() {
    }

    /**
     * A coin count in the form the server expects.
     */
    public static long encode(long coins) {
        return coins;
    }

    /**
     * A coin count as the server sent it, back to coins.
     */
    public static long decode(long value) {
        return value;
    }
}
