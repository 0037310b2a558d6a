/*
 * Holds one parsed animation. It keeps the total duration, the duration of each segment with
 * running totals, the list of loaded segments, and lazily created sets of the actors, backgrounds
 * and external assets that those segments reference. The constructor sets only the timing data.
 * The segments and asset sets are filled afterwards as each segment is read.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalBackground;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalSprite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Animation {

	private Set<Actor> sprites;
	private Set<Background> backgrounds;
	private Set<ExternalSprite> externalSprites;
	private Set<ExternalBackground> externalBackgrounds;
	/** Number of segments in given animation sequence. */
	public final int segmentCount;

	public final List<SoundGroup> segments;

	public final long duration;

	/**
	 * Per-segment durations in file order, parsed from the "@"-separated header values.
	 */
	public final Long[] segmentDurations;
	/**
	 * Running totals of segmentDurations, where entry i is the sum of durations 0..i. For example,
	 * "100@200@300" gives 100, 300 and 600, which lets a time be mapped to the segment containing
	 * it.
	 */
	public final long[] cumulativeTimes;

	/**
	 * The duration string and every segment duration must parse as a long, or
	 * NumberFormatException propagates to the caller. segmentCount is stored as given, and
	 * segments starts empty.
	 */
	public Animation(int segmentCount, String duration,
			String[] stringSegmentDurations) {
		this.segmentCount = segmentCount;
		this.duration = Long.parseLong(duration);
		segmentDurations = new Long[stringSegmentDurations.length];
		for (int i = 0; i < stringSegmentDurations.length; ++i) {
			segmentDurations[i] = Long.valueOf(stringSegmentDurations[i]);
		}
		cumulativeTimes = prefixSums(segmentDurations);
		segments = new ArrayList<SoundGroup>();
	}

	private static long[] prefixSums(Long[] arr) {
		long[] axn = new long[arr.length];
		long sum = 0;
		for (int i = 0; i < arr.length; ++i) {
			sum = sum + arr[i];
			axn[i] = sum;
		}
		return axn;
	}
	
	/**
	 * Each of these getters creates its set on first use, so later calls return and add to the
	 * same set.
	 */
	public Set<Actor> getSprites(){
		if(sprites == null)
			sprites = new HashSet<Actor>();
		return sprites;
	}

	public Set<Background> getBackgrounds(){
		if(backgrounds == null)
			backgrounds = new HashSet<Background>();
		return backgrounds;
	}

	public Set<ExternalSprite> getExternalSprites(){
		if(externalSprites == null)
			externalSprites = new HashSet<ExternalSprite>();
		return externalSprites;
	}
	
	public Set<ExternalBackground> getExternalBackgrounds(){
		if(externalBackgrounds == null)
			externalBackgrounds = new HashSet<ExternalBackground>();
		return externalBackgrounds;
	}

}
