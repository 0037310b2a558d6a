package ir.bratevan.android.wonderfulkafshdoozak.showcase;

/**
 * Told when a showcase row's title is tapped, or one of its tags.
 */
public interface ItemCallback {

    void onItemClick(ShowcaseItem item);

    void onTagClick(ShowcaseItem item, NamedResource tag);
}
