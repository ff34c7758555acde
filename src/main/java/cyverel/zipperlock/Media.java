/*
 * Static slot through which screens share the current background bitmap.
 */
package cyverel.zipperlock;

import android.graphics.Bitmap;

public class Media {

	/**
	 * The background that the lock screen last showed; the settings screen's preview shows it.
	 */
	public static Bitmap SelectedBg = null;

}
