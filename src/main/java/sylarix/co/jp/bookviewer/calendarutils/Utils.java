/*
 * Logs an error and shows it as a long toast. The toast is posted to the UI thread because the
 * calendar tasks call this from a worker thread.
 */
package sylarix.co.jp.bookviewer.calendarutils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Error reporting for the calendar tasks, which run off the UI thread.
 */
public class Utils {

	public static void logAndShowError(final Activity activity, String tag, final String message) {
		Log.e(tag, "Error: " + message);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
