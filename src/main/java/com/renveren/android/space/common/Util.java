package com.renveren.android.space.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renveren.android.space.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the activities, fragments and receivers.
 */
public final class Util {

	/**
	 * The dangerous permissions the splash asks for. All of them are needed to go on.
	 */
	private static final String[] DANGEROUS_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	/**
	 * The folder under Downloads that LogWriter writes to.
	 */
	private static final String LOG_DIRECTORY = "$KeyCreateSpaceLog$";

	private Util() {
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.is_tablet);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Three decimals, in the default locale, for metres, metres per second and degrees.
	 */
	public static String format(double value) {
		return String.format("%.3f", value);
	}

	/**
	 * The antenna height with four decimals. The decimal separator is the default locale's, so it
	 * may be a comma.
	 */
	public static String formatHeight(double height) {
		return String.format("%.4f", height);
	}

	/**
	 * Degrees, minutes and seconds with four decimals of a second, rounded to the nearest 1/10000
	 * arc second. Only for non-negative input: the callers strip the sign first.
	 */
	private static String formatAngle(double degrees) {
		long d = (long) (degrees * 3600 * 10000 + 0.5);
		int decimal = (int) (d % 10000);
		d /= 10000;
		int dd = (int) (d / 3600);
		int r = (int) (d % 3600);
		int mm = r / 60;
		int ss = r % 60;
		return String.format(Locale.getDefault(), "%d°%d'%d.%04d\"", dd, mm, ss, decimal);
	}

	/**
	 * The hemisphere letter replaces the sign; for example, -12.5 gives 12°30'0.0000"S.
	 */
	public static String formatLatitude(double latitude, Context context) {
		boolean south = false;
		if (latitude < 0.0) {
			south = true;
			latitude = -latitude;
		}
		String lat = formatAngle(latitude);
		if (south) {
			lat = lat + "S";
		} else {
			lat = lat + "N";
		}
		return lat;
	}

	public static String formatLongitude(double longitude, Context context) {
		boolean west = false;
		if (longitude < 0.0) {
			west = true;
			longitude = -longitude;
		} else if (longitude > 180.0) {
			west = true;
			longitude = 360.0 - longitude;
		}
		String lon = formatAngle(longitude);
		if (west) {
			lon = lon + "W";
		} else {
			lon = lon + "E";
		}
		return lon;
	}

	public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * From API 23 the mock-location permission is an app op granted per app in developer settings.
	 * Older releases use the global secure setting. A SecurityException from the app-op check
	 * counts as not enabled.
	 */
	public static boolean isMockLocationEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				return (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(),
						context.getPackageName()) == AppOpsManager.MODE_ALLOWED);
			} catch (SecurityException e) {
				return false;
			}
		}

		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 1;
	}

	public static boolean isHaveAllGrantsDangerousPermissions(Context context) {
		for (String permission : DANGEROUS_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Closes an open keyboard; the window's soft input state keeps it hidden and keeps the
	 * adjust-pan mode that the settings screens set.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Digits only, 1 to 65535.
	 */
	public static boolean isValidPort(String port) {
		if (port == null || !port.matches("[0-9]{1,5}")) {
			return false;
		}
		int value = Integer.parseInt(port);
		return value >= 1 && value <= 65535;
	}

	/**
	 * The date alone, in the default locale's medium format.
	 */
	public static String getDateTxt(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	public static void clearPrefference(Context context, String prefsName) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getLogDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
				+ File.separator + LOG_DIRECTORY + File.separator;
	}

	/**
	 * LogReaderTask writes its log next to the logs of LogWriter.
	 */
	public static String getLoggerTaskPath(Context context) {
		return getLogDirectory();
	}

	public static boolean isSDCardMount() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
