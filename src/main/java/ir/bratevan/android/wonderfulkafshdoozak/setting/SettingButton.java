/*
 * Maps each image used on the settings screen to the key that SettingScreen passes to
 * AssetCatalog.getAsset. Paired constants such as MUSIC_ON and MUSIC_OFF supply the two images of
 * one ToggleButton, and RECOMMEND_GIFT and RECOMMEND are the two images of the recommend button.
 */
package ir.bratevan.android.wonderfulkafshdoozak.setting;

/**
 * define set of used buttons in settings screen.
 */
enum SettingButton {

	BACK("setting_back"),
	ABOUT("setting_btn_about"),
	HOW("setting_btn_how"),
	LETTER("setting_btn_letter"),
	LOG_IN("setting_btn_login"),
	LOG_OUT("setting_btn_logout"),
	MUSIC_ON("setting_btn_music_on"),
	MUSIC_OFF("setting_btn_music_off"),
	NARR_ON("setting_btn_narr_on"),
	NARR_OFF("setting_btn_narr_off"),
	SOUND_ON("setting_btn_sound_on"),
	SOUND_OFF("setting_btn_sound_off"),
	SOUNDS_CONTAINER("setting_sounds_container"),
	RECOMMEND_GIFT("setting_btn_recommend_gift"),
	RECOMMEND("setting_btn_recommend"),
	RECOMMEND_CARD("recommend_postal_card"),
	PREVIOUS("setting_btn_back"),
	KNOB("setting_knob")

	;

	private final String name;

	private SettingButton(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
