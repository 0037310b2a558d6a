package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

/**
 * A collection of the main menu elements, each with its asset name.
 * These are the possible drawable items in this screen.
 */
enum RewardElement {

    /**
     * getName returns the asset string, for example "lanpg_ganj" for CHEST. Names differ from the
     * SceneElement keys, for example DAILY_REWARD_ENABLED versus ENABLED_DAILY_REWARD.
     */
    BACK("lanpg_p_back"),
    CARTOON("lanpg_newc"),
    CHEST("lanpg_ganj"),
    FOOTER("lanpg_p_footer"),
    SHOWCASE("lanpg_gallery"),
    SETTING("lanpg_sett"),
    CONFIRM("btn_done"),
    TAPSELL("lanpg_daily_reward_tapsell"),
    REWARD_GUIDE("lanpg_daily_reward_tapsell_guide"),
    REWARD_WINDOW("lanpg_daily_reward_win"),
    DAILY_REWARD_ENABLED("lanpg_daily_reward_enabled"),
    DAILY_REWARD_DISABLED("lanpg_daily_reward_disabled"),
    NEW_PACK_TAG("lanpg_new_packs_tag"),

    MESSAGE_WIN("lanpg_message_win"),
    INBOX("lanpg_inbox"),
    RECOMMEND("lanpg_btn_recommend"),
    EVENT("lanpg_event")
    ;

    private final String name;

    RewardElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
