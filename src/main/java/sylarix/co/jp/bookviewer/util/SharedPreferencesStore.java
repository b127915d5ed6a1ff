/*
 * Wraps a single SharedPreferences for string and boolean values. Every write or removal is its
 * own edit, committed synchronously, so the value is stored before the method returns.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.SharedPreferences;

/**
 * PreferencesContentStore over one SharedPreferences file.
 */
public class SharedPreferencesStore implements PreferencesContentStore {

	private final SharedPreferences prefs;

	public SharedPreferencesStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public void write(String key, String content) {
		prefs.edit().putString(key, content).commit();
	}

	public void writeFlg(String key, boolean flg) {
		prefs.edit().putBoolean(key, flg).commit();
	}

	public String read(String key) {
		// A key that was never written, or was cleared, reads as null.
		return prefs.getString(key, null);
	}

	public void clear(String key) {
		prefs.edit().remove(key).commit();
	}
}
