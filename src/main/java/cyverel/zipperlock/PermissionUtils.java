/*
 * Static helpers for Android M and later. Two checks tell whether a permission is granted, and two
 * alerts, each with its own message, go through alertAndFinish, which shows a modal dialog whose
 * only way out ends the calling activity. checkSelfPermission exists on Activity only from API 23,
 * so these are meant for code already on M or above.
 */
package cyverel.zipperlock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks for Android M and up, and the alert shown when one is denied.
 */
public class PermissionUtils {

	public static boolean canReadPhoneState(Activity activity) {
		return activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean canWriteExternalStorage(Activity activity) {
		return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void alertAndFinishPhone(Activity activity) {
		alertAndFinish(activity, "The lock screen needs the phone permission to work.");
	}

	public static void alertAndFinishStorage(Activity activity) {
		alertAndFinish(activity, "The lock screen needs the storage permission to keep its background.");
	}

	/**
	 * The alert can't be dismissed but by its OK, which finishes the activity.
	 */
	private static void alertAndFinish(final Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Permission needed");
		builder.setMessage(message);
		builder.setCancelable(false);
		// The activity is captured through the final parameter; finish() runs only when OK is
		// pressed, so the activity stays up while the alert shows.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.finish();
			}
		});
		// show() returns at once; the activity keeps running until the button is pressed.
		builder.show();
	}
}
