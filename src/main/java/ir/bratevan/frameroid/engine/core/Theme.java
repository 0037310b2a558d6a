package ir.bratevan.frameroid.engine.core;

/**
 * The look the game gives to its keyboards.
 */
public class Theme {
}
