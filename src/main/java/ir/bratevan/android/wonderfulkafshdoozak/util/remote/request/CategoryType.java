package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

/**
 * Showcase category, sent by name.
 */
public enum CategoryType {

    POPULAR_DAY,

    POPULAR_CURRENT_WEEK,

    POPULAR_WEEK,

    POPULAR_MONTH,

    SELECTED,

    TOP,

    NEW
}
