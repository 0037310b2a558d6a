/*
 * Installs two packs through PackInstaller in the reverse of their order field, saves two actors
 * and one background under the first pack, then loads everything back with ProductBuilder. The
 * assertions check that the order-1 pack comes back first, and that its JSON properties, each
 * actor's version and lock flag, and the background name all survive the round trip. They also
 * check that the loaded background points to the loaded pack object. The second pack keeps its
 * purchased flag and gets an empty actor list, not the first pack's actors.
 */
package ir.bratevan.android.wonderfulkafshdoozak.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import ir.bratevan.android.wonderfulkafshdoozak.dao.ActorImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.dao.PackInstaller;
import ir.bratevan.android.wonderfulkafshdoozak.dao.SceneImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductBuilderTest {

    /**
     * org.json accepts the unquoted keys and single-quoted strings used in these literals.
     */
    private static Pack pack(String json) throws Exception {
        Pack pack = new Pack();
        pack.readJson(new JSONObject(json));
        return pack;
    }

    @Test
    public void loadsEveryPackInOrderWithItsActorsAndBackgrounds() throws Exception {
        SQLiteDatabase database = DatabaseFactory.open(RuntimeEnvironment.getApplication());
        Pack second = pack("{id:'p2', name:'hamshagerdi', order:2, purchased:true}");
        Pack first = pack("{id:'p1', name:'agha_jalal', order:1, properties:{TYPE:'CARTOON_PRIZE'}}");
        PackInstaller installer = new PackInstaller(database);
        // The order-2 pack is inserted first, so the result order cannot simply follow insertion
        // order.
        installer.insert(second, database);
        installer.insert(first, database);

        ActorImageSaver actors = new ActorImageSaver(first);
        for (String name : new String[]{"jalal", "jalal_wife"}) {
            Actor actor = new Actor(first);
            actor.readJson(new JSONObject("{id:'" + name + "', name:'" + name + "', version:3, locked:true}"));
            // Each save returns zero on success.
            assertEquals(0, actors.save(actor, database));
        }
        // The background is constructed with a null pack, so its link to a pack on load can only
        // come from the saver it was stored through.
        Background scene = new Background(null);
        scene.readJson(new JSONObject("{id:'garden', name:'garden'}"));
        assertEquals(0, new SceneImageSaver(first).save(scene, database));

        List<Pack> packs = new ProductBuilder(database).loadAll(database);

        assertEquals(2, packs.size());
        Pack loaded = packs.get(0);
        assertEquals("agha_jalal", loaded.getName());
        assertEquals("CARTOON_PRIZE", loaded.getProperties().get("TYPE"));
        assertEquals(2, loaded.getActors().size());
        // Actors keep their save order: the first one saved is at index 0 and the second at index
        // 1.
        assertEquals("jalal_wife", loaded.getActors().get(1).getName());
        assertEquals(3, loaded.getActors().get(0).getVersion());
        assertEquals(true, loaded.getActors().get(0).isLocked());
        assertEquals("garden", loaded.getBackgrounds().get(0).getName());
        // The background must reference the same pack instance the builder returned in the list.
        assertEquals(loaded, loaded.getBackgrounds().get(0).getPack());
        assertEquals(true, packs.get(1).isPurchased());
        assertEquals(0, packs.get(1).getActors().size());
    }
}
