package ir.bratevan.android.wonderfulkafshdoozak.util.billing;

/**
 * Outcome of a billing operation: the store's response code, or one of BillingHelper's own
 * negative codes, with a message. 0 is success and -1005 a purchase the user cancelled.
 */
public class ErrorInfo {
    int response;
    String message;

    public ErrorInfo(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "ErrorInfo: " + message + " (response " + response + ")";
    }
}
