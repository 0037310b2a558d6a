/*
 * Unchecked exception for purchase errors, with an optional message, so callers need no throws
 * clause.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

public class PurchaseException extends RuntimeException {

    public PurchaseException() {
    }

    public PurchaseException(String message) {
        super(message);
    }
}
