/*
 * Says which credential to edit; EMAIL_PASSWORD has no dedicated screen in CredentialsController.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

public enum EditField {
    EMAIL_PASSWORD(),
    EMAIL(),
    PASSWORD();

}
