/*
 * Pairs each pack-detail screen image with a fixed asset name string, which getName returns
 * unchanged.
 */
package ir.bratevan.android.wonderfulkafshdoozak.packdetail;

enum StickerImage {
    BACKGROUND("package_back"),
    BACK("package_btn_back"),
    DOWNLOAD("package_btn_download"),
    RETRIEVE("package_btn_retrieve"),
    DEFAULT_STICKER("sticker_empty"),
    LOADING_FIX("wait_loading_fix");
    private final String name;

    StickerImage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
