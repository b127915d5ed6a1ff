/*
 * Drives the schedule screen, reached from the side menu, against a local CalendarServer started
 * for each test and the workbook's user_schedules table. Deleting rows in edit mode and confirming
 * a reset change both the list and the table. A sync asks through a dialog, then picks a Google
 * account through the account chooser. It then runs the queued insert tasks with
 * ReadingTest.settle(), leaving one event per schedule on the server. Helpers answer dialogs, read
 * the edit icon's drawable and pull the chooser intent out of the started-for-result queue.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.google.api.client.util.DateTime;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import calendarserver.CalendarServer;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The schedule jobs, from the side menu's schedule item, on the sample workbook's schedules and
 * the calendar server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * The same name is added to the device and returned from the chooser, so the two match.
	 */
	private static final String ACCOUNT = "learner@example.com";
	private CalendarServer calendar;

	@Before
	public void setUp() throws Exception {
		AppHost.freshInstall("http://127.0.0.1:1/");
		ReadingTest.TASKS.clear();
		ShadowPausedAsyncTask.overrideExecutor(ReadingTest.TASKS::add);
		// A new server for each test, stopped in tearDown. Its URL goes into the calendar_url
		// preference, so the sync's inserts reach it and events() can read them back.
		calendar = new CalendarServer();
		calendar.start();
		PreferenceUtils.writeStringPreference("calendar_url", calendar.url());
	}

	@After
	public void tearDown() {
		calendar.stop();
	}

	/** The title list, then the side menu's schedule item. */
	private static ScheduleActivity openSchedule() {
		TitleListActivity list = ReadingTest.openTitleList();
		((ListView) list.findViewById(R.id.lvMenu)).performItemClick(null, 2, 2);
		return ReadingTest.open(ScheduleActivity.class, list);
	}

	private static ListView rows(ScheduleActivity schedule) {
		ListView lv = (ListView) schedule.findViewById(R.id.lvSchedule);
		// populateItems creates the row views so getChildAt can reach them. rows() is called again
		// after each change to see the current rows.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static void answerDialog() {
		// Clicks the newest alert's positive button, then idles so the main-thread work it posts
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static int editIcon(ScheduleActivity schedule) {
		// The resource the edit button's background was made from: ic_edit_sch_select while edit
		// mode is on, ic_edit_sch_normal otherwise.
		return shadowOf(schedule.findViewById(R.id.btnEditSchedule).getBackground()).getCreatedFromResId();
	}

	/** The sync prompt, answered yes. */
	private static void startSync(ScheduleActivity schedule) {
		schedule.findViewById(R.id.btnLinkSchedule).performClick();
		answerDialog();
	}

	/** The account picker the screen started last, or null. */
	private static Intent picker(ScheduleActivity schedule) {
		Intent picker = null;
		// Drains every started-for-result intent and keeps the last one with the account chooser
		// action. Because the queue is drained, a second call returns null.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(schedule).getNextStartedActivityForResult()) != null;) {
			if ("com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(next.intent.getAction())) {
				picker = next.intent;
			}
		}
		return picker;
	}

	/** Answers the account picker with the device's Google account and lets the inserts run. */
	private static void pickAccount(ScheduleActivity schedule) {
		// Returns RESULT_OK with the account name as the chooser's answer, then settles so the
		// insert tasks run and report back.
		shadowOf(schedule).receiveResult(picker(schedule), Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
		ReadingTest.settle();
	}

	private static void addGoogleAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
	}

	private static void addUserSchedule(String date, String title) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(AppHost.APP_DIR, "databases/workbook.db").getPath(), null, 0);
		// The row number is always 4, so this adds one fixed row per call.
		db.execSQL("INSERT INTO user_schedules (no, date, title) VALUES (?, ?, ?)", new Object[] { 4, date, title });
		db.close();
	}

	@Test
	public void deleteAndResetChangeTheListAndTheTable() {
		ScheduleActivity schedule = openSchedule();
		assertEquals(3, rows(schedule).getCount());
		// Delete buttons stay hidden until edit mode is on.
		assertEquals(View.GONE, rows(schedule).getChildAt(0).findViewById(R.id.btnDeleteSch).getVisibility());

		schedule.findViewById(R.id.btnEditSchedule).performClick();
		assertEquals(R.drawable.ic_edit_sch_select, editIcon(schedule));
		// Deleting the first row, Chapter 1 review, removes it from both the list and the table.
		rows(schedule).getChildAt(0).findViewById(R.id.btnDeleteSch).performClick();
		assertEquals(2, rows(schedule).getCount());
		assertEquals(0, ReadingTest.queryInt("SELECT COUNT(*) FROM user_schedules WHERE title = 'Chapter 1 review'"));
		assertEquals(2, ReadingTest.queryInt("SELECT COUNT(*) FROM user_schedules"));

		// A content merge that brought master schedules leaves this mark; reset needs it.
		PreferenceUtils.saveMasterScheduleInfo();
		// Reset asks first. Answered yes with the mark saved, it restores the three sample
		// schedules with their dates, ends edit mode and hides the delete buttons.
		schedule.findViewById(R.id.btnResetSchedule).performClick();
		answerDialog();
		assertEquals(3, rows(schedule).getCount());
		assertEquals(View.GONE, rows(schedule).getChildAt(0).findViewById(R.id.btnDeleteSch).getVisibility());
		assertEquals(R.drawable.ic_edit_sch_normal, editIcon(schedule));
		assertEquals(1, ReadingTest.queryInt("SELECT COUNT(*) FROM user_schedules WHERE title = 'Chapter 1 review' AND date = '2027/04/10'"));
		assertEquals(3, ReadingTest.queryInt("SELECT COUNT(*) FROM user_schedules"));
	}

	@Test
	public void resetNeedsTheMasterMarkAndLeavesTheEditIconPlain() {
		ScheduleActivity schedule = openSchedule();
		schedule.findViewById(R.id.btnEditSchedule).performClick();
		rows(schedule).getChildAt(0).findViewById(R.id.btnDeleteSch).performClick();
		schedule.findViewById(R.id.btnResetSchedule).performClick();
		// Without the master mark, the confirmed reset changes nothing and the table keeps 2 rows.
		answerDialog();
		assertEquals(2, ReadingTest.queryInt("SELECT COUNT(*) FROM user_schedules"));

		PreferenceUtils.saveMasterScheduleInfo();
		// This second press ends the edit mode the first press began, so the icon is plain before
		// the reset and stays plain after it.
		schedule.findViewById(R.id.btnEditSchedule).performClick();
		assertEquals(R.drawable.ic_edit_sch_normal, editIcon(schedule));
		schedule.findViewById(R.id.btnResetSchedule).performClick();
		answerDialog();
		assertEquals(3, rows(schedule).getCount());
		assertEquals(R.drawable.ic_edit_sch_normal, editIcon(schedule));
	}

	@Test
	public void syncInsertsOneEventPerScheduleIntoThePrimaryCalendar() throws Exception {
		addGoogleAccount();
		ScheduleActivity schedule = openSchedule();
		startSync(schedule);
		pickAccount(schedule);

		// Events come back in the order the schedules are listed.
		List<JsonObject> events = calendar.events("primary");
		String[][] expected = { { "2027/04/10", "Chapter 1 review" }, { "2027/06/15", "Chapter 2 review" }, { "2027/09/20", "Mock exam" } };
		assertEquals(expected.length, events.size());
		for (int i = 0; i < expected.length; i++) {
			// Each start is local midnight of the schedule's date, as SimpleDateFormat parses it
			// in the default time zone, and each end is one hour (3600000 ms) later.
			long day = new SimpleDateFormat("yyyy/MM/dd").parse(expected[i][0]).getTime();
			JsonObject event = events.get(i);
			assertEquals(expected[i][1], event.get("summary").getAsString());
			assertEquals(day, DateTime.parseRfc3339(event.getAsJsonObject("start").get("dateTime").getAsString()).getValue());
			assertEquals(day + 3600000, DateTime.parseRfc3339(event.getAsJsonObject("end").get("dateTime").getAsString()).getValue());
		}
		assertEquals("登録が完了しました。", dialogMessage());
	}

	@Test
	public void syncKeepsTheOrientationTheDeviceIsHeldIn() {
		addGoogleAccount();
		// The landscape qualifier makes the device held in landscape when the schedule screen
		// opens.
		RuntimeEnvironment.setQualifiers("+land");
		ScheduleActivity schedule = openSchedule();
		startSync(schedule);
		shadowOf(schedule).receiveResult(picker(schedule), Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
		// Between the chooser answer and the queued inserts, the screen is locked to landscape.
		// Once the inserts finish, it goes back to following the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, schedule.getRequestedOrientation());
		ReadingTest.settle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, schedule.getRequestedOrientation());
	}

	@Test
	public void syncFailuresReachTheUser() throws Exception {
		ScheduleActivity schedule = openSchedule();
		startSync(schedule);
		// With no Google account on the device yet, the sync prompt ends in a Play services
		// message and no chooser is started.
		assertTrue(dialogMessage().startsWith("Google Play services are not available"));
		assertNull(picker(schedule));

		addGoogleAccount();
		// Month 13 does not parse. A fresh schedule screen with this fourth row shows the parse
		// error in a toast, while the three valid schedules still reach the calendar.
		addUserSchedule("2027/13/01", "Final exam");
		schedule = openSchedule();
		startSync(schedule);
		pickAccount(schedule);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Unparseable date: \"2027/13/01\""));
		assertEquals(3, calendar.events("primary").size());
	}

	@Test
	public void withNoSchedulesNoSyncIsOffered() {
		ScheduleActivity schedule = openSchedule();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		schedule.findViewById(R.id.btnEditSchedule).performClick();
		// Deleting row 0 three times clears all three rows, as the list closes up after each
		// delete.
		for (int i = 0; i < 3; i++) {
			rows(schedule).getChildAt(0).findViewById(R.id.btnDeleteSch).performClick();
		}
		schedule.findViewById(R.id.btnLinkSchedule).performClick();
		// With no schedules the link button raises no new dialog, so the latest alert is still the
		// one from before.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
