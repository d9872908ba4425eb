/*
 * Static helpers shared by screens: a connectivity check, loading a bitmap from the app's data
 * directory with a bundled-resource fallback, starting and stopping a looping icon animation,
 * hiding the soft keyboard, and mapping printer status codes to text. Two public static strings,
 * APP_VERSION and OS_VERSION, hold process-wide state. setAppVersion fills both, since it calls
 * setOSVersion, while getAppVersion and getOSVersion only read and normalise them, so they return
 * empty text until a setter has run. Fragment and Context or Activity overloads repeat the same
 * logic for either host.
 */
package com.welmevan.ubsService.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.welmevan.ubsService.ApplicationClientsVersion;
import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;

import java.io.File;
import java.lang.reflect.Field;

public class SystemOperation {

	private static final String TAG = "SystemOperation";
	/**
	 * Empty until setAppVersion or setOSVersion runs; public and non-final, so any class can
	 * overwrite them.
	 */
	public static String APP_VERSION = "", OS_VERSION = "";

	public static boolean isOnline(Context context) {
		// Returns true only when a connectivity service exists and its active network reports
		// connected or connecting; a missing service or no active network both give false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				// The log tag is the caller's class name, not TAG.
				Log.d(context.getClass().getSimpleName(), "Internet is available ");
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the file filename inside dataDir + folder and scales it to exactly FINAL_WIDTH by
	 * FINAL_HEIGHT without filtering, ignoring aspect ratio. If either name is null or empty, the
	 * file is absent or decoding yields nothing, default_image is decoded and scaled instead.
	 * Every exception is logged and swallowed, so the result can be null.
	 */
	public static Bitmap getImage(String filename,String folder, Fragment context, int default_image,
								  final int FINAL_WIDTH, final int FINAL_HEIGHT) {
		Bitmap b = null;
		boolean is_image_available = false;
		try {
			/* ############### Check the image's file, or the default one */
			if (folder != null && folder.length() > 0 && filename != null && filename.length() > 0) {
				// folder is appended straight onto dataDir with no separator, so it must begin
				// with one, e.g. ".../pkg" + "/logos" gives ".../pkg/logos".
				String appDir = null;
				try {
					PackageInfo packageInfo = context.getActivity().getPackageManager()
							.getPackageInfo(ApplicationClientsVersion.getApplicationId(context.getActivity()), 0);
					appDir = packageInfo.applicationInfo.dataDir;
				} catch (Exception e) {
				}
				// If the package lookup threw, appDir is still null and concatenation puts the
				// text "null" at the start of the path.
				String imageFolderPath = appDir + folder;
				File f = new File(imageFolderPath, filename);
				if (f.isFile()) {
					b = BitmapFactory.decodeFile(f.getAbsolutePath());
					// A zero byte count is handled like a failed decode and falls through to the
					// default image.
					if (b != null && b.getByteCount() != 0) {
						is_image_available = true;
						b = Bitmap.createScaledBitmap(b, FINAL_WIDTH, FINAL_HEIGHT, false);
					}
				}
			}
			/* ############### If file image is not available , get the default one */
			if (!is_image_available) {
				// Also reached when the file existed but did not decode.
				b = BitmapFactory.decodeResource(context.getResources(), default_image);
				b = Bitmap.createScaledBitmap(b, FINAL_WIDTH, FINAL_HEIGHT, false);
			}
		} catch (Exception e) {
			Log.d(TAG, "getImage--- " + e);
		}
		return b;
	}

	/**
	 * Same lookup and fallback as the Fragment overload, but only OutOfMemoryError is caught;
	 * other exceptions reach the caller. After that error b holds whatever was last assigned,
	 * which may be null or the decoded bitmap before scaling.
	 */
	public static Bitmap getImage(String filename,String folder, Context context, int default_image, final int FINAL_WIDTH, final int FINAL_HEIGHT) {
		Bitmap b = null;
		boolean is_image_available = false;
		try {
			/* ############### Check the image's file, or the default one */
			if (folder != null && folder.length() > 0 && filename != null && filename.length() > 0) {
				String appDir = null;
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
							ApplicationClientsVersion.getApplicationId(context), 0);
					appDir = packageInfo.applicationInfo.dataDir;
				} catch (Exception e) {
				}
				String imageFolderPath = appDir + folder;
				File f = new File(imageFolderPath, filename);
				if (f.isFile()) {
					b = BitmapFactory.decodeFile(f.getAbsolutePath());
					if (b != null && b.getByteCount() != 0) {
						is_image_available = true;
						b = Bitmap.createScaledBitmap(b, FINAL_WIDTH, FINAL_HEIGHT, false);
					}
				}
			}
			/* ############### If file image is not available , get the default one */
			if (!is_image_available) {
				b = BitmapFactory.decodeResource(context.getResources(), default_image);
				b = Bitmap.createScaledBitmap(b, FINAL_WIDTH, FINAL_HEIGHT, false);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.d(TAG, "getImage--- " + e);
		}
		return b;
	}

	public static void animateIcon(final Context context, final ImageView icon) {
		Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.clockwise_loading);
		// INFINITE repeat keeps the icon spinning until stopAnimateIcon clears it on the same
		// view.
		hyperspaceJump.setRepeatCount(Animation.INFINITE);
		icon.startAnimation(hyperspaceJump);
	}

	public static void stopAnimateIcon(final Context context, final ImageView icon) {
		icon.clearAnimation();
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		View currentFocusedView = activity.getCurrentFocus();
		// With nothing focused there is no window token to pass, so the keyboard is left as it is.
		if (currentFocusedView != null) {
			inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideKeyboard(Context context) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		View currentFocusedView = ((Activity) context).getCurrentFocus();
		if (currentFocusedView != null) {
			inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void setOSVersion() {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("android : ").append(Build.VERSION.RELEASE);

			// Scans every public field of Build.VERSION_CODES by reflection. The fields are
			// static, so the Object given to getInt is ignored. Each name whose value equals
			// SDK_INT is appended, giving text such as "android : <release>_<NAME>_sdk=<n>",
			// possibly with more than one name.
			Field[] fields = Build.VERSION_CODES.class.getFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				int fieldValue = field.getInt(new Object());
				if (fieldValue == Build.VERSION.SDK_INT) {
					builder.append("_").append(fieldName).append("_").append("sdk=").append(fieldValue);
				}
			}
			OS_VERSION = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection failure drops the partial text and leaves OS_VERSION empty.
			OS_VERSION = "";
		}
	}

	public static String getCashierName() {
		try {
			// Reads the cashier name held statically on MainActivity; text that InputValidation
			// rejects comes back as "".
			return InputValidation.isNotEmptyString(MainActivity.cashierName) ? MainActivity.cashierName : "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void setAppVersion(Activity activity) {
		// A null activity skips only the app version; the OS version is still refreshed below.
		if (activity != null) {
			try {
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				APP_VERSION = pInfo.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			setOSVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAppVersion() {
		try {
			// Replaces a value that InputValidation treats as empty with "" before returning it.
			if (!InputValidation.isNotEmptyString(APP_VERSION)) {
				APP_VERSION = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return APP_VERSION;
	}

	public static String getOSVersion() {
		try {
			if (!InputValidation.isNotEmptyString(OS_VERSION)) {
				OS_VERSION = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return OS_VERSION;
	}

	// Printer status codes: 1 = OK, 0 = out of paper, -1 = overheat, -2 = internal printer error
	public static String getPrinterStatus(Activity activity, int sts) {
		// Only 1 returns a fixed literal; 0, -1 and -2 are localised strings from resources, and
		// any other code, e.g. 2, gets the fixed English fallback.
		switch (sts) {
			case 1:
				return "OK";
			case 0:
				return activity.getString(R.string.printer_status_out_of_paper);
			case -1:
				return activity.getString(R.string.printer_status_over_heat);
			case -2:
				return activity.getString(R.string.printer_status_failed);
			default:
				return "Unknown printer error";
		}
	}
	/**
	 * Same mapping as the Activity overload, with strings resolved through the fragment.
	 */
	public static String getPrinterStatus(Fragment fragment, int sts) {
		switch (sts) {
			case 1:
				return "OK";
			case 0:
				return fragment.getString(R.string.printer_status_out_of_paper);
			case -1:
				return fragment.getString(R.string.printer_status_over_heat);
			case -2:
				return fragment.getString(R.string.printer_status_failed);
			default:
				return "Unknown printer error";
		}
	}
}
