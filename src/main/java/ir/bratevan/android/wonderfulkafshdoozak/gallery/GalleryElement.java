package ir.bratevan.android.wonderfulkafshdoozak.gallery;

/**
 * A collection of all elements in the gallery screen, each with its asset name.
 * These are the possible drawable items in this screen.
 */
enum GalleryElement {

    /**
     * Each constant carries its asset name. getName returns that string, for example
     * "gallery_back" for BACKGROUND, not the constant name that name() gives.
     */
    BACKGROUND("gallery_back"),
    BACK("gallery_btn_b"),
    CREATE_CARTOON("gallery_btn_car"),
    PEDIT("gallery_btn_pedit"),
    GUID("gallery_guid"),
    HEADER("gallery_header"),
    PROPIC("gallery_pic_pro"),
    DELETE_CARTOON("gallery_delete_cartoon"),
    EDIT_CARTOON("gallery_edit_cartoon"),
    CARTOON_FRAME("gallery_frame"),
    EDIT_WINDOW("gallery_edit_win"),
    EXPORT("gallery_btn_export"),
    SC_EXPORT("gallery_select_cartoon_export"),
    TEXTBOX("gallery_box"),
    CONFIRM_RENAME("gallery_btn_done"),
    YES_DELETE("gallery_btn_yes"),
    NO_DELETE("gallery_btn_no"),
    NOTIF_BOX("notify_error"),
    SHOW_CASE_ICON("showcase_icon_off"),
    GALLERY_ICON("gallery_icon_on"),
    TRIANGLE("triangle_indicator"),

    ;

    private final String name;

    GalleryElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
