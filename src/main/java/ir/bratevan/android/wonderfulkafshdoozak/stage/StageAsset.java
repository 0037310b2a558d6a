/*
 * Names each stage-screen asset by the string key it is loaded under.
 */
package ir.bratevan.android.wonderfulkafshdoozak.stage;

enum StageAsset {
    BACK("create_back"),
    PREVIOUS("create_btn_back"),
    HOME("create_btn_home"),
    PLACES_BTN("create_btn_background"),
    CHARS_BTN("create_btn_ch"),
    CONFIRM("create_btn_con"),
    RESUME("create_btn_cont"),
    START("create_btn_start"),
    STOP("create_btn_stop"),
    FORWARD("create_btn_forward"),
    CONTAINER("create_actor_container"),
    EXIT("create_btn_exit"),
    SAVE("create_btn_save"),
    WIN("savewin_win"),
    HINT("create_hint_name"),
    SELECETD_PACKAGE1("stage_selected_pack"),
    PURCHASE("purchase_in_stage_screen"),
    NEW_PACK_TAG("lanpg_new_packs_tag"),
    NOTIF_BOX("notify_error"),
    CARTOON_FINISHED("create_btn_cartoon_finished"),
    CHEST("lanpg_ganj");

    /**
     * getName returns this asset key, while the inherited name() still returns the constant
     * identifier; for example, BACK gives create_back and BACK.
     */
    private final String name;

    private StageAsset(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
