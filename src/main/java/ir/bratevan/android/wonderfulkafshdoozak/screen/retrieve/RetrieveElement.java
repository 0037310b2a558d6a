/*
 * Maps each element of the password-reset screen to the asset key that RetrieveScreen passes to
 * the asset catalog to load its image.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.retrieve;

enum RetrieveElement {

	BACKGROUND("retrieve_back"),
	HINT("retrieve_hint_E"),
	LABLE("retrieve_lable"),
	DONE("retrieve_done"),
	TEXTBOX("textbox_long"),
	BACK("btn_back"),
	NOTIF_BOX("notify_error");

	private final String name;

    private RetrieveElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
