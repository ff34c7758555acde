/*
 * Owns the screen-off/on receiver for exactly as long as the service lives: onCreate registers it
 * and publishes it in mReceiver, and onDestroy unregisters it and clears the field.
 */
package cyverel.zipperlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is on, and keeps LockscreenIntentReceiver registered for screen off
 * and on.
 */
public class LockscreenService extends Service {

	/**
	 * The registered receiver, or null while the service is not running.
	 */
	public static BroadcastReceiver mReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		mReceiver = new LockscreenIntentReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after its process is killed, and
		// that onCreate registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		mReceiver = null;
		super.onDestroy();
	}
}
