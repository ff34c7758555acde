/*
 * Keeps every setting as a string in the default SharedPreferences, so any key saved through
 * SavePref is seen by both loaders, which read it back raw or parsed as an int.
 */
package cyverel.zipperlock.Data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings ("active", "slcimg", "pscd"), stored as strings in its SharedPreferences.
 */
public class UserDataAdapter {

	public static void SavePref(String key, String value, Context context) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// load right after sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	/**
	 * Reads the stored string back as an int, 0 when nothing is stored.
	 */
	public static int LoadPref(String key, Context context) {
		// Leading zeros are lost here: a stored "0234" gives 234, so OnTopService reads the code
		// with LoadPrefString.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0"));
	}

	/**
	 * Reads the stored string as it is, "0" when nothing is stored.
	 */
	public static String LoadPrefString(String key, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0");
	}
}
