/*
 * Maps each login-screen image to the asset name that the screen looks up through the database
 * helper when building its sprites.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.login;

enum LoginAsset {
	
	BACKGROUND("login_back"),
	FORGOT("login_btn_for"),
	HINT_EMAIL("login_hint_E"),
	HINT_PASS("login_hint_P"),
	TEXTBOX("textbox_long"),
	DONE("login_done"),
	BACK("btn_back"),
	NOTIF_BOX("notify_error");
	
	private final String name;

	private LoginAsset(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
}
