/*
 * Turns an animation file's header into a 400x240 JPEG thumbnail of its first frame, and checks
 * that its per-segment sound files still exist. load walks the header for background and character
 * names and looks each one up in the data cache. It creates external placeholders for names it
 * cannot find. If any placeholders were made, it downloads them before drawing. takeSnapshot then
 * reads the first frame's positions from the same Scanner, so that Scanner must not be read by
 * anything in between. Every outcome ends in a Callback call, carrying either the snapshot's path
 * or false and null.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalBackground;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalSprite;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.DummyActor;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.CacheFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class AnimationController {

	private static final String TAG = AnimationController.class.getName();

	/**
	 * Supplies the animation file path and the per-segment sound paths; it can be replaced with
	 * setAnimationSource before load or validate.
	 */
	private Account animationSource;

	private FileIO storage;

	public  AnimationController(Account animationSource) {
		this.animationSource = animationSource;
		storage = AppSession.getInstance().game.getStorage(); //android
	}
		
	/**
	 * success true is paired with the written snapshot's path, and false is paired with null.
	 */
	public interface Callback  {
		void onResult(boolean success, AssetPath thumbPath);
	}
	

	/**
	 * Expects the scanner to sit on the first of charactersNum "x@y" lines, one per entry of
	 * characters in the same order. So characters must hold at least charactersNum actors. The
	 * scanner is closed on every exit.
	 */
	private void takeSnapshot(Scanner scanner, int charactersNum,ArrayList<Actor> characters,
			Background bacgraoundSource, Callback callback) {

		try {


			float[][] positions;
			DummyActor[] dummies;

			Log.i(TAG, "making snapshot");
			// Allocates a charactersNum by 2 array; each row is then replaced with a fresh pair as
			// its line is parsed.
			positions = (float[][]) Array.newInstance(float.class,
					new int[] {charactersNum, 2});
			dummies = new DummyActor[charactersNum];


			for (int i = 0; i < charactersNum; i++) {
				
				final String[] position_string = scanner.nextLine().split("@");
				positions[i] = new float[2];
				positions[i][0] = Float.parseFloat(position_string[0]);
				positions[i][1] = Float.parseFloat(position_string[1]);
				
				// Wraps each character in an 80x80 DummyActor that only carries its source and
				// position for drawing.
				dummies[i] = new DummyActor(characters.get(i),80,80);
				dummies[i].setPosition(positions[i][0], positions[i][1]);
			}

			// Each snapshot is written to the same fixed path under external files, so a new
			// snapshot replaces the previous one.
			CacheFile snapShot = new CacheFile(
					"/animations/temporarySnapShot.jpgg", StorageType.EXT_FILE, true);
			Bitmap snapshotBitmap = Bitmap.createBitmap(400,240,
					Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(snapshotBitmap);
			
			// With no background, the thumbnail gets a black fill instead.
			if (bacgraoundSource == null) {
				canvas.drawRGB(0, 0, 0);
			} else {
				Bitmap backgroundBitmap =
				ImageLoader.load(bacgraoundSource,
						AppSession.getInstance().game, 400, 240);
				
				canvas.drawBitmap(backgroundBitmap, 0, 0, null);
				// The background's pixels are already on snapshotBitmap, so its own bitmap can be
				// freed at once.
				backgroundBitmap.recycle();
			}

			for (DummyActor spriteRes : dummies) {

				if (spriteRes != null) {
					
					Bitmap sprite;
					
					 sprite = ImageLoader.load(spriteRes.getSource(),
							AppSession.getInstance().game, 80, 80);//android
					// Positions are divided by 2.5 to fit the 400x240 thumbnail, so a sprite at
					// 500,300 is drawn at 200,120.
					canvas.drawBitmap(sprite, spriteRes.getX()/2.5f ,
							spriteRes.getY()/2.5f, null);// android

					sprite.recycle();
				}
			}
			

			OutputStream os = AppSession.getInstance().game.getStorage().openOutput(snapShot); //android
			// JPEG quality 60 keeps the thumbnail small; the stream is closed before the callback
			// so the file is complete when the caller reads it.
			snapshotBitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
			os.close();
			
			snapshotBitmap.recycle();
			System.gc();
			callback.onResult(true,snapShot);
			Log.i(TAG, "snapShot taken Successfully");
		} catch (IOException e) {

			callback.onResult(false,null);
			Log.e(TAG, "Error on creating snapshot from animation's first frame",e);
		} catch (ArrayIndexOutOfBoundsException e) {
			callback.onResult(false,null);
			Log.e(TAG, "Array Index Out Of Bounds Exception in taking snapshot",e);
		} finally {
			// Closing here covers both the direct call and the download callback path, which both
			// hand over the same scanner.
			scanner.close();
		}
	}

	public void setAnimationSource(Account animationSource) {
		this.animationSource = animationSource;
	}

	/**
	 * Parses the header up to "--ANIMATION--", collecting the background and characters. It then
	 * either snapshots immediately or first downloads missing assets. The callback may run later,
	 * from the download's completion.
	 */
	public  void load(final Callback callback) {
		Log.i(TAG, "start loading animation");
		final Set<ExternalSprite> externalSprites = new HashSet<ExternalSprite>();
		final Set<ExternalBackground> externalBackground = new HashSet<ExternalBackground>();
		// Storage is fetched again on each load rather than relying on the constructor's copy.
		storage = AppSession.getInstance().game.getStorage(); //android
		try {
			final ArrayList<Actor> characters = new ArrayList<Actor>();
			int charactersNum_int = 0;
			final Scanner scanner;
			Background backgroundImage = null;
			String line;
			InputStream is = storage.openInput(animationSource.getAnimationPath());
			scanner = new Scanner(is);
			// The first line is read before the loop and the next at its end, so the loop
			// condition tests the line just read. It stops at "--ANIMATION--" or when the input
			// runs out.
			line = scanner.nextLine();
			
			do {
				
				if (line.startsWith("BACKGROUND:") ||  line.startsWith("BACK:")) {

					// The name is the text between the first and second colon.
					final String backgroundName = line.split(":")[1]; 
					
					// A background missing from the data cache becomes an external placeholder
					// queued for download.
					if ((backgroundImage = AppSession.getInstance().dataCache.findSound(backgroundName)) == null) {
						backgroundImage = new ExternalBackground();
						(( ExternalBackground) backgroundImage).setExternal(true);
						(( ExternalBackground) backgroundImage).setName(backgroundName);
						(( ExternalBackground) backgroundImage).setStorageType(StorageType.EXT_FILE);
						externalBackground.add((ExternalBackground) backgroundImage);
					} 

				} else if (line.startsWith("CHARS_NUM:")) {

					// "CHARS_NUM:n" is followed by exactly n lines, each a character name or
					// "--DUMMY--".
					final int charactersCount = Integer.parseInt(line.split(":")[1]); 

					String[] characterFiles = new String[charactersCount];

					charactersNum_int = charactersCount;

					for (int i = 0; i < charactersCount; ++i) {
						line = scanner.nextLine();

						// A dummy lowers the count and adds no character, keeping characters and
						// charactersNum_int the same size. For example, "CHARS_NUM:4" with one
						// dummy yields 3 characters, and 3 position lines are read later.
						if (line.equals("--DUMMY--")) {
							charactersNum_int--;
							continue;
						}

						characterFiles[i] = line;

						// Characters not found in the data cache become external sprites, queued
						// for download but still added in order.
						Actor sprite = AppSession.getInstance().dataCache.findItem(line);

						if (sprite != null) {
							characters.add(sprite);
						} else {
							sprite = new ExternalSprite();
							(( ExternalSprite) sprite).setName(line);
							sprite.setStorageType(StorageType.EXT_FILE);
							(( ExternalSprite) sprite).setExternal(true);
							externalSprites.add( (ExternalSprite) sprite);
							characters.add(sprite); 
						}

					}
				}

				line = scanner.nextLine();
			} while (scanner.hasNext() && !line.equals("--ANIMATION--")); 

			// Two lines after the marker are skipped so that the scanner sits on the first
			// position line that takeSnapshot reads.
			scanner.nextLine();
			scanner.nextLine();

			// With nothing missing the snapshot is drawn synchronously; otherwise it waits for
			// downloadMissing to report.
			if(externalBackground.size() <= 0 && externalSprites.size() <=0)
				takeSnapshot(scanner, charactersNum_int, characters,backgroundImage,callback);
			else {
				// These final copies let the anonymous callback use the values after load returns.
				final Scanner scanner2= scanner;
				final int charactersNum_int2 =charactersNum_int;
				final Background backgroundImage2=backgroundImage;
				CacheManager.downloadMissing(externalSprites, externalBackground,null, new ir.bratevan.frameroid.common.callback.Callback<TaskResult>() {
					@Override
					public void onResult(TaskResult result) {

						// Only SUCCESS continues to the snapshot; any other status closes the
						// scanner itself and reports failure.
						switch (result.getStatus()) {
						
						case SUCCESS:
							
							takeSnapshot(scanner2, charactersNum_int2,characters,backgroundImage2,callback);
							break;
						default:
							Log.i(TAG,"error in loading animation file");
							scanner2.close();
							callback.onResult(false,null);
						
						}
					}
				});
				
				 
			}

		} catch (IOException e) {
			// Reached when the animation file cannot be opened; the callback still always receives
			// a result.
			Log.e(TAG,"error in loading animation file" + e.getMessage(), e);
			callback.onResult(false,null);
		}
	}
	
	/**
	 * this method validates an animation if the sounds that belong to
	 * animation have removed or not
	 * @return true if the animation is valid else false
	 */
	public boolean validate() {
		// Starts false, so a file with no "times:" line is reported invalid, because sequnces
		// stays -1 and the check below is skipped.
		boolean result = false;
		int sequnces = -1;
		String line;
		Scanner scanner = null;
		storage = AppSession.getInstance().game.getStorage(); //android
		
		try {
			 
			InputStream is = storage.openInput(animationSource.getAnimationPath());
			scanner = new Scanner(is);
		
			
			line = scanner.nextLine();


			do {
				// The number of "@"-separated values gives how many sound files to check;
				// "times:100@200@300" checks sounds 0, 1 and 2.
				if (line.startsWith("times:")) {
					String[] tokens = line.split(":");
					String[] split = tokens[1].split("@");
					sequnces = split.length;
				} 
				
				line = scanner.nextLine();
				
			} while (scanner.hasNext() && !line.equals("--END-HEADERS--"));
			
			if(sequnces > 0){
				final FileIO os = AppSession.getInstance().game.getStorage(); //android
				File audio = null;
				for (int i = 0; i < sequnces; i++) {
					// Each sound path is turned into a filesystem path so that File.exists can
					// test it.
					audio = new File(os.getPath(animationSource.getSoundPath(i)));
					if(!audio.exists()){
						Log.e(TAG,"at least one of the sound files that belong to Animation is removed");
						// Returning here still runs the finally block, so the scanner is closed.
						return false;
					}
				}
				result = true;
			}
		} catch (IOException e) {
			Log.e(TAG,"IO Exception in Animation Validation",e);
			result = false;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG,"Array Index Out Of Bounds Exception in Animation Validation",e);
			result = false;
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		return result;
	}

	
	
}
