package ir.bratevan.android.wonderfulkafshdoozak.model;

import ir.bratevan.frameroid.core.asset.AssetPath;

import java.util.List;

/**
 * Root of every image the stage can place (actors and backgrounds), and lookup of an entity by
 * name inside one of a pack's lists.
 */
public abstract class EntityFactory implements AssetPath {

    /**
     * Returns the first entity of the list with this name, or null when none has it or the list is
     * null.
     */
    public static <T extends ImageEntity> T find(List<T> entities, String name) {
        if (entities == null) {
            return null;
        }
        for (T entity : entities) {
            if (entity.getName() != null && entity.getName().equals(name)) {
                return entity;
            }
        }
        return null;
    }
}
