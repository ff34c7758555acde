/*
 * Stores the chosen background code under the "slcimg" preference through
 * UserDataAdapter.SavePref.
 */
package cyverel.zipperlock;

import android.content.Context;

import java.util.Calendar;

import cyverel.zipperlock.Data.UserDataAdapter;

public class IphoneLockLayer {

	static Calendar c;

	public static void SaveBg(String pref, Context context) {
		UserDataAdapter.SavePref("slcimg", pref, context);
	}

	
}
