/*
 * Shows the user's saved schedules from a local DAO in a list, with an edit mode, single-row
 * delete, full reset, and a copy of every schedule into Google Calendar. Syncing runs as a chain:
 * the link button opens a confirmation dialog, googlePhase1 builds an OAuth2 credential and
 * Calendar client, Google Play Services is checked, the account picker is launched, and its result
 * in onActivityResult starts insertUserSchdules. That method queues one AsyncInsertCalendar per
 * schedule and starts the first. finishOneInsertTask, called with a finished task's index, starts
 * the next one, so inserts run one after another. The credential, client, insertList and
 * Asycdialog fields are shared across these steps.
 */
package sylarix.co.jp.bookviewer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.calendar.Calendar;

import sylarix.co.jp.bookviewer.adapter.ScheduleAdapter;
import sylarix.co.jp.bookviewer.calendarutils.AsyncInsertCalendar;
import sylarix.co.jp.bookviewer.calendarutils.AsyncLoadCalendars;
import sylarix.co.jp.bookviewer.calendarutils.CalendarInfo;
import sylarix.co.jp.bookviewer.calendarutils.CalendarModel;
import sylarix.co.jp.bookviewer.dao.UserScheduleDao;
import sylarix.co.jp.bookviewer.entity.UserSchedule;
import sylarix.co.jp.bookviewer.util.CommonUtilities;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.util.UpdateDatabaseUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduleActivity extends BaseMenuActivity {
	/**
	 * Ids passed to showDialog: 1 asks to reset all schedules, 2 asks to sync to Google, and 3
	 * reports that registration finished.
	 */
	private static final int DIALOG_FINISH_MESSAGE = 3;
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final int DIALOG_YES_NO_MESSAGE_V2 = 2;
	/**
	 * Key in this activity's private preferences holding the picked account name; googlePhase1
	 * reads it back so the credential starts preselected.
	 */
	private static final String PREF_ACCOUNT_NAME = "accountName";
	public static final String TAG = "ScheduleActivity";

	/* Logging level for HTTP requests/responses. */
	private static final Level LOGGING_LEVEL = Level.OFF;
	private TextView txtNavigationTitle;
	private ArrayList<UserSchedule> mUserScheduleList;
	private ScheduleAdapter mScheduleAdapter;
	private ListView lvSchedule;
	/**
	 * Handed to each ScheduleAdapter at construction, so a change only shows after a new adapter
	 * is set.
	 */
	private boolean editMode = false;
	private UserScheduleDao mUserSchDao;

	public static List commonInsertList = null;

	/**
	 * The same model instance is given to every insert task.
	 */
	public CalendarModel model = new CalendarModel();

	public int numAsyncTasks;

	GoogleAccountCredential credential;

	/**
	 * Request codes that onActivityResult switches on to tell the results of started activities
	 * apart.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 2;

	static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	public static final int REQUEST_AUTHORIZATION = 1;

	/**
	 * Transport and JSON factory used when googlePhase1 builds the Calendar client.
	 */
	final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

	/**
	 * Null until googlePhase1 builds it; insertUserSchdules passes it to every insert task.
	 */
	public Calendar client;

	ArrayAdapter<CalendarInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_schedule);
		initMenuItem();

		txtNavigationTitle = (TextView) findViewById(R.id.navigationTitle);
		txtNavigationTitle.setText(R.string.schedule_mode);

		// Not cancelable, so the user cannot dismiss it while inserts run; only closeAsycdialog
		// hides it.
		Asycdialog = new ProgressDialog(this);
		Asycdialog.setMessage(getString(R.string.sync_to_google));
		Asycdialog.setCancelable(false);
		Asycdialog.setCanceledOnTouchOutside(false);

		lvSchedule = (ListView) findViewById(R.id.lvSchedule);
		mUserSchDao = new UserScheduleDao(this);
		// Needs lvSchedule and mUserSchDao set above, since it queries the DAO and sets the list
		// adapter.
		reloadListData();

		mList.setOnItemClickListener(mModeItemClickListener);

		readyToLogin = false;

		AsyncLoadCalendars.run(this);

	}

	public void refreshView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Always resets editMode to false but leaves the edit button icon alone, which is why the
	 * reset dialog calls changeButtonState first when edit mode is on.
	 */
	private void reloadListData() {
		editMode = false;
		mUserScheduleList = mUserSchDao.getUserScheduleList();
		mScheduleAdapter = new ScheduleAdapter(this, mUserScheduleList, editMode);
		lvSchedule.setAdapter(mScheduleAdapter);
	}

	public void onDeleteItemClicked(View v) {
		// The button's tag holds the row position as an Integer.
		int position = (Integer) ((ImageButton) v).getTag();
		// The row leaves the in-memory list only when the DAO reports at least one deleted row,
		// which keeps the list matching the database; the adapter is notified either way.
		if (mUserSchDao.deleteUserSch(mUserScheduleList.get(position)) > 0) {
			mUserScheduleList.remove(position);
		}
		mScheduleAdapter.notifyDataSetChanged();

	}

	/**
	 * Flips editMode and swaps the edit button background to match the new state.
	 */
	private void changeButtonState() {
		if (editMode) {
			editMode = false;
			findViewById(R.id.btnEditSchedule).setBackgroundResource(R.drawable.ic_edit_sch_normal);
		} else {
			editMode = true;
			findViewById(R.id.btnEditSchedule).setBackgroundResource(R.drawable.ic_edit_sch_select);
		}
	}

	public void onEditSchClicked(View v) {
		changeButtonState();
		// A fresh adapter is needed because edit mode is fixed when the adapter is built.
		mScheduleAdapter = new ScheduleAdapter(this, mUserScheduleList, editMode);
		lvSchedule.setAdapter(mScheduleAdapter);
	}

	public void onResetSchClicked(View v) {
		showDialog(DIALOG_YES_NO_MESSAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// On success the flow goes on to the account picker; otherwise availability is checked
			// again, which may show the error dialog again.
			case REQUEST_GOOGLE_PLAY_SERVICES:
				if (resultCode == Activity.RESULT_OK) {
					haveGooglePlayServices();
				} else {
					checkGooglePlayServicesAvailable();
				}
				break;
			case REQUEST_AUTHORIZATION:
				if (resultCode == Activity.RESULT_OK) {
					// After the user grants access, the credential and client are rebuilt from
					// scratch.
					googlePhase1();
				}
				break;
			case REQUEST_ACCOUNT_PICKER:
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						// The name is saved with commit so the next googlePhase1 call preselects
						// this account, then the inserts start.
						credential.setSelectedAccountName(accountName);
						SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(PREF_ACCOUNT_NAME, accountName);
						editor.commit();
						insertUserSchdules();
					}
				}
				break;
		}

	}

	/**
	 * Dialogs made here through showDialog are cached per id by the platform, so each builder runs
	 * once per activity instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
			case DIALOG_YES_NO_MESSAGE_V2: {
				alertDialog = new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(R.string.schedule_sync_to_google)
					.setPositiveButton(R.string.ok_en, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// Clears the old credential before googlePhase1 builds a new one.
							credential = null;
							googlePhase1();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}
					})
					.create();
			}
				break;
			case DIALOG_FINISH_MESSAGE: {
				alertDialog = new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage("登録が完了しました。")
					.create();
			}
				break;
			case DIALOG_YES_NO_MESSAGE:
				alertDialog = new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(R.string.schedule_reset_all)
					.setPositiveButton(R.string.ok_en, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							if (UpdateDatabaseUtils.resetUserSchedule(ScheduleActivity.this)) {
								// reset schedule list; leave edit mode, icon included
								if (editMode) {
									changeButtonState();
								}
								reloadListData();
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}
					})
					.create();
				break;
			// Same reset prompt as id 1, but it does not leave edit mode before reloading.
			default:
				alertDialog = new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(R.string.schedule_reset_all)
					.setPositiveButton(R.string.ok_en, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							if (UpdateDatabaseUtils.resetUserSchedule(ScheduleActivity.this)) {
								reloadListData();
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}
					})
					.create();
		}
		return alertDialog;

	}

	/**
	 * Starts the task after index, or ends the sync after the last one. With three schedules,
	 * index 0 starts task 1, index 1 starts task 2, and index 2 equals size minus 1, so the dialog
	 * closes, rotation is unlocked and the finish message shows.
	 */
	public void finishOneInsertTask(int index) {
		if (insertList != null) {
			if (index < insertList.size() - 1) {
				AsyncInsertCalendar async = (AsyncInsertCalendar) insertList.get(index + 1);
				async.execute();
			} else {
				closeAsycdialog();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				showDialog(DIALOG_FINISH_MESSAGE);
			}
		}
	}

	/**
	 * Requires a non-empty list, because get(0) below starts the chain; onLinkSchClicked checks
	 * the size before the sync dialog is offered.
	 */
	private void insertUserSchdules() {
		if (mUserScheduleList != null) {
			// Locks the current orientation for the whole run so a rotation does not recreate the
			// activity mid-sync; finishOneInsertTask unlocks it at the end.
			setRequestedOrientation(CommonUtilities.getScreenOrientation(this));
			Asycdialog.show();
			insertList = new ArrayList<>();
			for (int i = 0; i < mUserScheduleList.size(); i++) {
				UserSchedule userSchedule = mUserScheduleList.get(i);
				// One task object per schedule, since an AsyncTask can be executed only once.
				AsyncInsertCalendar asyncInsertCal = new AsyncInsertCalendar(this, model, client, null);
				asyncInsertCal.eventDate = userSchedule.getDate();
				asyncInsertCal.eventDateFormatPattern = "yyyy/MM/dd";
				asyncInsertCal.eventTitle = userSchedule.getTitle();
				// Lets finishOneInsertTask find the next task in insertList.
				asyncInsertCal.index = i;
				insertList.add(asyncInsertCal);
			}
			AsyncInsertCalendar async = (AsyncInsertCalendar) insertList.get(0);
			async.execute();
		}

	}

	public void onLinkSchClicked(View v) {
		// With no schedules, the sync prompt is not shown at all.
		if (mUserScheduleList.size() > 0) {
			showDialog(DIALOG_YES_NO_MESSAGE_V2);
		}
	}

	/**
	 * Silences client-library HTTP logging, requests the calendar scope, and preselects the stored
	 * account, which is null before any account was picked.
	 */
	private void googlePhase1() {
		Logger.getLogger("com.google.api.client").setLevel(LOGGING_LEVEL);
		credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/calendar"));
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		credential.setSelectedAccountName(settings.getString(PREF_ACCOUNT_NAME, null));

		client = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, credential).setApplicationName(Consts.REGISTERED_APP_NAME)
				.setRootUrl(PreferenceUtils.readStringPreference("calendar_url", Calendar.DEFAULT_ROOT_URL)).build();

		if (checkGooglePlayServicesAvailable()) {
			haveGooglePlayServices();
		}
	}

	/**
	 * Returns false only for a user-recoverable error, after showing the platform's fix dialog,
	 * whose result returns under REQUEST_GOOGLE_PLAY_SERVICES; every other status code returns
	 * true.
	 */
	private boolean checkGooglePlayServicesAvailable() {
		final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		}
		return true;
	}

	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		// Posted to the UI thread so the method can be called from a background thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, ScheduleActivity.this, REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	private void haveGooglePlayServices() {
		chooseAccount();
	}

	public boolean readyToChooseGoogleAccount = false;
	public boolean readyToLogin = false;

	private void chooseAccount() {
		// Does nothing when no credential has been built yet.
		if (credential != null) {
			startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
		}
	}

	ProgressDialog Asycdialog = null;
	List insertList = null;

	/**
	 * close ProgressDialog
	 * 
	 */
	public void closeAsycdialog() {
		// Dismisses only a dialog that exists and is showing, so calling it twice is harmless.
		if (Asycdialog != null && Asycdialog.isShowing())
			Asycdialog.dismiss();
	}

}
