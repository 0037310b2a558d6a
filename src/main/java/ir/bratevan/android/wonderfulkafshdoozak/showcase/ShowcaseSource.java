package ir.bratevan.android.wonderfulkafshdoozak.showcase;

/**
 * In snapshot filling, only USER adds verified badge and verification.
 */
public enum ShowcaseSource { SELECTION, USER, EVENT, KAFSHDOOZAK_USER, SEARCH }
