package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

/**
 * Admin moderation state of a cartoon, sent by name.
 */
public enum VerificationAction {

    VERIFIED,

    UNVERIFIED,

    SELECTED_CANDIDATE,

    UN_SELECTED_CANDIDATE,

    NOT_VIEWED
}
