/*
 * Plays an animation one segment at a time. Each segment has its own sound track in a MediaPlayer,
 * and sprites move to the frame whose time the audio position has reached. play starts at segment
 * 0. update is polled to advance frames by the audio position and to move to the next segment when
 * the track stops or the frames run out. seek maps a percentage to a segment and offset through
 * cumulativeTimes. The locked flag, shared by seek, update, play and draw, keeps draw idle while
 * state is rebuilt. elapsedOffset adds the earlier segments' durations so that progress spans the
 * whole animation.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.Loadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class NavAnimationPlayer implements Player {

	private Bitmap backgroundImage;
	private State state;
	private State previousState;
	/**
	 * A nominal 225 per segment, used only to compute totalTime for the progress adjustment.
	 */
	private final int segmentTime = 225;

	private long totalTime = 0;

	private Animation animation;
	private Loadable[] sprites;
	private SoundGroup currentSegment;
	private Frame currentFrame;
	private final AppSession app;
	private final FileIO storage;
	private final Account animationSource;
	private MediaPlayer player;
	/**
	 * Fallback depth order and positions for four slots, used when no frame is available.
	 */
	private static final int[] DEFAULT_INDICES = new int[] { 0, 1, 2, 3 };
	private static float[][] DEFAULT_POSITIONS = new float[][] {
			new float[] { 1, 1 }, new float[] { 1, 1 }, new float[] { 1, 1 },
			new float[] { 1, 1 } };

	/**
	 * Starts locked, so draw shows nothing until play or seek clears the lock.
	 */
	private boolean locked = true;

	/**
	 * Sum of the durations of segments before the current one, added to the audio position to get
	 * overall time.
	 */
	private int elapsedOffset = 0;
	private int segmentIndex = 0;
	private int frameIndex = 0;
	private float progress = 0;

	public NavAnimationPlayer(AppSession app, Account animationSource2) {
		this.app = app;
		animationSource = animationSource2;
		storage = this.app.game.getStorage(); //android
		initialize();
	}

	/**
	 * An empty segment gets a placeholder frame at time 0 so that currentFrame is never left
	 * pointing into another segment.
	 */
	private void switchSegment(final int newIndex) {
		currentSegment = animation.segments.get(newIndex);
		if (currentSegment.entries.size() > 0) {
			currentFrame = currentSegment.entries.get(0);
		} else {
			currentFrame = new Frame(0, new int[] { 0, 1, 2, 3 }, DEFAULT_POSITIONS);
		}
		frameIndex = 0;
		segmentIndex = newIndex;
	}

	/**
	 * Picks the track by segmentIndex, so switchSegment must run first. A new MediaPlayer is
	 * created each time, replacing the field without releasing the old one, so the caller releases
	 * it beforehand.
	 */
	private void startAudio(final int offset) {
		Log.i("NavAnimationPlayer", "Starting animation musing from offset : "
				+ offset);
		player = new MediaPlayer();
		try {
			player.setDataSource(app.game.getStorage().getPath(
					animationSource.getSoundPath(segmentIndex)));
			player.prepare();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (IOException e) {
			Log.e("NavAnimationPlayer", "Could not open stream to animation track : "
					+ segmentIndex);
		}
		player.start();
		if (offset != 0)
			player.seekTo(offset);
	}

	/**
	 * Moves forward until the current frame's time reaches the target. With frames at 0, 100 and
	 * 200, a time of 150 stops on the frame at 200. Returns false once frames are exhausted or the
	 * audio has stopped, which update treats as the end of the segment.
	 */
	private boolean advanceTo(int time) {
		while (currentFrame.time < time && frameIndex < currentSegment.entries.size()) {
			frameIndex++;
			if (frameIndex < currentSegment.entries.size()) {
				currentFrame = currentSegment.entries.get(frameIndex);
			}
		}
		return frameIndex < currentSegment.entries.size()
				&& player.isPlaying();
	}

	/**
	 * Sprite slots mirror group.items, with null for dummies, so depth-order indices address the
	 * same slots the loader used.
	 */
	private void loadSprites() throws Exception {
		int index = 0;
		SoundGroup group = animation.segments.get(segmentIndex);
		if (group.sound != null) {
			backgroundImage = ImageLoader.load(group.sound, app.game);
		} else {
			backgroundImage = null;
		}
		sprites = new Loadable[group.count];
		for (Actor sprite : group.items) {
			if (sprite == null) {
				sprites[index] = null;
			} else {
				sprites[index] = new ImageSprite(sprite);
				sprites[index].onLayoutChange(app.game);
			}
			index++;
		}
	}

	/**
	 * index advances only on non-null sprites, because the loader reads position rows for real
	 * sprites only.
	 */
	private void applyPositions() {
		int index = 0;
		for (Loadable bmp : sprites) {
			if (bmp != null) {
				bmp.setX(Dimens.scale(currentFrame.positions[index][0]));
				bmp.setY(Dimens.scale(currentFrame.positions[index][1]));
				index++;
			}
		}
	}

	/**
	 * Expects player and sprites to be set; it is called before every segment change.
	 */
	private void releaseResources() {
		if (backgroundImage != null && !backgroundImage.isRecycled()) {
			backgroundImage.recycle();
		}
		player.stop();
		player.release();
		for (Loadable x : sprites) {
			if (x != null) {
				x.release();
			}
		}
	}

	/**
	 * Decodes the background again and re-lays out the sprites, for use after a seek or when
	 * returning from the background.
	 */
	private void reloadImage() {
		if (currentSegment != null && currentSegment.sound != null) {
			try {
				backgroundImage = ImageLoader.load(currentSegment.sound, app.game);
			} catch (Exception e) {
				Log.e("NavAnimationPlayer", "Could not init image");
			}
		}
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				try {
					sprites[i].onLayoutChange(app.game);
				} catch (Exception e) {
					Log.e("NavAnimationPlayer", "Could not init image");
				}
			}
		}
	}

	/**
	 * Loads the whole file up front. If loading fails, state stays INIT and draw shows only the
	 * background or a cleared canvas. Closing the scanner closes the stream too, so the stream is
	 * closed directly only when no scanner was made.
	 */
	private void initialize() {
		state = State.INIT;
		InputStream is = null;
		Scanner scanner = null;
		try {
			is = storage.openInput(animationSource.getAnimationPath());
			scanner = new Scanner(is);
			animation = AnimationLoader.loadAnimation(scanner, app);
			totalTime = animation.segments.size() * segmentTime;
			state = State.IDLE;
		} catch (Exception e) {
			Log.e("NavAnimationPlayer", "Could not init animation", e);
		} finally {
			if (scanner != null) {
				scanner.close();
			} else if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("NavAnimationPlayer", "Could not close animation stream", e);
				}
			}
		}
	}

	/**
	 * Polls every 100 ms for up to 1000 tries, then takes the lock whether or not it was freed;
	 * the caller must set locked back to false.
	 */
	private void waitUnlocked() {
		int limit = 0;
		synchronized (this) {
			while (locked && limit++ < 1000) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			locked = true;
		}
	}

	@Override
	public float getProgress() {

		// Recomputed only while playing, or when the state before the last seek was IDLE;
		// otherwise the last value is returned.
		if ((state == State.PLAY || previousState == State.IDLE) && player != null) {
			this.progress = ((float) this.elapsedOffset + player.getCurrentPosition())
					* 100.0f / animation.duration;
			float totalAnimationTime = animation.duration;

			// When the duration exceeds twice totalTime and the audio position is still below
			// duration minus totalTime, totalTime is taken off the denominator. For example,
			// duration 10000 with 4 segments gives totalTime 900 and a denominator of 9100.
			if (totalAnimationTime > totalTime * 2 && totalAnimationTime
					- totalTime  > player.getCurrentPosition()) {
				totalAnimationTime = totalAnimationTime - totalTime;
			}
			this.progress = ((float) this.elapsedOffset + player.getCurrentPosition())
					* 100.0f / (totalAnimationTime);
		}

		return progress;
	}

	@Override
	public void seek(float progress2) {
		previousState = state;

		waitUnlocked();
		state = State.SEEK_BACK;
		long time = 0;
		int seekIndex = -1;
		Log.i("NavAnimationPlayer", "Seeking : " + progress2 + " %");
		try {
			// With durations 100, 200 and 300 and progress 50, time is 300. The loop stops at
			// segment 1 with an offset of 100, leaving 200 into that segment. The loop never goes
			// past the last segment.
			time = (long) ((this.animation.duration / 100.0f) * progress2);
			elapsedOffset = 0;

			do {
				seekIndex++;
				if (seekIndex > 0) {
					elapsedOffset = (int) (elapsedOffset + this.animation.segmentDurations[seekIndex - 1]);
				}
			} while (time > this.animation.cumulativeTimes[seekIndex]
					&& seekIndex < (this.animation.segmentDurations.length - 1));

			time = (time - elapsedOffset);

			Log.i("NavAnimationPlayer", "Seeking : " + seekIndex
					+ " Sequence index , time : " + time);

			// A different segment needs a full rebuild, and audio is paused again unless it was
			// playing before the seek.
			if (segmentIndex != seekIndex) {
				releaseResources();
				switchSegment(seekIndex);
				loadSprites();
				startAudio((int) time);
				if (previousState != State.PLAY)
					player.pause();
				advanceTo((int) time);
				reloadImage();
			} else {
				// Within the same segment it rewinds to frame 0 first, because advanceTo only
				// moves forward.
				currentFrame = currentSegment.entries.get(0);
				frameIndex = 0;
				player.seekTo((int) time);
				advanceTo((int) time);
			}
			applyPositions();
		} catch (Exception e) {
			Log.e("NavAnimationPlayer", "Could not seek to " + progress2, e);
		}

		// Seeking after the end returns the player to IDLE so it can be played again.
		if (previousState == State.FINISHED) {
			previousState = State.IDLE;
		}
		state = previousState;
		// The lock is released even when the seek failed.
		locked = false;
	}

	/**
	 * Draws nothing while locked. Depth entries are drawn from last to first, so indices[0] ends
	 * on top; entries past the slot array or pointing at dummy slots are skipped.
	 */
	public void draw(Canvas2 canvas) {
		if (locked)
			return;

		final int[] indices = (currentFrame != null ? currentFrame.depthOrder : DEFAULT_INDICES);

		switch (state) {
		case IDLE:
			if (backgroundImage == null) {
				canvas.clear();
			} else {
				canvas.drawBitmap(backgroundImage, 0, 0);
			}
			for (int j = indices.length - 1; j >= 0; j--) {
				if (indices[j] < sprites.length && sprites[indices[j]] != null) {
					sprites[indices[j]].drawContent(canvas);
				}
			}
			break;
		case PLAY:
		case FINISHED:
			if (backgroundImage == null) {
				canvas.clear();
			} else {
				canvas.drawBitmap(backgroundImage, 0, 0);
			}
			for (int j = indices.length - 1; j >= 0; j--) {
				if (indices[j] < sprites.length && sprites[indices[j]] != null) {
					sprites[indices[j]].drawContent(canvas);
				}
			}

			break;
		case INIT:
			if (backgroundImage == null) {
				canvas.clear();
			} else {
				canvas.drawBitmap(backgroundImage, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public State getState() {
		return state;
	}

	public Animation getAnimation() {
		return animation;
	}

	/**
	 * Only acts while playing. The state is checked again after waiting for the lock, since a
	 * concurrent call may have changed it.
	 */
	public void update() {
		if (state != State.PLAY)
			return;
		waitUnlocked();
		if (state == State.PLAY) {
			if (!player.isPlaying()
					|| !advanceTo(player.getCurrentPosition())) {
				// Swap audio player and play next track
				Log.i("NavAnimationPlayer", "Switching to next track");
				// On the last segment the player becomes FINISHED and the audio is left as it is.
				if (segmentIndex < animation.segments.size() - 1) {
					elapsedOffset = (int) (elapsedOffset +   animation.segmentDurations[segmentIndex]);
					releaseResources();
					switchSegment(segmentIndex + 1);
					// Emptying the slots first means that a failed load leaves nothing to draw or
					// position, rather than sprites that have already been released.
					sprites = new Loadable[0];

					try {
						loadSprites();
					} catch (Exception e) {
						Log.e("NavAnimationPlayer", "Could not switch to next track", e);
					}

					startAudio(0);

				} else {
					state = State.FINISHED;
				}
			}
			applyPositions();
		}

		locked = false;
	}

	/**
	 * Always restarts from segment 0 with a zero offset, holding the lock until the first segment
	 * is ready.
	 */
	public boolean play() {

		locked = true;

		Log.i("NavAnimationPlayer", "Started playing animation");

		elapsedOffset = 0;
		frameIndex = 0;

		try {
			switchSegment(0);
			loadSprites();
			startAudio(0);
		} catch (Exception e) {
			Log.e("NavAnimationPlayer", "Could not start animation", e);
			return false;
		}

		state = State.PLAY;
		locked = false;

		return true;
	}

	/**
	 * Decodes the images again and resumes audio, except when paused or finished.
	 */
	public void restore() {

		reloadImage();
		if (player != null && state != State.IDLE && state != State.FINISHED) {
			player.start();
		}
	}

	/**
	 * Frees images and pauses audio but keeps the MediaPlayer, so restore can start it again.
	 */
	public void release() {
		if (backgroundImage != null) {
			backgroundImage.recycle();
		}
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					sprites[i].release();
				}
			}
		}
		if (player != null)
			player.pause();
	}

	public void pause() {
		if (player != null)
			player.pause();
		state = State.IDLE;
	}

	public void resume() {

		if (player != null)
			player.start();
		state = State.PLAY;
	}

	/**
	 * Releases resources only once a segment has been loaded, since releaseResources needs both
	 * the player and the sprites.
	 */
	public void dispose() {
		if (player != null && sprites != null)
			releaseResources();
		Log.i("NavAnimationPlayer", "Animation renderer disposed");
	}

	public State getPreviousState() {
		return previousState;
	}

}
