/*
 * Two name kinds, USER_NAME and CARTOON_NAME, carrying no data.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

public enum NameType {
    USER_NAME, CARTOON_NAME
}
