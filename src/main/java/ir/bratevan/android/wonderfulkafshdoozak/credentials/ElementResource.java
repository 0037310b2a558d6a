/*
 * Names the image asset behind each credentials element; EmailPasswordScreen passes getName() to
 * AssetCatalog.getAsset to load the bitmap.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

enum ElementResource {
    BACKGROUND("email_back"),
    TEXTBOX("textbox_long"),
    DONE("email_done"),
    PROGRESS("signup_progress_4"),
    BACK("btn_back"),
    NOTIF_BOX("notify_error");
    private final String name;

    ElementResource(String resourceName) {
        this.name = resourceName;
    }

    public String getName() {
        return name;
    }
}
