/*
 * Reads the learning-record settings from the preference file named by
 * PreferenceUtils.DEFAULT_PREF; a missing key counts as true.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.Context;

/**
 * Settings of the learning record screens.
 */
public class AppSettings {

	/**
	 * Whether to ask before study results are sent to the server; asks unless the preference
	 * "confirm_sending_results" says otherwise.
	 */
	public static boolean loadSendingResultsSetting(Context context) {
		return context.getSharedPreferences(PreferenceUtils.DEFAULT_PREF, Context.MODE_PRIVATE).getBoolean("confirm_sending_results", true);
	}
}
