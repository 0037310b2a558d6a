/*
 * Maps each preference constant to the string key that PreferenceStore reads and writes through
 * getPrefKey. The stored key, not the constant name, identifies saved data. A constant can be
 * renamed without losing values, but changing its string leaves values already saved under the old
 * key unread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.prefs;

public enum PrefKey {

    STAGE_TUTORIAL("stage_tutorial_counter"),
    GALLERY_TUTORIAL("gallery_tutorial_counter"),
    ANIMATION_NAME_POSTFIX("animation_null_name_postfix"),
    BACKGROUND_MUSIC("background_music"),
    GUIDE_VOICE("guide_voice"),
    CAMERA_USED("gallery_camera"),
    SEEN_PACKS("seen_packs"),
    IS_REGISTERED("is_registered"),
    IS_BASIC_REGISTERED("is_basic_registered"),
    REGISTRATION_PRIZE_SHOW_DIALOGUE("registration_prize_show_dialogue"),
    FIRST_CARTOON("first_cartoon"),
    SHOW_FIRST_CARTOON_PRIZE("show_first_cartoon_prize"),
    RATE_US_COUNTER("rate_us_counter"),
    CLICK_SOUND("click_sound"),
    SHOW_AUTH1_COUNTER("show_auth1_counter"),
    USER_EMAIL("user_email"),
    SERVER_KEY("server_key"),
    PUSH_DATA("push_data"),
    TERMS_VERSION("terms_of_service_version"),
    /**
     * Several key strings here do not describe their constants, so look up a constant's key here
     * rather than inferring it from the name.
     */
    LAST_FREE_SILVER_TICKET_TIME("software_serial_number"),
    LAST_FREE_GOLDEN_TICKET_TIME("version_serial_number"),
    LAST_FREE_TAPSELL_COIN_TIME("image_number"),
    NEXT_DAILY_REWARD("sevnort"),
    COIN("release_time"),
    PLAYER_EXPORT_GUIDE("player_export_guide"),
    RUN_SCRIPT("run_script_version"),
    RUN_SCRIPT_HAS_ERROR("run_script_has_error"),
    RUN_SCRIPT_TRY_COUNT("run_script_try_count"),
    SOUND_FILE_CONVERT("sound_file_convert"),
    DOWNLOADED_EVENTS("downloaded_events"),
    SHORT_CACHE_TIME("short_cache_time"),

    /**
     * Short keys like these must stay unique across the enum, or two constants would share one
     * stored value.
     */
    NEXT_DAILY_R_NOTIF("ndrn"),
    RETURN_REMIND_NOTIF("rrn"),
    KAFSHDOOZAK_RECOMMENDATION("ka_f_r"),
    LONG_CACHE_TIME("long_cache_time"),;


    private final String prefKey;

    private PrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public String getPrefKey() {
        return prefKey;
    }
}
