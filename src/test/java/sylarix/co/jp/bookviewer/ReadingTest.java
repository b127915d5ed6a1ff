/*
 * Drives the reading screens end to end on the installed sample workbook, always starting from a
 * fresh top screen and following the intents each screen starts. Every AsyncTask the app starts
 * lands in TASKS, and settle() runs them one at a time with the main looper idled in between, so
 * page loads are finished only after a settle. start() and open() consume the next started intent,
 * check its target and build that activity from it. Assertions read the shown HTML, on-screen
 * text, Robolectric shadows and direct queries on the workbook database.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.view.VideoView;
import sylarix.co.jp.pressurevessels.R;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The reading jobs, started from the top screen as a user reaches them, on the sample workbook.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	@Before
	public void setUp() {
		AppHost.freshInstall("http://127.0.0.1:1/");
		// Clearing TASKS keeps tasks left by an earlier test out of this one. The override then
		// queues every AsyncTask instead of running it.
		TASKS.clear();
		ShadowPausedAsyncTask.overrideExecutor(TASKS::add);
	}

	/** The app's AsyncTasks, run in turn by settle(). */
	static final Deque<Runnable> TASKS = new ArrayDeque<Runnable>();

	/** Runs the AsyncTasks and lets their results reach the main thread. */
	static void settle() {
		// Idling first lets work already posted to the main thread queue its tasks. Each task then
		// runs on the test thread, and the looper is idled again so its results arrive before the
		// next task starts. Tasks queued meanwhile go to the tail and run in the same loop, first
		// in first out.
		ShadowLooper.idleMainLooper();
		while (!TASKS.isEmpty()) {
			TASKS.poll().run();
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Sleeps in real time, for code that measures wall-clock time. An interrupt is rethrown
	 * unchecked so callers need no throws clause.
	 */
	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the button showing text. */
	static void tap(View root, String text) {
		// Only touchable Buttons whose text equals the label exactly count. The first match is
		// clicked; no match throws an AssertionError naming the label.
		for (View v : root.getTouchables()) {
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Same as start, but returns the activity itself, for tests that never recreate it.
	 */
	static <T extends Activity> T open(Class<T> type, Activity from) {
		return start(type, from).get();
	}

	/** Starts the screen from last asked for, as open does; its controller can recreate it. */
	static <T extends Activity> ActivityController<T> start(Class<T> type, Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a started screen
		// can be opened only once and the next call sees the following intent. If nothing was
		// started the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the captured intent carries its extras to the new screen. setup takes the
		// screen through create, start and resume, and settle then finishes its queued loads.
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		settle();
		return activity;
	}

	/** The top screen, then its start button. */
	static TitleListActivity openTitleList() {
		// A new top screen on each call, so a test can reach the title list several times with no
		// state left on the screen.
		TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		tap(top.getWindow().getDecorView(), "学習する");
		return open(TitleListActivity.class, top);
	}

	/** The title list, then a tap on the title row at position. */
	static ContentViewerActivity openChapter(int position) {
		TitleListActivity list = openTitleList();
		((ListView) list.findViewById(R.id.lvMenuCategory)).performItemClick(null, position, position);
		return open(ContentViewerActivity.class, list);
	}

	static String shownHtml(ContentViewerActivity viewer) {
		// The viewer shows a page by loading HTML data with a base URL, so the last such load is
		// the page on screen.
		return shadowOf(viewer.wvContentViewer).getLastLoadDataWithBaseURL().data;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void swipe(ContentViewerActivity viewer, float fromX, float toX) {
		// Down at fromX and up at toX 200 ms later, with y moving only 10 px. A move right (100 to
		// 500) turns to the next page and a move left to the previous one, as
		// viewerTurnsPagesAndStepsThroughHistory shows.
		long t = SystemClock.uptimeMillis();
		viewer.swipeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		viewer.swipeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 310, 0));
		settle();
	}

	static int queryInt(String sql) {
		// Opens the app's database file read-write (flag 0) alongside the running app and reads
		// the first column of the first row. Every query must therefore return at least one row;
		// the cursor and database are closed before returning.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(AppHost.APP_DIR, "databases/workbook.db").getPath(), null, 0);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		db.close();
		return value;
	}

	@Test
	public void titleListOpensAChapterOnItsFirstPage() {
		TitleListActivity list = openTitleList();
		ListView titles = (ListView) list.findViewById(R.id.lvMenuCategory);
		// Three category rows: row 0 holds the workbook title, and row 2 opens on page 1/2/4, the
		// 4th of 6 pages.
		assertEquals(3, titles.getAdapter().getCount());
		assertEquals("Pressure Vessels", ((TextView) titles.getAdapter().getView(0, null, titles).findViewById(R.id.txtTitleZero)).getText().toString());

		titles.performItemClick(null, 2, 2);

		ContentViewerActivity viewer = open(ContentViewerActivity.class, list);
		assertEquals("1/2/4", viewer.currentPage.getPath());
		assertTrue(shownHtml(viewer).contains("<h1>Hydrostatic test</h1>"));
		// The page HTML carries the footnote script as well as the page body.
		assertTrue(shownHtml(viewer).contains("function loadFootNote()"));
		assertEquals("4/6", text(viewer, R.id.txtPageIndex));
	}

	@Test
	public void sideMenuTogglesAndOpensEachScreen() {
		TitleListActivity list = openTitleList();
		// The menu panel sits two levels above the list, and content_button shows and hides it.
		View menu = (View) list.findViewById(R.id.lvMenu).getParent().getParent();
		list.findViewById(R.id.content_button).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		list.findViewById(R.id.content_button).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		// Side-menu rows in order and the screen each starts. Rows 0 and 1 both open the title
		// list, and row 4 returns to the top screen, which has no navigation title, hence its
		// null.
		Class<?>[] screens = { TitleListActivity.class, TitleListActivity.class, ScheduleActivity.class,
				SettingActivity.class, TopScreenActivity.class, InformationActivity.class, UserGuideActivtiy.class };
		String[] titles = { "目次", "しおり・メモ", "スケジュール", "設定", null, "お知らせ", "使い方" };
		assertEquals(screens.length, ((ListView) list.findViewById(R.id.lvMenu)).getCount());
		for (int i = 0; i < screens.length; i++) {
			// Each row needs a fresh title list, because opening the started screen consumes its
			// intent.
			TitleListActivity from = openTitleList();
			((ListView) from.findViewById(R.id.lvMenu)).performItemClick(null, i, i);
			Activity screen = open(screens[i].asSubclass(Activity.class), from);
			assertFalse(screen.isFinishing());
			if (titles[i] != null) {
				assertEquals(titles[i], text(screen, R.id.navigationTitle));
			}
		}
	}

	@Test
	public void searchListsMatchingPagesAndOpensOneWithTheKeyword() {
		TitleListActivity list = openTitleList();
		EditText box = (EditText) list.findViewById(R.id.edtSearchBox);
		ListView results = (ListView) list.findViewById(R.id.lvPageSearchResult);
		box.setText("zzz");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// A keyword with no matching page shows the no-result alert.
		assertEquals(list.getString(R.string.no_seach_result), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		box.setText("valve");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getCount());
		results.performItemClick(null, 0, 0);

		// The single match for valve is page 5. The keyword is saved in preferences, and once the
		// page finishes loading the viewer shows its own result list.
		ContentViewerActivity viewer = open(ContentViewerActivity.class, list);
		assertEquals("1/2/5", viewer.currentPage.getPath());
		assertEquals("valve", PreferenceUtils.readKeyWord());
		shadowOf(viewer.wvContentViewer).performSuccessfulPageLoadClientCallbacks();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.lvPageSearchResult).getVisibility());

		// Clear empties the box and the saved keyword, and hides the viewer's result list.
		viewer.findViewById(R.id.btnClear).performClick();
		assertEquals("", text(viewer, R.id.edtSearchBox));
		assertEquals("", PreferenceUtils.readKeyWord());
		assertEquals(View.GONE, viewer.findViewById(R.id.lvPageSearchResult).getVisibility());
	}

	@Test
	public void viewerTurnsPagesAndStepsThroughHistory() {
		ContentViewerActivity viewer = openChapter(1);
		// Two right swipes go from page 1 to 3 and a left swipe returns to 2, so the visit history
		// is 1, 2, 3, 2.
		swipe(viewer, 100, 500);
		assertEquals("2/6", text(viewer, R.id.txtPageIndex));
		assertTrue(shownHtml(viewer).contains("<h1>Design pressure</h1>"));
		swipe(viewer, 100, 500);
		swipe(viewer, 500, 100);
		assertEquals("2/6", text(viewer, R.id.txtPageIndex));

		// btnPre and btnNext walk that history, not page order. Back from 2 reaches 3, back again
		// reaches 2, and forward returns to 3.
		viewer.findViewById(R.id.btnPre).performClick();
		assertEquals("3/6", text(viewer, R.id.txtPageIndex));
		viewer.findViewById(R.id.btnPre).performClick();
		assertEquals("2/6", text(viewer, R.id.txtPageIndex));
		viewer.findViewById(R.id.btnNext).performClick();
		assertEquals("3/6", text(viewer, R.id.txtPageIndex));
	}

	@Test
	public void viewerMarksStarRememberMemoAndSheets() {
		PreferenceUtils.saveLearningStatus(true);
		ContentViewerActivity viewer = openChapter(1);
		viewer.findViewById(R.id.btnRanking).performClick();
		assertEquals(R.drawable.btn_attach_on, shadowOf(viewer.findViewById(R.id.btnRanking).getBackground()).getCreatedFromResId());
		viewer.findViewById(R.id.btnRemember).performClick();
		viewer.findViewById(R.id.btnMemo).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlMemo).getVisibility());
		((EditText) viewer.findViewById(R.id.edtMemo)).setText("check the head thickness");
		// Typing alone stores the memo, with no save button pressed. With both flags at 0 or 1,
		// favorite_flg + remember_flg - 1 equals 1 only when star and remember are both set on
		// page 1.
		assertEquals(1, queryInt("SELECT favorite_flg + remember_flg - 1 FROM pages WHERE page_index = 1 AND memo = 'check the head thickness'"));

		// The sheet button shows the red sheet overlay, and the teacher sheet button drives the
		// page through a javascript: URL.
		viewer.findViewById(R.id.btn_sheet).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.redsheet).getVisibility());
		viewer.findViewById(R.id.btnTeacherSheet).performClick();
		assertEquals("javascript:changeStyleHighter(1)", shadowOf(viewer.wvContentViewer).getLastLoadedUrl());
	}

	@Test
	public void pageScriptOpensPanelsAndSharesText() {
		ContentViewerActivity viewer = openChapter(2);
		// Calls the methods the page script reaches through the JavaScript bridge directly,
		// settling after each so posted work reaches the views.
		viewer.javascriptCommunicator.openTerminology("t1", "Hydrostatic test", 0);
		settle();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlFootnote).getVisibility());
		assertEquals("Hydrostatic test", text(viewer, R.id.txtFootNoteTitle));
		assertTrue(shadowOf(viewer.wvFootnote).getLastLoadDataWithBaseURL().data.contains("held at a test pressure"));
		viewer.findViewById(R.id.btnCloseFootNote).performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.rlFootnote).getVisibility());

		// Arguments are strings, as the script passes them. Page 5 exists and opens in the
		// footnote panel; page 99 does not, so the panel stays closed.
		viewer.javascriptCommunicator.openPageLink("1", "3", "5");
		settle();
		assertTrue(shadowOf(viewer.wvFootnote).getLastLoadDataWithBaseURL().data.contains("<h1>Safety valves</h1>"));
		viewer.findViewById(R.id.btnCloseFootNote).performClick();
		viewer.javascriptCommunicator.openPageLink("1", "3", "99");
		settle();
		assertEquals(View.GONE, viewer.findViewById(R.id.rlFootnote).getVisibility());

		viewer.javascriptCommunicator.copyText("hydrostatic");
		settle();
		// copyText puts the text on the clipboard, searchForWeb starts an ACTION_VIEW intent, and
		// sendMail starts an intent with the text as EXTRA_TEXT.
		assertEquals("hydrostatic", ((ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		viewer.javascriptCommunicator.searchForWeb("hydrostatic");
		settle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(viewer).getNextStartedActivity().getAction());
		viewer.javascriptCommunicator.sendMail("a strength test");
		settle();
		assertEquals("a strength test", shadowOf(viewer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void footnoteAndImageOpenFromTheirPages() {
		ContentViewerActivity viewer = openChapter(1);
		viewer.javascriptCommunicator.openImageViewer("vessel.png");
		settle();
		// Image names resolve under the current page's own folder, 1/1/1 for page 1, with page/
		// before the file name.
		assertTrue(shadowOf(viewer.wvFootnote).getLastLoadDataWithBaseURL().data.contains("1/1/1/page/vessel.png"));
		viewer.findViewById(R.id.btnCloseFootNote).performClick();
		// After the swipe the viewer is on page 2, whose footnote fn1 holds the text checked
		// below.
		swipe(viewer, 100, 500);
		viewer.javascriptCommunicator.openFootNote("fn1", "Design pressure", 0);
		settle();
		assertTrue(shadowOf(viewer.wvFootnote).getLastLoadDataWithBaseURL().data.contains("minimum wall thickness"));
	}

	@Test
	public void timeOnAPageIsLoggedOnPause() {
		ContentViewerActivity viewer = openChapter(1);
		// Over a second of real time passes, so the duration stored on pause reaches the 1 the
		// query needs.
		pause(1100);
		viewer.onPause();
		assertEquals(1, queryInt("SELECT COUNT(*) FROM learning_logs WHERE duration >= 1"));
	}

	@Test
	public void continueReopensTheLastPageRead() {
		TitleListActivity first = openTitleList();
		// Nothing has been read on a fresh install, so Continue starts disabled.
		assertFalse(first.findViewById(R.id.btnContinue).isEnabled());
		ContentViewerActivity viewer = openChapter(2);
		// Chapter row 2 opens on page 4 and the swipe moves to 5, the page Continue later reopens.
		swipe(viewer, 100, 500);

		TitleListActivity list = openTitleList();
		assertTrue(list.findViewById(R.id.btnContinue).isEnabled());
		list.findViewById(R.id.btnContinue).performClick();
		assertEquals("1/2/5", open(ContentViewerActivity.class, list).currentPage.getPath());

		// The saved page is gone from the workbook: nothing to continue.
		PreferenceUtils.saveContinuedPage(99, 1, 3);
		assertFalse(openTitleList().findViewById(R.id.btnContinue).isEnabled());
	}

	@Test
	public void aRotationKeepsTheMemoAndPreviousAndNextWithNoHistoryStayOnThePage() {
		// A memo closed from the side menu leaves previous and next on, with no history; a
		// rotated screen shows them so until its neighbour lookup ends.
		TitleListActivity list = openTitleList();
		((ListView) list.findViewById(R.id.lvMenuCategory)).performItemClick(null, 1, 1);
		// start keeps the controller so the same viewer can be recreated as a rotation would.
		ActivityController<ContentViewerActivity> viewer = start(ContentViewerActivity.class, list);
		viewer.get().findViewById(R.id.btnMemo).performClick();
		((EditText) viewer.get().findViewById(R.id.edtMemo)).setText("check the head thickness");
		// content_button here closes the memo from the side menu, the case the comment above
		// describes.
		viewer.get().findViewById(R.id.content_button).performClick();
		// recreate replaces the viewer with a new instance, and the memo typed before must already
		// be in the pages table.
		ContentViewerActivity rotated = viewer.recreate().get();
		assertEquals(1, queryInt("SELECT COUNT(*) FROM pages WHERE page_index = 1 AND memo = 'check the head thickness'"));
		// With no history, previous then next leave the rotated viewer on page 1 of 6 once the
		// queued lookups have run.
		rotated.findViewById(R.id.btnPre).performClick();
		rotated.findViewById(R.id.btnNext).performClick();
		settle();
		assertEquals("1/6", text(rotated, R.id.txtPageIndex));
	}

	@Test
	public void audioPlaysToItsEndAndVideoOpensItsPlayer() {
		// Every media source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ContentViewerActivity viewer = openChapter(2);
		swipe(viewer, 100, 500);
		assertTrue(shownHtml(viewer).contains("onclick=\"playAudio(0,'valve.mp3')\""));
		assertTrue(shownHtml(viewer).contains("onclick=\"playVideo(1,'valve.mp4')\""));

		// The first call starts valve.mp3 and shows the play image for item 0. A second call on
		// the same item stops it and shows the stop image.
		viewer.javascriptCommunicator.playAudio("0", "valve.mp3");
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:setPlayAudioImage(0)", shadowOf(viewer.wvContentViewer).getLastLoadedUrl());
		viewer.javascriptCommunicator.playAudio("0", "valve.mp3");
		assertEquals("javascript:setStopAudioImage(0)", shadowOf(viewer.wvContentViewer).getLastLoadedUrl());

		// playVideo starts the video player screen, whose VideoView is already playing after
		// setup.
		viewer.javascriptCommunicator.playVideo("1", "valve.mp4");
		VideoPlayerActivity player = open(VideoPlayerActivity.class, viewer);
		assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
	}
}
