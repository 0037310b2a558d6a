package ir.bratevan.android.wonderfulkafshdoozak.showcase;

/**
 * The container of one showcase row, handed to the row's {@link ItemCallback}. A disabled
 * container does not report taps on the row title.
 */
public class ShowcaseItem {

    private final ShowcaseListener row;
    private boolean enabled = true;

    public ShowcaseItem(ShowcaseListener row) {
        this.row = row;
    }

    public ShowcaseListener getRow() {
        return row;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
