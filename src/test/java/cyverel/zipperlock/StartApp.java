/*
 * Launches whichever activity the manifest marks for the launcher, found at run time from the
 * package's launch intent, then walks its content view depth-first and prints each view's class,
 * id name and text, indented two spaces per level.
 */
package cyverel.zipperlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the home screen would, by the package's launch intent, and prints the views on
 * screen. Left out of the plain test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass turns the component's class name into an Activity class and throws
		// ClassCastException if the class is not one.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("Started " + screen.getSimpleName());
		// android.R.id.content is the frame holding the activity's own layout, so window
		// decorations are left out.
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// Views without an id print no #name; getResourceEntryName gives the bare name, without
		// package or type.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Recurses with two more spaces, so each child prints under its parent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
