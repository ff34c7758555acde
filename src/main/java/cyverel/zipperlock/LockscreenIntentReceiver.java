/*
 * Reacts to the screen turning off or on by starting the lock screen through OnTopService, passing
 * whether the screen is now on. The lock is skipped only when the "active" preference holds 5, the
 * value BackgroundChanger stores when its checkbox is cleared.
 */
package cyverel.zipperlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cyverel.zipperlock.Data.UserDataAdapter;

public class LockscreenIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			start_lockscreen(context, false);

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			start_lockscreen(context, true);
		}
	}

	private void start_lockscreen(Context context, boolean ScreenOn) {

		boolean isPhoneLockActive = UserDataAdapter.LoadPref("active", context) != 5;

		if (isPhoneLockActive) {

			Log.i("Servece called", "Servece called");
			// Finishes the settings screen first if one is open. An exception from either call is
			// shown in a toast and logged, and then the lock screen is not started.
			try {
				if (BackgroundChanger.c != null) {
					BackgroundChanger.c.finish();
				}

				OnTopService.StartLockScreen(context, ScreenOn);
			} catch (Exception e) {

				Toast toast = Toast.makeText(context, "Error while starting Lockscreen :" + e.getMessage(), 2);
				toast.show();

				Log.i("Error while starting Lockscreen :" + e.getMessage(),
						"Error while starting Lockscreen :" + e.getMessage());
				return;
			}

		} else {
			Log.i("lock screen is not active ", "lock screen is not active ");
		}
	}

}
