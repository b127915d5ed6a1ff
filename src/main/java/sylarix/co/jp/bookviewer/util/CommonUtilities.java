/*
 * Static helpers for a UI message broadcast, device token registration, mail share intents and
 * screen orientation locking. The attachment variant of sendMail copies the file to a scratch
 * folder on external storage on a worker thread, then builds the share intent on the UI thread.
 */
package sylarix.co.jp.bookviewer.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;

import sylarix.co.jp.bookviewer.ContentViewerActivity;
import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.util.AsyncHttpRequestUtils.AppWebserviceHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class CommonUtilities {
	static final String TAG = "GCMDemo";
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Built from the package name when the class loads, so the application context must already
	 * exist then.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = CustomApplication.getAppContext()
			.getPackageName() + ".DISPLAY_MESSAGE";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
	
	public static void registerDeviceForGCM(AppWebserviceHandler handler, String regId) {
		// Request id 0 identifies the registration reply to the handler; a null regId sends
		// nothing.
		AsyncHttpRequestUtils requestUtils = new AsyncHttpRequestUtils(handler,0);
		requestUtils.registerDevice(regId);
	}

	/**
	 * An intent for send email
	 */
	public static void sendMail(Context context, String data) {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, data);
		context.startActivity(intent);
	}
	
	/**
	 * Maps rotation and configuration to a fixed orientation: portrait with rotation 0 or 270
	 * gives PORTRAIT, otherwise REVERSE_PORTRAIT; landscape with rotation 0 or 90 gives LANDSCAPE,
	 * otherwise REVERSE_LANDSCAPE; any other configuration stays UNSPECIFIED.
	 */
	public static int getScreenOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int orientation = activity.getResources().getConfiguration().orientation;
		int sOrient = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
				sOrient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				sOrient = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
				sOrient = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				sOrient = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		}
		return sOrient;
	}
	
	/**
	 * An intent for send email with an attach file
	 */
	public static void sendMail(final ContentViewerActivity context, final String data,
			final String sendFilePath) throws FileNotFoundException,
			IOException {
		// Locks the orientation while the copy runs so the activity is not recreated under the
		// dialog and thread. It is set back to SENSOR once the copy ends; a failed copy starts no
		// mail and turns the page timer back on, on the UI thread its timer needs.
		context.setRequestedOrientation(getScreenOrientation(context));
		context.stopAutoChangePage();
		final ProgressDialog mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.setCancelable(false);
		mDialog.show();

		// The file copy runs off the UI thread; only the intent launch and dialog dismissal go
		// back to it.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				final Intent intent = new Intent(
						android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, data);

				File destCopy = null;
				try {
					destCopy = copyFileToTemp(sendFilePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Null when the copy threw, which selects the no-mail branch below.
				final Uri sendFileUri = destCopy == null ? null : Uri.fromFile(destCopy);

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						intent.putExtra(android.content.Intent.EXTRA_STREAM,
								sendFileUri);
						mDialog.dismiss();
						if (sendFileUri != null)
							context.startActivity(intent);
						else
							context.resetAutoChangePage();
						context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				});
			}
		});
		th.start();
	}
	
	static File copyFileToTemp(String path)
			throws FileNotFoundException, IOException {

		File directory = new File(Environment.getExternalStorageDirectory(),
				"send_mail_tmp/");
		// Clears earlier copies first, so the folder holds only the latest attachment, named as
		// its source file.
		FileUtils.deleteDirectory(directory);
		directory.mkdirs();

		File sourceCopy = new File(path);
		File destCopy = new File(directory.getAbsoluteFile(),
				sourceCopy.getName());

		FileUtils.copyFile(sourceCopy, destCopy);
		return destCopy;
	}
}
