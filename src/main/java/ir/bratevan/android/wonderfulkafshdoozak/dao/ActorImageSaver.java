package ir.bratevan.android.wonderfulkafshdoozak.dao;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;

/**
 * Saves the actors of a pack (table "actor").
 */
public class ActorImageSaver extends EntitySaver<Actor> {

    public ActorImageSaver(Pack pack) {
        super(pack, "actor");
    }
}
