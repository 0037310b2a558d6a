/*
 * Loads each sound effect once into one SoundPool and plays it by effect. Callers share the
 * instance from getInstance; load must run before play makes any sound, and stop releases the pool
 * and forgets the ids until the next load rebuilds them. The static enabled flag is checked on
 * every play. Instance methods synchronize on the instance, so the pool and its ids change
 * together.
 */
package ir.bratevan.frameroid.util.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plays the short click sounds of the game. Each effect is read from
 * {@code sounds/<lower-case name>.wav} in the assets.
 */
public class SoundPlayer {

    /**
     * Each constant's lower-cased name picks its asset file, so renaming a constant needs a
     * matching asset.
     */
    public enum SoundEffect {
        CLICK_DEFAULT, KEYBOARD
    }

    private static SoundPlayer instance;
    /**
     * Static, so it keeps its value across stop and load.
     */
    private static boolean enabled = true;

    private SoundPool pool;
    private final Map<SoundEffect, Integer> soundIds = new EnumMap<SoundEffect, Integer>(SoundEffect.class);

    public static synchronized SoundPlayer getInstance() {
        if (instance == null)
            instance = new SoundPlayer();
        return instance;
    }

    /**
     * While disabled, {@link #play(SoundEffect)} plays nothing.
     */
    public static void setEnabled(boolean enabled) {
        SoundPlayer.enabled = enabled;
    }

    /**
     * Loads every effect from the assets. Does nothing while the sounds are already loaded.
     */
    public synchronized void load(AssetManager assets) throws IOException {
        if (pool != null)
            return;
        // At most four effects sound at once; the attributes mark them as game sonification.
        SoundPool newPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        try {
            for (SoundEffect effect : SoundEffect.values()) {
                AssetFileDescriptor fd = assets.openFd(fileName(effect));
                try {
                    // SoundPool.load returns an id at once and decodes in the background, so a
                    // play right after loading may stay silent.
                    soundIds.put(effect, newPool.load(fd, 1));
                } finally {
                    fd.close();
                }
            }
        } catch (IOException e) {
            // A missing file releases the half-built pool and clears the ids already stored, so
            // pool stays null and a later load starts over.
            newPool.release();
            soundIds.clear();
            throw e;
        }
        // Set only after every effect has an id, so play never meets a pool with part of its ids.
        pool = newPool;
    }

    static String fileName(SoundEffect effect) {
        // Locale.ROOT keeps lower-casing independent of the device language, e.g. KEYBOARD gives
        // sounds/keyboard.wav.
        return "sounds/" + effect.name().toLowerCase(Locale.ROOT) + ".wav";
    }

    public synchronized void play(SoundEffect effect) {
        Integer id = soundIds.get(effect);
        // Full volume on both sides, priority 1, no loop, normal rate.
        if (enabled && pool != null && id != null)
            pool.play(id, 1f, 1f, 1, 0, 1f);
    }

    /**
     * Releases the loaded sounds; {@link #load(AssetManager)} loads them again.
     */
    public synchronized void stop() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
        // Cleared even without a pool, so ids of a released pool are never played.
        soundIds.clear();
    }
}
