/*
 * Wraps an ErrorInfo as a checked exception; every constructor ends in the last one, which takes
 * the exception message from that ErrorInfo.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing;

/**
 * Exception carrying an error code and message.
 */
public class CodedException extends Exception {
    ErrorInfo detail;

    public CodedException(int code, String message) {
        this(new ErrorInfo(code, message));
    }

    public CodedException(int code, String message, Exception cause) {
        this(new ErrorInfo(code, message), cause);
    }

    public CodedException(ErrorInfo detail) {
        this(detail, null);
    }

    public CodedException(ErrorInfo detail, Exception cause) {
        // Reads the message from detail before anything else, so a null detail throws a
        // NullPointerException here.
        super(detail.getMessage(), cause);
        this.detail = detail;
    }

    public ErrorInfo getDetail() {
        return detail;
    }
}
