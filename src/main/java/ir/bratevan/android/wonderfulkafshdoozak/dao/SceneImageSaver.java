package ir.bratevan.android.wonderfulkafshdoozak.dao;

import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;

/**
 * Saves the backgrounds (scenes) of a pack (table "background").
 */
public class SceneImageSaver extends EntitySaver<Background> {

    public SceneImageSaver(Pack pack) {
        super(pack, "background");
    }
}
