package ir.bratevan.frameroid.common.callback;

/**
 * The result callback under a name that does not clash with the element listener
 * {@link ir.bratevan.frameroid.core.event.Callback} in files that use both.
 */
public interface ResultCallback<T> extends Callback<T> {
}
