package ir.bratevan.frameroid.engine.path;

/**
 * Gives the game's base directory on external storage, e.g. "/company/game/".
 */
public interface BasePathProvider {

    String getBasePath();
}
