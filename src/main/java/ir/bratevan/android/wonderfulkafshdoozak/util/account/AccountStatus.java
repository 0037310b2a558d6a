/*
 * Maps the session's current user to one of four account states, checking its flags from strongest
 * to weakest so that the first true flag decides the result.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.account;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;

public class AccountStatus {

    public static Status getStatus() {
        User user = AppSession.getInstance().getUser();

        Status status;
        // Verified is checked first, so a verified user reports REGISTERED_VERIFIED even when its
        // registered flag is false.
        if (user.isVerified()) {
            status = Status.REGISTERED_VERIFIED;
        } else if (user.isRegistered()) {
            status = Status.REGISTERED_NOT_VERIFIED;
        } else if (user.isBasicRegistered()) {
            status = Status.BASIC_REGISTERED;
        } else {
            status = Status.NOT_REGISTERED;
        }
        return status;
    }

    public enum Status {
        REGISTERED_VERIFIED, REGISTERED_NOT_VERIFIED, BASIC_REGISTERED, NOT_REGISTERED
    }

}
