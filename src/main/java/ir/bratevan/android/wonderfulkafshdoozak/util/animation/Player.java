/*
 * Contract for animation players: current state, progress as a percentage, and seeking by
 * percentage.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

public interface Player {

	public static enum State {
		IDLE, INIT, PLAY, SEEK_BACK, FINISHED
	}

	public float getProgress();

	public void seek(float progress);

	public State getState(); 

}
