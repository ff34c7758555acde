/*
 * Draws the lock screen as a service. onStartCommand adds the view only once, through
 * ShowLockScreen, which picks the background from "slcimg", loads the code from "pscd" and wires
 * the unlock button; ShowTimeAndDate then fills in the clock on every start. The view and
 * windowManager are kept in fields so the button's handler can remove the view later, and a null
 * lockView is the one sign that nothing is shown.
 */
package cyverel.zipperlock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import cyverel.zipperlock.Data.UserDataAdapter;

/**
 * Shows the lock screen as a full-screen view on top of everything, through the WindowManager,
 * until it is unlocked.
 */
public class OnTopService extends Service {

	/**
	 * Indexed by "slcimg" less one, as ApplyImage maps the built-in images.
	 */
	static final int[] Backgrounds = { R.drawable.n1, R.drawable.n3, R.drawable.n4, R.drawable.n7 };

	/**
	 * Set in ShowLockScreen just before addView; the unlock handler uses the same instance to
	 * remove the view.
	 */
	WindowManager windowManager;
	View lockView = null;

	/**
	 * Each call starts the service; a call while the lock is shown reaches onStartCommand and only
	 * refreshes the clock.
	 */
	public static void StartLockScreen(Context context, boolean ScreenOn) {
		context.startService(new Intent(context, OnTopService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Adds the lock view when none is shown; started again while shown, it only refreshes the time
	 * and date.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (lockView == null) {
			ShowLockScreen();
		}
		ShowTimeAndDate();
		// START_NOT_STICKY: if the process is killed, the service is not recreated until something
		// starts it again.
		return START_NOT_STICKY;
	}

	private void ShowLockScreen() {
		// The parent is null because the view goes straight into a window through addView, not
		// into a layout.
		lockView = LayoutInflater.from(this).inflate(R.layout.activity_lock_screen, null);

		// "slcimg" 10 is the gallery image that SaveImage wrote; 1 to 4 and nothing stored are
		// built-in.
		int slcimg = UserDataAdapter.LoadPref("slcimg", this);
		if (slcimg == 10) {
			File file = new File(Environment.getExternalStorageDirectory(), Config.selectedImageName + ".jpg");
			Media.SelectedBg = BitmapFactory.decodeFile(file.getPath());
		} else {
			// Worked cases: "slcimg" 4 gives index 3, so n7; nothing stored reads as 0, which is
			// out of range and falls back to index 0, so n1.
			Media.SelectedBg = BitmapFactory.decodeResource(getResources(),
					Backgrounds[slcimg >= 1 && slcimg <= 4 ? slcimg - 1 : 0]);
		}
		((ImageView) lockView.findViewById(R.id.imageView1)).setImageBitmap(Media.SelectedBg);

		// The same rule as BackgroundChanger.GetPassCode: fewer than 4 characters is no code, and
		// then the hidden, empty field matches it.
		String code = UserDataAdapter.LoadPrefString("pscd", this);
		// "0234" is kept, being 4 long; the "0" returned when nothing is stored becomes "".
		if (code.length() < 4) {
			code = "";
		}
		final String passCode = code;
		final EditText input = lockView.findViewById(R.id.editText1);
		input.setTextColor(Config.CodeTextColor);
		// With no code, the field is hidden and left empty, so one tap on the button compares ""
		// with "" and unlocks.
		input.setVisibility(passCode.equals("") ? View.GONE : View.VISIBLE);

		lockView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Plain string equality, so a code such as "0234" must be typed with its leading
				// zero.
				if (passCode.equals(input.getText().toString())) {
					windowManager.removeView(lockView);
					// Cleared after removeView so the next onStartCommand builds and adds a fresh
					// view instead of only refreshing the clock.
					lockView = null;
					stopSelf();
				} else {
					Toast.makeText(OnTopService.this, "Wrong PassCode , Try again !", Toast.LENGTH_LONG).show();
					// A wrong entry clears the field and leaves the view in place.
					input.setText("");
				}
			}
		});

		// TYPE_PHONE puts the view over other apps (allowed up to target 25); without
		// FLAG_NOT_FOCUSABLE the code can be typed.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.OPAQUE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Added last, after the background, the field and the listener are set, so the view is
		// complete when it appears.
		windowManager.addView(lockView, params);
	}

	private void ShowTimeAndDate() {
		// One Calendar instance feeds both fields, so time and date come from the same moment.
		IphoneLockLayer.c = Calendar.getInstance();
		TextView time = lockView.findViewById(R.id.textView1);
		TextView date = lockView.findViewById(R.id.textView2);
		// 24-hour hours and minutes; the date line gives the full weekday, day number and full
		// month name, both in the default locale.
		time.setText(new SimpleDateFormat("HH:mm").format(IphoneLockLayer.c.getTime()));
		date.setText(new SimpleDateFormat("EEEE, d MMMM").format(IphoneLockLayer.c.getTime()));
		time.setTextColor(Config.TimeAndDateTextColor);
		date.setTextColor(Config.TimeAndDateTextColor);
	}
}
