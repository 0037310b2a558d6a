/*
 * Holds a start value and an end value, an actor array, one background, and a list of frames that
 * starts empty. All fields are final references.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;

import java.util.ArrayList;
import java.util.List;

public class SoundGroup {

	public final int startIndex;
	public final int count;
	public final Actor[] items;
	public final Background sound;
	public final List<Frame> entries;

	public SoundGroup(int start, int end, Actor[] items, Background sound) {
		this.startIndex = start;
		// count holds the end argument exactly as passed.
		this.count = end;
		this.items = items;
		this.sound = sound;
		this.entries = new ArrayList<Frame>();
	}

}
