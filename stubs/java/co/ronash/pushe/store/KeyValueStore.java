/*
 * Keeps one instance per process over a private SharedPreferences file, built from the first
 * context passed.
 */
package co.ronash.pushe.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Pushe's internal key-value store: one SharedPreferences file per process.
 */
public class KeyValueStore {
    private static KeyValueStore instance;
    private final SharedPreferences preferences;

    private KeyValueStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("pushe_store", Context.MODE_PRIVATE);
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public KeyValueStore putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }
}
