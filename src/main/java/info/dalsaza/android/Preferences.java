/*
 * Typed getters and setters over the context's default shared preferences; each setter stores a
 * single value.
 */
package info.dalsaza.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences, the ones its preference screens write.
 */
public class Preferences {

	protected Context context;

	private SharedPreferences preferences;

	public Preferences(Context context) {

		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getInteger(String key, int defaultValue) {

		// Reading a key that was stored with another type throws ClassCastException.
		return preferences.getInt(key, defaultValue);
	}

	public void setInteger(String key, int value) {

		// apply updates memory at once and writes to disk in the background, without reporting a
		// failure.
		preferences.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defaultValue) {

		return preferences.getBoolean(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {

		preferences.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defaultValue) {

		return preferences.getString(key, defaultValue);
	}

	public void setString(String key, String value) {

		preferences.edit().putString(key, value).apply();
	}
}
