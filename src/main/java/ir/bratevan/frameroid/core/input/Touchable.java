package ir.bratevan.frameroid.core.input;

import ir.bratevan.frameroid.core.element.Clickable;

/**
 * An element a touch container can hold and drag.
 */
public interface Touchable extends Clickable {
}
