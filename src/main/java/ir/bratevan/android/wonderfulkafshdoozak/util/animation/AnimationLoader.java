/*
 * Parses an animation file into an Animation. The file starts with a header line, a duration line
 * and a line of "@"-separated segment durations, followed by segments that each begin after a
 * "--STAGE--" line. loadSegment reads an optional background, a slot count and that many asset
 * names. It creates external placeholders for assets missing from the data cache and records them
 * in the Animation for later download. It then reads frames until "--END-OF-ANIMATION-SEGMENT--".
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalBackground;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalSprite;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import java.lang.reflect.Array;
import java.util.Scanner;

public class AnimationLoader {

	public static Animation loadAnimation(Scanner scanner, AppSession app) {

		String line;

		// The first line is consumed and only logged.
		Log.i("AnimationLoader", "Loading animation with " + scanner.nextLine()
				+ " | " + System.currentTimeMillis());

		line = scanner.nextLine();
		String[] tokens = line.split(":");

		// The text after the first colon is the total duration; for example, a segment line whose
		// value is "100@200" gives two segments of 100 and 200.
		final String duration = tokens[1];

		line = scanner.nextLine();
		tokens = line.split(":");

		final String[] stringSegmentDurations = tokens[1].split("@");

		final Animation animation = new Animation(
				stringSegmentDurations.length, duration,
				stringSegmentDurations);

		int segmentIndex = 0;
		SoundGroup segment;
		// Skips lines until "--STAGE--". If the input ends without one, parsing stops, so segments
		// are numbered by the stages actually found.
		while (scanner.hasNextLine()) {
			line = scanner.nextLine();
			while (!line.equals("--STAGE--") && scanner.hasNextLine()) {
				line = scanner.nextLine();
			}
			if (!line.equals("--STAGE--")) {
				break;
			}
			segment = loadSegment(scanner, segmentIndex, app, animation);
			animation.segments.add(segment);
			segmentIndex++;
		}

		Log.i("AnimationLoader", "Finished loading animation "
				+ System.currentTimeMillis());

		return animation;
	}

	public static SoundGroup loadSegment(Scanner scanner, int segIndex,
			AppSession app, Animation animation) {
		String currentToken;
		int count;
		Background back = null;
		currentToken = scanner.nextLine();

		// The background line is optional; when present, the count line follows it, and otherwise
		// the first line is the count itself.
		if (currentToken.startsWith("BACKGROUND:")
				|| currentToken.startsWith("BACK:")) {
			String backgroundName = currentToken.split(":")[1]; 

			if ((back = app.dataCache.findSound(backgroundName)) == null) {
				back = new ExternalBackground();
				( (ExternalBackground) back).setExternal(true);
				(back).setStorageType(StorageType.EXT_FILE);
				( (ExternalBackground) back).setName(backgroundName);
				animation.getExternalBackgrounds().add( (ExternalBackground) back);
			}

			animation.getBackgrounds().add(back);

			currentToken = scanner.nextLine();
			count = Integer.parseInt(currentToken.split(":")[1]);
		} else {
			count = Integer.parseInt(currentToken.split(":")[1]);
		}

		Actor[] sprites = new Actor[count];

		// Counts non-dummy slots, since each frame carries one position line per real sprite only.
		int yy = count;

		// STEP | READ FILE NAMES OF ASSETS
		for (int i = 0; i < count; i++) {
			currentToken = scanner.nextLine();

			// A dummy leaves its slot null so that later slots keep their indices, which the depth
			// order refers to.
			if (currentToken.equals("--DUMMY--")) {
				sprites[i] = null;
				yy--;
			} else {
				Actor sprite = app.dataCache.findItem(currentToken);

				if (sprite == null) {
					// Sprite does not exists in cache, So should be downloaded
					// at command
					sprite = new ExternalSprite();
					( (ExternalSprite) sprite).setExternal(true);
					sprite.setStorageType(StorageType.EXT_FILE);
					( (ExternalSprite) sprite).setName(currentToken);
					animation.getExternalSprites().add( (ExternalSprite) sprite);
				}

				sprites[i] = sprite;

				animation.getSprites().add(sprite);
			}
		}

		// The segment takes the full slot count, including dummies, plus the background, which may
		// be null.
		SoundGroup segment = new SoundGroup(segIndex, count, sprites, back);

		Frame frame;
		long timeFrame;
		float[][] position;
		String[] position_string;
		// One line after the asset names is skipped before the frames begin.
		scanner.nextLine();
		// STEP | READ ANIMATION'S FRAMES
		currentToken = scanner.nextLine();
		// Each frame is a time line, a "@"-separated depth line, then yy "x@y" lines. For example,
		// 3 slots with one dummy means 2 position lines per frame.
		while (!currentToken.equals("--END-OF-ANIMATION-SEGMENT--")) {

			timeFrame = Long.parseLong(currentToken);
			// STEP | READ Depth Array
			String[] depth_string = scanner.nextLine().split("@");

			// STEP | READ X_Y_Coordinates for each frame
			position = (float[][]) Array.newInstance(float.class,
					new int[] { yy, 2 });
			for (int j = 0; j < yy; j++) {
				position_string = scanner.nextLine().split("@");
				position[j] = new float[2];
				position[j][0] = Float.parseFloat(position_string[0]);
				position[j][1] = Float.parseFloat(position_string[1]);
			}
			frame = new Frame(timeFrame, depth_string, position);
			segment.entries.add(frame);
			currentToken = scanner.nextLine();

		}

		return segment;
	}
}
