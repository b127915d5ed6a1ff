/*
 * Builds the progress and warning dialogs without showing them. The resource-id overload resolves
 * both strings and forwards to the String overload.
 */
package sylarix.co.jp.bookviewer.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the app's dialogs. The callers show them.
 */
public class DialogUtils {

	public static ProgressDialog createProgressDialog(Context context, int messageRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(messageRes));
		// Not cancelable, so the back key cannot close it; the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static Dialog createWarningDialog(Context context, int titleRes, int messageRes) {
		return createWarningDialog(context, context.getString(titleRes), context.getString(messageRes));
	}

	/**
	 * A warning with one OK button; a null title leaves the dialog without one.
	 */
	public static AlertDialog createWarningDialog(Context context, String title, String message) {
		// With setCancelable(false), only the OK button closes the warning; its null listener
		// simply dismisses the dialog.
		return new AlertDialog.Builder(context).setTitle(title)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
