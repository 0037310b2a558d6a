/*
 * Lists the shared chest images by asset name; ChestBitmaps looks up CURRENT_PRICE, PAST_PRICE,
 * CONFIRM and COIN through the asset catalog.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest;

enum ChestImage {
    BACKGROUND("chest_back"),
    CURRENT_PRICE("chest_price"),
    PAST_PRICE("chest_past_price"),
    CONFIRM("chest_confirm"),
    COIN("coin_transfer"),
    BACK("chest_btn_back"),
    REDEEM("chest_btn_redeem"),
    EMPTY("empty");

    private final String name;

    ChestImage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
