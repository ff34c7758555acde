/*
 * Robolectric tests of the settings activity BackgroundChanger. Each test writes preferences
 * through UserDataAdapter, opens the activity, acts on its views and then checks stored
 * preferences, started or stopped services, the preview bitmap, toasts and permission requests.
 * NATIVE graphics mode gives bitmaps real pixels, so images are compared by their top-left pixel.
 */
package cyverel.zipperlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import cyverel.zipperlock.Data.UserDataAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundChangerTest {

	/**
	 * The same Application the activity runs in, so preferences saved through it are the ones the
	 * activity reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clearStatics() {
		// The field is static and survives between tests in one JVM; without this reset a bitmap
		// from one test would appear in the next one's preview.
		Media.SelectedBg = null;
	}

	private BackgroundChanger open() {
		// setupActivity runs create, start, resume and visible, so onCreate's reads and its first
		// permission request have happened on return.
		return Robolectric.setupActivity(BackgroundChanger.class);
	}

	private int previewPixel(Activity activity) {
		ImageView preview = activity.findViewById(R.id.imageView1);
		// Reads pixel (0, 0) of the bitmap behind the preview; a drawable that isn't a
		// BitmapDrawable makes this throw ClassCastException.
		return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void opensWithStoredStateAndStartsPermissionChain() {
		// "10" turns the lock on; checkboxOffWhenActiveIsNotTen and the service test show 5 as
		// off.
		UserDataAdapter.SavePref("active", "10", app);
		Media.SelectedBg = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Media.SelectedBg.eraseColor(Color.RED);

		BackgroundChanger activity = open();

		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(Color.RED, previewPixel(activity));
		// The permission chain begins with the phone permission alone.
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void checkboxOffWhenActiveIsNotTen() {
		UserDataAdapter.SavePref("active", "5", app);
		assertFalse(((CheckBox) open().findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void builtInImageIsStoredAndPreviewed() {
		BackgroundChanger activity = open();

		// ImageView03 is the third built-in image: stored as 3, which OnTopService maps to
		// Backgrounds[2], n4.
		activity.findViewById(R.id.ImageView03).performClick();

		assertEquals(3, UserDataAdapter.LoadPref("slcimg", app));
		assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.n4).getPixel(0, 0),
				previewPixel(activity));
	}

	@Test
	public void galleryImageIsSavedAsJpeg() throws Exception {
		BackgroundChanger activity = open();
		File picked = new File(app.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		activity.findViewById(R.id.ImageView05).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The first result names a file that doesn't exist, so decoding fails: a toast shows and
		// "slcimg" keeps its default, read as 0.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.png"))));

		assertEquals("Couldn't select the image", ShadowToast.getTextOfLatestToast());
		assertEquals(0, UserDataAdapter.LoadPref("slcimg", app));

		// The same chooser intent is answered again, now with the real PNG.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		File saved = new File(Environment.getExternalStorageDirectory(), "IOSLockScreen.jpg");
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(saved)) {
			in.read(head);
		}
		// 0xFF 0xD8 is the JPEG start-of-image marker, proving the picked PNG was re-encoded as
		// JPEG.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);
		// 10 is the value OnTopService reads as the gallery image in external storage.
		assertEquals(10, UserDataAdapter.LoadPref("slcimg", app));
		assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.BLUE, previewPixel(activity));
	}

	@Test
	public void checkboxStartsAndStopsTheLockService() {
		BackgroundChanger activity = open();
		CheckBox active = activity.findViewById(R.id.checkBox1);

		active.performClick();
		assertEquals(10, UserDataAdapter.LoadPref("active", app));
		// Robolectric only records the started intent, so the test builds the service from it and
		// runs create itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockscreenService.class.getName(), started.getComponent().getClassName());
		ServiceController<LockscreenService> service = Robolectric.buildService(LockscreenService.class, started)
				.create().startCommand(0, 1);
		// create registered one receiver that answers both actions.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));

		active.performClick();
		assertEquals(5, UserDataAdapter.LoadPref("active", app));
		assertEquals(LockscreenService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// A recorded stopService doesn't destroy anything, so the test destroys by hand and then
		// checks that onDestroy cleared the static and unregistered.
		service.destroy();
		assertNull(LockscreenService.mReceiver);
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
	}

	@Test
	public void permissionChainGoesOnWhenGrantedAndFinishesWhenDenied() {
		BackgroundChanger activity = open();
		int[] granted = { PackageManager.PERMISSION_GRANTED };

		// Request code 100 is the phone step and 200 the storage step; granting phone asks for
		// storage, and granting storage opens the overlay permission screen.
		activity.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE }, granted);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		activity.onRequestPermissionsResult(200, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, granted);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

		// A denied phone permission shows the alert, and the activity stays open until OK.
		activity.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(activity.isFinishing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click reaches the listener through the main looper; idling it runs finish()
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
