/*
 * Static helpers that read package, network, preference, orientation and screen facts. Most go
 * through CustomApplication's application context, so they need no Context argument. The
 * preference pair takes a Context but uses the same file as PreferenceUtils. Failures become plain
 * results: 0 for an unreadable version, false for no network or no launchable app.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sylarix.co.jp.bookviewer.CustomApplication;

/**
 * Facts about the app and the device, read through the application context.
 */
public class ApplicationUtils {

	/**
	 * The versionCode of the installed package, 0 if it cannot be read.
	 */
	public static int getAppVersion() {
		Context context = CustomApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) CustomApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and counts as offline; a network that exists but is not yet
		// connected also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * Reads the same "default" preference file as PreferenceUtils.
	 */
	public static String readAppPreference(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(PreferenceUtils.DEFAULT_PREF, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void writeAppPreference(Context context, String key, String value) {
		// commit writes synchronously and returns only after the file is saved.
		context.getSharedPreferences(PreferenceUtils.DEFAULT_PREF, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
	 */
	public static int getOrientation() {
		return CustomApplication.getAppContext().getResources().getConfiguration().orientation;
	}

	/**
	 * Starts the launcher activity of another installed app; false when it is not installed.
	 */
	public static boolean openApp(String packageName) {
		Context context = CustomApplication.getAppContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		// The flag is required because the start comes from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public static float getDensity() {
		// Pixels per dp: 1.0 at 160 dpi and 2.0 at 320 dpi, where 10 dp is 20 px.
		return CustomApplication.getAppContext().getResources().getDisplayMetrics().density;
	}
}
