/*
 * Maps each per-card image (the two tags, the placeholder cover and the loading icon) to the asset
 * name used to look it up.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest;

enum CardImage {
    NEW_PACK_TAG("lanpg_new_packs_tag"),
    DISCOUNT_TAG("chest_tag_discount"),
    NOT_DOWNLOAD_CARD("default_card"),
    LOADING("loading_icon");

    private final String name;

    CardImage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
