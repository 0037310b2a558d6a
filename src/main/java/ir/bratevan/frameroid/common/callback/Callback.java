package ir.bratevan.frameroid.common.callback;

/**
 * Receives the result of a task that ends later.
 */
public interface Callback<T> {

    void onResult(T result);
}
