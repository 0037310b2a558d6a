package ir.bratevan.frameroid.core.input;

import ir.bratevan.frameroid.core.event.Callback;

/**
 * The element listener under a name that does not clash with the asynchronous
 * {@link ir.bratevan.frameroid.common.callback.Callback} in files that use both.
 */
public interface TouchListener<T> extends Callback<T> {
}
