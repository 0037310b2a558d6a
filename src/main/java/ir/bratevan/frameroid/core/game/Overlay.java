package ir.bratevan.frameroid.core.game;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.TouchGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Containers shown above every screen, e.g. notice banners. They are drawn after the screen and
 * get pointer events before the screen's listeners.
 */
public class Overlay {
    private final List<TouchGroup<?>> groups = new ArrayList<TouchGroup<?>>();

    /**
     * Adds a container; attaching one that is already attached does nothing.
     */
    public void attach(TouchGroup<?> group) {
        if (!groups.contains(group))
            groups.add(group);
    }

    /**
     * The attached containers, in attach order.
     */
    public List<TouchGroup<?>> getGroups() {
        return new ArrayList<TouchGroup<?>>(groups);
    }

    public void drawContent(Canvas2 canvas) {
        for (TouchGroup<?> group : getGroups())
            group.drawContent(canvas);
    }
}
