/*
 * Mode given to form screens; here EDIT and COMPLETE_BASIC_REGISTER are used.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.mode;

public enum RegisterMode {
    EDIT,
    BASIC_REGISTER,
    SIGNUP_REGISTER,
    COMPLETE_BASIC_REGISTER
}
