/*
 * Robolectric tests of the passcode dialogs in BackgroundChanger. open stores a code and clicks
 * button1 (set or change) or button2 (disable); enter then types into the current dialog, confirms
 * it and returns the title of the dialog that follows, so each assertion names the step the flow
 * moved to.
 */
package cyverel.zipperlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cyverel.zipperlock.Data.UserDataAdapter;

@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {

	private BackgroundChanger open(String storedCode, int button) {
		// "0" is what LoadPrefString returns when nothing is stored, so it sets up the no-code
		// case.
		UserDataAdapter.SavePref("pscd", storedCode, RuntimeEnvironment.getApplication());
		BackgroundChanger activity = Robolectric.setupActivity(BackgroundChanger.class);
		activity.findViewById(button).performClick();
		return activity;
	}

	/** Types the entry in the open dialog, presses its positive button and returns the next title. */
	private String enter(String entry) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(entry);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's handler so the following dialog exists before its title is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void setCode() {
		BackgroundChanger activity = open("0", R.id.button1);

		// "123" is too short and brings the same prompt back; "1234" moves on to confirm, and the
		// mismatching "4321" starts over at the first prompt.
		assertEquals("Enter The PassCode (4 Digits)", enter("123"));
		assertEquals("Confirm The PassCode", enter("1234"));
		assertEquals("Enter The PassCode (4 Digits)", enter("4321"));
		enter("1234");
		enter("1234");
		assertEquals(1234, UserDataAdapter.LoadPref("pscd", activity));
	}

	@Test
	public void changeCode() {
		BackgroundChanger activity = open("1234", R.id.button1);

		// A wrong old code brings the same prompt back.
		assertEquals("Enter The Old PassCode !", enter("9999"));
		assertEquals("Enter New PassCode (4 Digits)", enter("1234"));
		assertEquals("Confirm The new PassCode", enter("5678"));
		enter("5678");
		assertEquals(5678, UserDataAdapter.LoadPref("pscd", activity));
	}

	@Test
	public void disableCode() {
		BackgroundChanger activity = open("1234", R.id.button2);

		// A wrong code leaves the stored 1234 untouched.
		assertEquals("To disable the code Enter The PassCode !", enter("9999"));
		assertEquals(1234, UserDataAdapter.LoadPref("pscd", activity));
		enter("1234");
		// After the right code, what is stored parses as 0, the no-code value.
		assertEquals(0, UserDataAdapter.LoadPref("pscd", activity));
	}

	@Test
	public void codeStartingWithZeroIsKept() {
		open("0123", R.id.button2);

		enter("");
		// GetPassCode is static and returns the stored string, so the leading zero survives and an
		// empty entry leaves the code in place.
		assertEquals("0123", BackgroundChanger.GetPassCode());
	}
}
