package ir.bratevan.android.wonderfulkafshdoozak.util.font;

/**
 * The app's fonts, as files under the APK assets: KOODAK for Persian text, ARIAL for Latin text
 * such as email addresses and passwords.
 */
public enum FontType {
    ARIAL("fonts/arial.ttf"),
    KOODAK("fonts/koodak.ttf");

    private final String font;

    FontType(String font) {
        this.font = font;
    }

    /**
     * The asset path to give to Typeface.createFromAsset.
     */
    public String getFont() {
        return font;
    }
}
