package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

/**
 * One frame of an animation segment: its time in the segment (ms), the drawing order of the
 * segment's actors, and each actor's position in design units.
 */
public class Frame {

	public final long time;
	public final int[] depthOrder;
	public final float[][] positions;

	public Frame(long time, int[] depthOrder, float[][] positions) {
		this.time = time;
		this.depthOrder = depthOrder;
		this.positions = positions;
	}

	/**
	 * A frame as read from a .kaf file, whose depth line is split into its numbers.
	 */
	public Frame(long time, String[] depthOrder, float[][] positions) {
		this(time, parse(depthOrder), positions);
	}

	private static int[] parse(String[] numbers) {
		int[] values = new int[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			values[i] = Integer.parseInt(numbers[i].trim());
		}
		return values;
	}
}
