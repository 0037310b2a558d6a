/*
 * Typed get and put methods over one private SharedPreferences file, addressed by PrefKey. Each
 * put opens a fresh editor, writes one value and commits it at once, so writes to several keys
 * each commit separately.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
  private Context context;

  public PreferenceStore(Context context) {
    this.context = context;
  }

  /**
   * Uses the context argument rather than the stored field; the typed methods pass the field.
   */
  public SharedPreferences getPrefs(Context context)
  {
    return context.getSharedPreferences("kafshdoozakPrefs", Context.MODE_PRIVATE);
  }

  public void putInt(PrefKey prefKey, int value)
  {
    // commit() writes to disk synchronously, blocking the calling thread until the write finishes.
    getEditor(this.context).putInt(prefKey.getPrefKey(), value).commit();
  }

  public void putLong(PrefKey prefKey, long value)
  {
    getEditor(this.context).putLong(prefKey.getPrefKey(), value).commit();
  }

  public void putString(PrefKey prefKey, String value)
  {
    getEditor(this.context).putString(prefKey.getPrefKey(), value).commit();
  }

  public void putBoolean(PrefKey prefKey, boolean value)
  {
    getEditor(this.context).putBoolean(prefKey.getPrefKey(), value).commit();
  }

  /**
   * Returns defaultValue when the key is absent; a key saved as another type makes
   * SharedPreferences throw ClassCastException.
   */
  public int getInt(PrefKey prefKey, int defaultValue)
  {
    return getPrefs(this.context).getInt(prefKey.getPrefKey(), defaultValue);
  }

  public long getLong(PrefKey prefKey, long defaultValue)
  {
    return getPrefs(this.context).getLong(prefKey.getPrefKey(), defaultValue);
  }

  public SharedPreferences.Editor getEditor(Context context)
  {
    return getPrefs(context).edit();
  }

  public String getString(PrefKey prefKey, String defaultValue)
  {
    return getPrefs(this.context).getString(prefKey.getPrefKey(), defaultValue);
  }

  public boolean getBoolean(PrefKey prefKey, boolean defaultValue)
  {
    return getPrefs(this.context).getBoolean(prefKey.getPrefKey(), defaultValue);
  }
}
