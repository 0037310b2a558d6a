/*
 * Maps screen coordinates into a stage space and holds ten character slots with matching slot ids.
 * The constructor subtracts fixed margins from the screen size and derives scales, so the area
 * inside the margins stretches to the game's width and height.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation2;

import ir.bratevan.android.wonderfulkafshdoozak.model.ImageEntity;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.Screen;
import ir.bratevan.frameroid.util.Dimens;

/**
 * Representation of animation stage
 * At any given time it is aware of slots and characters currently swapped
 */
public class Stage {

    /**
     * Background of the stage
     */
    public ImageEntity background;
    /**
     * Characters of stage
     */
    public final DummyActor[] characters = new DummyActor[10];
    /**
     * Same length as characters; AnimationRecorder writes all ten values in every frame.
     */
    public final int[]slotIds = new int[10];
    private final float originX;
    private final float originY;
    public final float scaleX;
    public final float scaleY;

    public Stage(AppSession appSession) {
        Screen screen = appSession.game.getScreenSize();
        // Inner width leaves a scaled margin of 78 on each side, and height leaves 47 on each
        // side.
        float width = screen.getWidth() - Dimens.scale(78) * 2;
        float height = screen.getHeight() - Dimens.scale(47) * 2;
        originX = Dimens.scale(78);
        originY = Dimens.scale(47);
        // Example: screen width 1280 with a margin of 78 gives 1124; a game width of 1000 gives a
        // scale of about 0.89.
        scaleX = appSession.game.getGameWidth() / width;
        scaleY = appSession.game.getGameHeight() / height;
    }

    /**
     * The left margin maps to 0 and the right margin edge maps to the game width, since (originX +
     * width - originX) * gameWidth / width = gameWidth.
     */
    public float toStageX(float coordinateX) {
        return (coordinateX - originX) * scaleX;
    }

    public float toStageY(float coordinateY) {
        return (coordinateY - originY) * scaleY;
    }
}
