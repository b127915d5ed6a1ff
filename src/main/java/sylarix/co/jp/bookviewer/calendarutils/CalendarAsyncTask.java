/*
 * Base of the calendar tasks. It counts running tasks on the ScheduleActivity, runs the subclass's
 * call on a worker thread and sorts the call's failures. When the call succeeds, it refreshes the
 * screen. onPreExecute and onPostExecute run on the UI thread and move numAsyncTasks up and down
 * once per task, whatever the outcome. The model and client are the activity's own, so subclasses
 * change the data the screen shows.
 */
package sylarix.co.jp.bookviewer.calendarutils;

import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.calendar.Calendar;

import sylarix.co.jp.bookviewer.ScheduleActivity;

import java.io.IOException;
import java.text.ParseException;

/**
 * One Calendar API call off the UI thread. Subclasses do the call in doInBackground(). A failure
 * reaches the user: missing Play services as their error dialog, a needed grant as the
 * REQUEST_AUTHORIZATION screen, anything else logged and shown; a success refreshes the screen.
 */
abstract class CalendarAsyncTask extends AsyncTask<Void, Void, Boolean> {
	final ScheduleActivity activity;
	final CalendarModel model;
	final Calendar client;
	/**
	 * Free for subclasses to set and read; nothing in this class uses it.
	 */
	public int index;

	CalendarAsyncTask(ScheduleActivity activity) {
		this(activity, activity.model, activity.client);
	}

	CalendarAsyncTask(ScheduleActivity activity, CalendarModel model, Calendar client) {
		this.activity = activity;
		this.model = model;
		this.client = client;
	}

	@Override
	protected void onPreExecute() {
		activity.numAsyncTasks++;
	}

	/**
	 * Final, so subclasses cannot bypass the error handling; they implement the no-argument
	 * doInBackground instead. Any exception yields false, and the screen is then not refreshed.
	 */
	@Override
	protected final Boolean doInBackground(Void... ignored) {
		try {
			doInBackground();
			return true;
		} catch (GooglePlayServicesAvailabilityIOException e) {
			activity.showGooglePlayServicesAvailabilityErrorDialog(e.getConnectionStatusCode());
		} catch (UserRecoverableAuthIOException e) {
			// The grant screen's result returns to the activity under REQUEST_AUTHORIZATION.
			activity.startActivityForResult(e.getIntent(), ScheduleActivity.REQUEST_AUTHORIZATION);
		} catch (Exception e) {
			Utils.logAndShowError(activity, ScheduleActivity.TAG, e.getMessage());
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		activity.numAsyncTasks--;
		if (success) {
			activity.refreshView();
		}
	}

	protected abstract void doInBackground() throws IOException, ParseException;
}
