/*
 * Drives the lock screen's settings screen: picking a background, switching the lock service on or
 * off, setting, changing or clearing a four-digit passcode, and walking through runtime
 * permissions. A chosen background is stored as a code under the "slcimg" preference through
 * IphoneLockLayer.SaveBg, and a gallery pick is first written as a JPEG to external storage. The
 * passcode lives in the "pscd" preference and the on/off state in "active", both through
 * UserDataAdapter. The passcode dialogs chain into one another and share entries through m_Text
 * and m_Text2. Permissions are checked in a fixed order on create: phone state, then storage, then
 * overlay and system-settings access.
 */
package cyverel.zipperlock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cyverel.zipperlock.Data.UserDataAdapter;

public class BackgroundChanger extends Activity {
	/**
	 * The running instance, set in onCreate and cleared in onDestroy. GetPassCode, the checkbox
	 * listener and LockscreenIntentReceiver reach the activity through it, so it is null while no
	 * instance is alive.
	 */
	public static BackgroundChanger c = null;

	CheckBox active;

    /**
     * Request codes that onRequestPermissionsResult uses to route each answer.
     * PERMISSION_REQUEST_STORAGE is also reused as the request code for the write-settings screen.
     */
    private static final int PERMISSION_REQUEST_PHONE = 100;
    private static final int PERMISSION_REQUEST_STORAGE = 200;

    private static final String[] PERMISSIONS_PHONE = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c = this;
		setContentView(R.layout.activity_background_changer);

		InitAdmobBanner();

		if (LockscreenService.mReceiver == null) {
			Log.i("Broadcast reciever registered", "Broadcast reciever registred");
		} else {
			Log.i("Skip Broadcast reciever registration", "Skip Broadcast reciever registration");
		}

		ImageView i = this.findViewById(R.id.ImageView01);

		// Each built-in thumbnail stores its own code, "1" to "4", and shows its drawable in the
		// preview.
		i.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				ApplyImage("1", R.drawable.n1);
			}
		});

		ImageView i2 = this.findViewById(R.id.ImageView02);

		i2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				ApplyImage("2", R.drawable.n3);
			}
		});

		ImageView i3 = this.findViewById(R.id.ImageView03);

		i3.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				ApplyImage("3", R.drawable.n4);
			}
		});

		ImageView i4 = this.findViewById(R.id.ImageView04);

		i4.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				ApplyImage("4", R.drawable.n7);
			}
		});

		if (Media.SelectedBg != null) {

			ImageView imgView = this.findViewById(R.id.imageView1);
			imgView.setImageBitmap(Media.SelectedBg);

		}

		ImageView i5 = this.findViewById(R.id.ImageView05);

		i5.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				ChooseFromGallery();
			}
		});

		ManageButtons();

		// Starts the permission chain. Each step goes on to the next only once its permission is
		// already held or has just been granted.
		checkPermissions_Phone();
	}

	/**
	 * Stores the code first and then swaps the preview, clearing the old drawable from the view
	 * before the new resource is set. The cast requires the current drawable, if there is one, to
	 * be a BitmapDrawable.
	 */
	public void ApplyImage(String Pref, int drawableImage) {
		ImageView mImage = this.findViewById(R.id.imageView1);
		BitmapDrawable currentDrawable = (BitmapDrawable) mImage.getDrawable();
		if (currentDrawable != null) {
			Bitmap currentBitmap = currentDrawable.getBitmap();
			if (currentBitmap != null) {
				mImage.setImageDrawable(null);
			}
		}

		IphoneLockLayer.SaveBg(Pref, BackgroundChanger.this);
		mImage.setImageResource(drawableImage);
	}

	/**
	 * Opens a system chooser for any image type, and the pick comes back to onActivityResult under
	 * request code 123.
	 */
	public void ChooseFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the gallery pick (123) is handled. Results from the overlay and write-settings
		// screens started in checkOtherPermissions pass through untouched.
		if (requestCode == 123) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Opening the stream first makes an unreadable URI throw an IOException, which
					// shows the error toast before the preview changes. Try-with-resources closes
					// the stream.
					try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {

						Uri selectedImage = data.getData();
						ImageView imgView = this.findViewById(R.id.imageView1);
						imgView.setImageURI(selectedImage);

						HandleSelectedImage(selectedImage);

					} catch (IOException e) {
						Toast toast = Toast.makeText(BackgroundChanger.this, "Couldn't select the image", 2);
						toast.show();
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Decodes the picked image into a full bitmap and persists it. A decode failure is only logged
	 * and leaves the stored background code unchanged.
	 */
	private void HandleSelectedImage(Uri selectedImage) {

		try {
			Bitmap yourBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

			SaveImage(yourBitmap);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 85 to the root of external storage, overwriting any
	 * earlier file. With the current Config value the file is IOSLockScreen.jpg. Code "10" is
	 * stored only after the write succeeds, marking the saved gallery image as the background.
	 */
	public void SaveImage(Bitmap pictureBitmap) {
		String path = Environment.getExternalStorageDirectory().toString();
		try {

			File file = new File(path, Config.selectedImageName + ".jpg");

			if (!file.exists()) {
				file.createNewFile();
			}

			OutputStream fOut = new FileOutputStream(file);

			pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();

			IphoneLockLayer.SaveBg("10", this);

			Toast toast = Toast.makeText(this, "Image saved", Toast.LENGTH_SHORT);
			toast.show();

		} catch (FileNotFoundException e) {

			Toast toast = Toast.makeText(this,
					"There was a problem saving this image, Error 1" + e.getMessage(), 2);
			toast.show();

			e.printStackTrace();
		} catch (IOException e) {

			Toast toast = Toast.makeText(this,
					"There was a problem saving this image,Error 2" + e.getMessage(), 2);
			toast.show();

			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		Log.i("destroying background change", "distroying background changer");
		// Clearing the static reference lets LockscreenIntentReceiver skip finish() when no
		// settings screen is open.
		c = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.i("Closing background change", "Closing background changer");
		super.onStop();
	}

	/**
	 * Shared by the passcode dialogs. Each dialog replaces builder, m_Text holds the first entry
	 * or the stored code, and m_Text2 holds the entry compared against it.
	 */
	public AlertDialog.Builder builder;
	public String m_Text;
	public String m_Text2;

	public void ManageButtons() {

		active = this.findViewById(R.id.checkBox1);

		// Only the value 10 checks the box, while LockscreenIntentReceiver treats every value
		// except 5 as active. Any other stored value therefore shows the box unchecked while the
		// lock still runs.
		if (UserDataAdapter.LoadPref("active", BackgroundChanger.this) == 10) {

			active.setChecked(true);
		} else {
			active.setChecked(false);
		}
		if (UserDataAdapter.LoadPref("pscd", BackgroundChanger.this) != 0) {

		}

		active.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checking stores "10" and starts LockscreenService. Unchecking stores "5", the
				// one value the receiver treats as off, and stops the service.
				if (active.isChecked()) {

					UserDataAdapter.SavePref("active", "10", BackgroundChanger.this);
					startService(new Intent(c, LockscreenService.class));
				} else {
					UserDataAdapter.SavePref("active", "5", BackgroundChanger.this);
					stopService(new Intent(c, LockscreenService.class));
				}
			}
		});

		Button code = this.findViewById(R.id.button1);
		code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeCode();
			}
		});

		Button disable = this.findViewById(R.id.button2);
		disable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DiableCode();
			}
		});
	}

	/**
	 * Reads the stored code through the static c, so it needs a live instance. Anything shorter
	 * than four characters counts as no code: the "0" saved by DiableCode has length 1 and comes
	 * back as "", which sends ChangeCode to EnterFirstCode.
	 */
	public static String GetPassCode() {

		String ReturnedValue = UserDataAdapter.LoadPrefString("pscd", c);

		if (ReturnedValue.length() < 4) {
			ReturnedValue = "";
		}

		return ReturnedValue;
	}

	protected void SavePassCode(String value) {

		UserDataAdapter.SavePref("pscd", value, BackgroundChanger.this);
	}

	/**
	 * Asks for the current code and, on a match, stores "0", which GetPassCode then reads as no
	 * code. A wrong entry closes this dialog and opens a fresh one, repeating until a match or
	 * Cancel. With no code stored, GetPassCode returns "", so an empty entry matches.
	 */
	protected void DiableCode() {
		builder = new AlertDialog.Builder(BackgroundChanger.this);
		builder.setTitle("To disable the code Enter The PassCode !");

		// Use an EditText view to get user input.
		final EditText input = new EditText(BackgroundChanger.this);
		// LengthFilter(4) stops input past four characters, and the number input type brings up a
		// numeric keyboard. Every passcode dialog repeats this setup.
		InputFilter[] fa = new InputFilter[1];
		fa[0] = new InputFilter.LengthFilter(4);

		input.setFilters(fa);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				m_Text = GetPassCode();

				m_Text2 = input.getText().toString();

				if (m_Text.equals(m_Text2)) {

					Toast.makeText(BackgroundChanger.this, "The PassCode Disabled", Toast.LENGTH_LONG).show();
					m_Text = "";
					m_Text2 = "";

					SavePassCode("0");
					dialog.cancel();

				} else {
					dialog.cancel();
					Toast.makeText(BackgroundChanger.this, "Wrong PassCode , Try again !", Toast.LENGTH_LONG).show();
					DiableCode();

				}

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * First step of setting a code; it keeps the entry in m_Text for ReplyFirstCode to compare
	 * against. The filter allows fewer than four characters, so the length check rejects short
	 * entries: "12" shows the toast and reopens this dialog.
	 */
	public void EnterFirstCode() {

		builder = new AlertDialog.Builder(BackgroundChanger.this);
		builder.setTitle("Enter The PassCode (4 Digits)");

		// Use an EditText view to get user input.
		final EditText input = new EditText(BackgroundChanger.this);
		InputFilter[] fa = new InputFilter[1];
		fa[0] = new InputFilter.LengthFilter(4);
		input.setFilters(fa);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				m_Text = input.getText().toString();

				if (m_Text.length() != 4) {
					Toast.makeText(BackgroundChanger.this, "The PassCode must contains 4 digits", Toast.LENGTH_LONG)
							.show();
					dialog.cancel();

					EnterFirstCode();
				} else {
					dialog.cancel();

					ReplyFirstCode();
				}

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Must follow EnterFirstCode, which fills m_Text. A match stores the code under "pscd". A
	 * mismatch restarts at EnterFirstCode, so both entries are taken again.
	 */
	public void ReplyFirstCode() {

		builder = new AlertDialog.Builder(BackgroundChanger.this);
		builder.setTitle("Confirm The PassCode");

		// Use an EditText view to get user input.
		final EditText input = new EditText(BackgroundChanger.this);
		InputFilter[] fa = new InputFilter[1];
		fa[0] = new InputFilter.LengthFilter(4);
		input.setFilters(fa);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				m_Text2 = input.getText().toString();

				if (m_Text.equals(m_Text2)) {
					dialog.dismiss();

					Toast.makeText(BackgroundChanger.this, "The PassCode Saved successfully", Toast.LENGTH_LONG)
							.show();

					UserDataAdapter.SavePref("pscd", m_Text, BackgroundChanger.this);

				} else {
					Toast.makeText(BackgroundChanger.this, "The PassCodes are not the same , " + " try again",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
					EnterFirstCode();
				}

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Sets a first code when none is stored, and asks for the old one before changing it otherwise.
	 */
	public void ChangeCode() {

		if (GetPassCode().equals("")) {
			EnterFirstCode();
		} else {
			EnterOldCodeToChange();
		}
	}

	/**
	 * Compares the entry with the stored code and moves on to EnterNewCode only on a match; a
	 * wrong entry reopens this dialog. ChangeCode reaches it only when a code of four or more
	 * characters is stored.
	 */
	protected void EnterOldCodeToChange() {
		builder = new AlertDialog.Builder(BackgroundChanger.this);
		builder.setTitle("Enter The Old PassCode !");

		// Use an EditText view to get user input.
		final EditText input = new EditText(BackgroundChanger.this);
		InputFilter[] fa = new InputFilter[1];
		fa[0] = new InputFilter.LengthFilter(4);

		input.setFilters(fa);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				m_Text = GetPassCode();

				m_Text2 = input.getText().toString();

				if (m_Text.equals(m_Text2)) {

					dialog.cancel();

					EnterNewCode();

				} else {
					dialog.cancel();
					Toast.makeText(BackgroundChanger.this, "Wrong PassCode , Try again !", Toast.LENGTH_LONG).show();
					EnterOldCodeToChange();

				}

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Applies the same checks as EnterFirstCode but leads to ConfirmNewCode. It overwrites m_Text,
	 * which until now held the old code from EnterOldCodeToChange.
	 */
	public void EnterNewCode() {

		builder = new AlertDialog.Builder(BackgroundChanger.this);
		builder.setTitle("Enter New PassCode (4 Digits)");

		// Use an EditText view to get user input.
		final EditText input = new EditText(BackgroundChanger.this);
		InputFilter[] fa = new InputFilter[1];
		fa[0] = new InputFilter.LengthFilter(4);
		input.setFilters(fa);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				m_Text = input.getText().toString();

				if (m_Text.length() != 4) {
					Toast.makeText(BackgroundChanger.this, "The PassCode must contains 4 digits", Toast.LENGTH_LONG)
							.show();
					dialog.cancel();

					EnterNewCode();
				} else {
					dialog.cancel();
					ConfirmNewCode();
				}

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Needs m_Text from EnterNewCode. A match saves it through SavePassCode; a mismatch returns to
	 * EnterNewCode without asking for the old code again.
	 */
	public void ConfirmNewCode() {

		builder = new AlertDialog.Builder(BackgroundChanger.this);
		builder.setTitle("Confirm The new PassCode");

		// Use an EditText view to get user input.
		final EditText input = new EditText(BackgroundChanger.this);
		InputFilter[] fa = new InputFilter[1];
		fa[0] = new InputFilter.LengthFilter(4);
		input.setFilters(fa);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				m_Text2 = input.getText().toString();

				if (m_Text.equals(m_Text2)) {
					dialog.dismiss();

					Toast.makeText(BackgroundChanger.this, "The PassCode Changed successfully", Toast.LENGTH_LONG)
							.show();

					SavePassCode(m_Text);
				} else {
					Toast.makeText(BackgroundChanger.this, "The PassCodes are not the same ,  Enter the new PassCode Again",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
					EnterNewCode();
				}

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * First link of the permission chain. Below API 23 (M) permissions are granted at install, so
	 * it goes straight to the storage check. On API 23 and above, if phone-state access is
	 * missing, it requests it and the chain resumes in onRequestPermissionsResult.
	 */
	public void checkPermissions_Phone() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Boolean permissionToAccessPhoneStateAccepted = PermissionUtils.canReadPhoneState(this);

            if (!permissionToAccessPhoneStateAccepted) {
            	requestPermissions(PERMISSIONS_PHONE, PERMISSION_REQUEST_PHONE);
            } else {
                checkPermissions_Storage();
            }

        } else {
            checkPermissions_Storage();
        }

    }

    /**
     * Second link: the same pattern for writing external storage, which SaveImage needs,
     * continuing to checkOtherPermissions.
     */
    public void checkPermissions_Storage() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Boolean permissionToAccessStorageAccepted = PermissionUtils.canWriteExternalStorage(this);

            if (!permissionToAccessStorageAccepted) {
            	requestPermissions(PERMISSIONS_STORAGE, PERMISSION_REQUEST_STORAGE);
            } else {
                checkOtherPermissions();
            }

        } else {
            checkOtherPermissions();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_REQUEST_PHONE:
                isPermissionGranted_Phone(grantResults);
                break;

            case PERMISSION_REQUEST_STORAGE:
                isPermissionGranted_Storage(grantResults);
                break;

            default:
                break;
        }
    }

    /**
     * An empty result array, as when the request is interrupted, stops the chain without calling
     * the refusal handler. A refusal goes to PermissionUtils.alertAndFinishPhone.
     */
    private void isPermissionGranted_Phone(int[] grantResults) {

        if (grantResults.length > 0) {
            Boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted) {

                checkPermissions_Storage();

            } else {
                PermissionUtils.alertAndFinishPhone(this);
            }
        }
    }

    /**
     * Mirrors the phone step: a grant continues to checkOtherPermissions, a refusal goes to
     * alertAndFinishStorage.
     */
    private void isPermissionGranted_Storage(int[] grantResults) {

        if (grantResults.length > 0) {

            Boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted) {

                checkOtherPermissions();

            } else {
                PermissionUtils.alertAndFinishStorage(this);
            }
        }
    }

    /**
     * On API 23 and above, opens the settings screens for drawing over other apps and for
     * modifying system settings, each only when not yet allowed. Both may launch back to back.
     * Their results are not acted on, so the checks run again only through the chain started in
     * onCreate.
     */
    public void checkOtherPermissions() {

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 1234);
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:"
						+ getPackageName()));
				startActivityForResult(intent, PERMISSION_REQUEST_STORAGE);
			}

		}
    }

	/**
	 * Loads a banner into the layout's adView with a default request.
	 */
	public void InitAdmobBanner() {
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

}
