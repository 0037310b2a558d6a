package ir.bratevan.android.wonderfulkafshdoozak.util.animation2;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.frameroid.ui.BitmapView;

/**
 * Character view on the animation stage that keeps a reference to its actor.
 */
public class DummyActor extends BitmapView {
    /**
     * Keeps the actor for snapshots and stage-header names; the view starts out visible.
     */
    private Actor actor;
    public DummyActor(Actor actor, float x, float y) {
        super(actor, x, y);
        this.actor = actor;
        visible=true;
    }

    public Actor getActor() {
        return actor;
    }
}
