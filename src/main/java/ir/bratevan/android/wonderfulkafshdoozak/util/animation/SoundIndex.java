/*
 * Builds name lookups over the packs returned by the session's getProducts, with one map for
 * actors, one for backgrounds and one for the packs themselves. The maps are filled once in the
 * constructor, so packs added to the list afterwards are not indexed. Each find method returns
 * null for an unknown name.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundIndex {

	private Map<String, Background> soundsByName;
	private Map<String, Actor> itemsByName;
	private Map<String, Pack> groupsByName;
	private List<Pack> groups;

	public SoundIndex(AppSession session) {
		this.soundsByName = new HashMap<String, Background>();
		this.itemsByName = new HashMap<String, Actor>();
		this.groupsByName = new HashMap<String, Pack>();
		this.groups = session.getProducts();
		for (Pack actorGroup : groups) {
			for (Actor item : actorGroup.getActors()) {
				// Names are not scoped by pack. If a later pack has an actor or background with
				// the same name, it replaces the earlier entry in the map.
				this.itemsByName.put(item.getName(), item);
			}
			for (Background sound : actorGroup.getBackgrounds()) {
				this.soundsByName.put(sound.getName(), sound);
			}
			this.groupsByName.put(actorGroup.getName(), actorGroup);
		}
	}

	public Background findSound(String name) {
		return this.soundsByName.get(name);
	}

	public Actor findItem(String name) {
		return this.itemsByName.get(name);
	}

	public Pack findGroup(String group) {
		return this.groupsByName.get(group);
	}
}
