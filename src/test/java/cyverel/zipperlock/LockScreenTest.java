/*
 * Robolectric tests of the whole lock path. screenOff creates LockscreenService and broadcasts
 * screen off; whatever service the receiver starts is then built by hand as OnTopService. The lock
 * view is found among the views ShadowWindowManagerImpl records, and unlocking shows as that list
 * shrinking.
 */
package cyverel.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cyverel.zipperlock.Data.UserDataAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<LockscreenService> lockService;

	@After
	public void stopLockService() {
		// Every test must call screenOff, which sets lockService; otherwise this throws
		// NullPointerException.
		lockService.destroy();
		Media.SelectedBg = null;
	}

	/** Screen off while LockscreenService runs; returns the services that the receiver started. */
	private Intent screenOff() {
		lockService = Robolectric.buildService(LockscreenService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The broadcast is delivered on the main looper; idling it runs the receiver before the
		// started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the receiver started nothing.
		return shadowOf(app).getNextStartedService();
	}

	private List<View> windowViews() {
		// Views added through the WindowManager, in the order they were added.
		return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)))
				.getViews();
	}

	@Test
	public void screenOffShowsTheLockUntilTheRightCode() {
		UserDataAdapter.SavePref("active", "10", app);
		UserDataAdapter.SavePref("slcimg", "4", app);
		UserDataAdapter.SavePref("pscd", "0234", app);
		BackgroundChanger settings = Robolectric.setupActivity(BackgroundChanger.class);
		// The settings activity may already own window views, so the count is taken first and the
		// lock view is expected at that index.
		int shown = windowViews().size();

		// Robolectric does not run started services, so OnTopService is built from the recorded
		// intent and started once.
		Robolectric.buildService(OnTopService.class, screenOff()).create().startCommand(0, 1);

		assertTrue(settings.isFinishing());
		assertEquals(shown + 1, windowViews().size());
		View lock = windowViews().get(shown);
		ImageView background = lock.findViewById(R.id.imageView1);
		// "slcimg" 4 maps to Backgrounds[3], n7.
		assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.n7).getPixel(0, 0),
				((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));

		EditText code = lock.findViewById(R.id.editText1);
		code.setText("4321");
		lock.findViewById(R.id.button1).performClick();
		// A wrong code shows the toast, clears the field and leaves the lock view in the window
		// list.
		assertEquals("Wrong PassCode , Try again !", ShadowToast.getTextOfLatestToast());
		assertEquals("", code.getText().toString());
		assertEquals(shown + 1, windowViews().size());

		// Typed with its leading zero, as the string comparison needs.
		code.setText("0234");
		lock.findViewById(R.id.button1).performClick();
		assertEquals(shown, windowViews().size());
	}

	@Test
	public void galleryBackgroundAndNoCodeUnlocksWithOneTap() throws Exception {
		UserDataAdapter.SavePref("active", "10", app);
		UserDataAdapter.SavePref("slcimg", "10", app);
		Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(
				new File(Environment.getExternalStorageDirectory(), "IOSLockScreen.jpg"))) {
			// JPEG is lossy, so the check below asks only for a strong green, not an exact pixel.
			picked.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}

		Robolectric.buildService(OnTopService.class, screenOff()).create().startCommand(0, 1);

		assertTrue(Color.green(Media.SelectedBg.getPixel(0, 0)) > 200);
		// No "pscd" is stored, so "0" is shorter than 4: there is no code, the field is hidden and
		// one tap unlocks.
		assertEquals(View.GONE, windowViews().get(0).findViewById(R.id.editText1).getVisibility());
		windowViews().get(0).findViewById(R.id.button1).performClick();
		assertTrue(windowViews().isEmpty());
	}

	@Test
	public void screenOffDoesNothingWhenLockIsOff() {
		UserDataAdapter.SavePref("active", "5", app);
		// With "active" at 5 the receiver starts no service.
		assertNull(screenOff());
	}
}
