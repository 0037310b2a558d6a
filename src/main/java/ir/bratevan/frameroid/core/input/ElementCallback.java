package ir.bratevan.frameroid.core.input;

/**
 * Something elements can be added to, e.g. a touch group that helper methods fill.
 */
public interface ElementCallback<T> {

    void add(T element);

    void add(int index, T element);
}
