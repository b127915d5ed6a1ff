/*
 * Logs study periods through LearningLogDao, optionally sets the app start date, then opens the
 * learning record from the top screen. press clicks a chart button, waits until the y-axis WebView
 * is visible, and checks the three URLs loaded. It returns the data file the screen wrote under
 * files/graph, and the tests search that file for expected rows and per-bucket minutes. zeros pads
 * the fixed-length data arrays.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sylarix.co.jp.bookviewer.dao.LearningLogDao;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.FileUtils;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.io.File;
import java.util.Date;

/**
 * The learning record, opened from the top screen: the daily, weekly and monthly charts built
 * from the study time the viewer logged, and the screen's side menu and search.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningRecordTest {
	/**
	 * The graph folder inside the app's files directory, as loaded by the record screen's
	 * WebViews.
	 */
	private static final String GRAPH = "file:///data/data/sylarix.co.jp.bookviewer/files/graph/";
	private TopScreenActivity top;
	/**
	 * Taken once per test, so every date in a test agrees even across midnight.
	 */
	private final Date today = new Date();

	@Before
	public void setUp() {
		// Points server_url at port 1 on the loopback address; no ContentServer is started in this
		// class.
		AppHost.freshInstall("http://127.0.0.1:1/");
		top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
	}

	/** A study period of minutes starting at hour on the given day, logged as the viewer logs it. */
	private void study(Date day, int hour, int minutes) {
		// The deprecated Date constructor takes the year as an offset from 1900 and a 0-based
		// month, so copying getYear, getMonth and getDate keeps the same calendar day.
		Date start = new Date(day.getYear(), day.getMonth(), day.getDate(), hour, 0);
		// The long multiplier avoids int overflow. For example, 30 minutes gives 1,800,000 ms.
		new LearningLogDao(top).put(DateUtils.makeLearningLog(start, new Date(start.getTime() + minutes * 60000L)));
	}

	private void startedOn(Date day) {
		// Stored as yyyy/MM/dd followed by a fixed 10:00:00 time.
		PreferenceUtils.writeStringPreference("app_start_date", DateUtils.formatDate(day, "yyyy/MM/dd") + " 10:00:00");
	}

	/** The record screen, from the top screen's button, with its first (daily) chart ready. */
	private LearningRankingActivity openRecord() throws Exception {
		ReadingTest.tap(top.getWindow().getDecorView(), "学習記録");
		LearningRankingActivity record = ReadingTest.open(LearningRankingActivity.class, top);
		assertEquals("学習記録", ReadingTest.text(record, R.id.navigationTitle));
		awaitChart(record);
		return record;
	}

	private void awaitChart(final LearningRankingActivity record) throws Exception {
		assertTrue(AppHost.await(5000, () -> record.findViewById(R.id.yColum).getVisibility() == View.VISIBLE));
	}

	/** Presses a chart button, checks the pages it loads and gives the data it wrote. */
	private String press(LearningRankingActivity record, int button, String dataFile) throws Exception {
		// Button 0 checks the chart already shown without pressing anything.
		if (button != 0) {
			record.findViewById(button).performClick();
			awaitChart(record);
		}
		assertEquals(GRAPH + "chart.html?data=" + dataFile, loaded(record, R.id.webView));
		assertEquals(GRAPH + "info.html?data=" + dataFile, loaded(record, R.id.infoWebView));
		// The y-axis view always loads the monthly y-axis data, whichever chart is shown.
		assertEquals(GRAPH + "chart.html?data=line_monthly_y_colum_data.js", loaded(record, R.id.yColum));
		return data(dataFile);
	}

	private static String loaded(LearningRankingActivity record, int webView) {
		return shadowOf((WebView) record.findViewById(webView)).getLastLoadedUrl();
	}

	private static String data(String file) throws Exception {
		return FileUtils.getHtmlFromAsset(new File(CustomApplication.getAppContext().getFilesDir(), "graph/" + file).getPath());
	}

	private static String zeros(int n) {
		// Builds a run of quoted zeros, each led by a comma. For example, zeros(3) gives
		// ,'0','0','0' and zeros(0) gives an empty string.
		return n == 0 ? "" : ",'0'" + zeros(n - 1);
	}

	@Test
	public void eachButtonChartsTodaysStudyAndLoadsItsPages() throws Exception {
		study(today, 8, 30);
		study(today, 9, 10);
		LearningRankingActivity record = openRecord();

		String daily = press(record, 0, "line_daily_data.js");
		// 30 + 10 minutes give 40 for today.
		assertTrue(daily, daily.contains("rows: ['1', '40', '1.0']"));
		assertTrue(daily, daily.contains("data: ['0','40'" + zeros(5) + "]"));
		assertTrue(daily, daily.contains(DateUtils.formatDate(today, "yyyy/MM/dd") + "<br/><font color=\"#119be2\">40分"));
		assertTrue(data("line_monthly_y_colum_data.js").contains("data: [-10], x: []"));
		// A week's average is its total over 7 days, rounded up; today is the only day of its month.
		assertTrue(press(record, R.id.weeklyBtn, "line_weekly_data.js").contains("data: ['0','6'" + zeros(10) + "]"));
		assertTrue(press(record, R.id.monthlyBtn, "line_monthly_data.js").contains("data: ['0','40'" + zeros(10) + "]"));
		assertTrue(press(record, R.id.dailyBtn, "line_daily_data.js").contains("'40'"));

		// The title gets the bundled font, joined from its six parts.
		assertEquals(708920, new File(AppHost.APP_DIR, "files/font/KozGoPr6N-Bold.otf").length());
		assertTrue(((TextView) record.findViewById(R.id.fragment_title)).getTypeface() != null);
	}

	@Test
	public void noStudyChartsZeros() throws Exception {
		LearningRankingActivity record = openRecord();
		assertTrue(press(record, 0, "line_daily_data.js").contains("rows: ['1', '0', '0.0'], yMax: 25, yMin: 0, data: ['0'" + zeros(6) + "]"));
		assertTrue(press(record, R.id.weeklyBtn, "line_weekly_data.js").contains("data: ['0'" + zeros(11) + "]"));
		assertTrue(press(record, R.id.monthlyBtn, "line_monthly_data.js").contains("data: ['0'" + zeros(11) + "], x: ['','"));
	}

	@Test
	public void weeksRunFromTheStartWeeksSundayAndAverageOverSevenDays() throws Exception {
		Date sunday = DateUtils.addDate(DateUtils.findSundayFollowDate(today), "DAY", -14);
		startedOn(sunday);
		// The day before the start week's Sunday belongs to no week and must not be counted.
		study(DateUtils.addDate(sunday, "DAY", -1), 10, 60);
		study(sunday, 11, 30);
		study(DateUtils.addDate(sunday, "DAY", 1), 11, 45);
		study(DateUtils.addDate(sunday, "DAY", 9), 11, 70);
		// Minute 0 of today keeps the period on today's date.
		study(today, 0, 14);
		LearningRankingActivity record = openRecord();
		// 75, 70 and 14 minutes; the day before the start counts in no week.
		assertTrue(press(record, R.id.weeklyBtn, "line_weekly_data.js").contains("data: ['0','11','10','2'" + zeros(8) + "]"));
	}

	@Test
	public void monthsAverageOverTheirDaysFromTheStartUpToToday() throws Exception {
		// The Date constructor rolls a negative month back into the previous year.
		Date start = new Date(today.getYear(), today.getMonth() - 2, 10);
		Date lastMonth = new Date(today.getYear(), today.getMonth() - 1, 1);
		startedOn(start);
		study(start, 10, 100);
		study(lastMonth, 1, 300);
		study(DateUtils.addDate(lastMonth, "DAY", 4), 1, 10);
		study(today, 0, 50);
		LearningRankingActivity record = openRecord();
		// The start month counts from the 10th, a whole month all its days, this month up to today.
		long first = (long) Math.ceil(100.0 / (DateUtils.getMaxDayOfMonth(start) - 9));
		// 300 + 10 minutes spread over all days of last month.
		long second = (long) Math.ceil(310.0 / DateUtils.getMaxDayOfMonth(lastMonth));
		// This month counts days 1 through today's date.
		long third = (long) Math.ceil(50.0 / today.getDate());
		String monthly = press(record, R.id.monthlyBtn, "line_monthly_data.js");
		assertTrue(monthly, monthly.contains("data: ['0','" + first + "','" + second + "','" + third + "'" + zeros(8) + "]"));
	}

	@Test
	public void aStartDateThatDoesNotReadChartsFromTodayAsTheHeaderDoes() throws Exception {
		// The stored date lacks the time part that startedOn appends.
		PreferenceUtils.writeStringPreference("app_start_date", DateUtils.formatDate(today, "yyyy/MM/dd"));
		study(today, 8, 30);
		LearningRankingActivity record = openRecord();
		// Each chart still matches a start of today: 30 daily, 30 / 7 rounded up to 5 weekly, and
		// 30 monthly.
		assertTrue(press(record, 0, "line_daily_data.js").contains("data: ['0','30'" + zeros(5) + "]"));
		assertTrue(press(record, R.id.weeklyBtn, "line_weekly_data.js").contains("data: ['0','5'" + zeros(10) + "]"));
		assertTrue(press(record, R.id.monthlyBtn, "line_monthly_data.js").contains("data: ['0','30'" + zeros(10) + "]"));
	}

	@Test
	public void sideMenuAndSearchWorkOnTheRecordScreen() throws Exception {
		LearningRankingActivity record = openRecord();
		// The menu container is the grandparent of the menu list.
		View menu = (View) record.findViewById(R.id.lvMenu).getParent().getParent();
		record.findViewById(R.id.content_button).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		EditText box = (EditText) record.findViewById(R.id.edtSearchBox);
		ListView results = (ListView) record.findViewById(R.id.lvPageSearchResult);
		box.setText("valve");
		// The Enter key runs the search.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, results.getCount());
		// Idling lets layout run, so the results list gets a height.
		ShadowLooper.idleMainLooper();
		assertTrue(results.getHeight() > 0);
		results.performItemClick(null, 0, 0);
		ContentViewerActivity viewer = ReadingTest.open(ContentViewerActivity.class, record);
		// The search hit opens the viewer at page 1/2/5.
		assertEquals("1/2/5", viewer.currentPage.getPath());

		record = openRecord();
		((ListView) record.findViewById(R.id.lvMenu)).performItemClick(null, 3, 3);
		assertEquals("設定", ReadingTest.text(ReadingTest.open(SettingActivity.class, record), R.id.navigationTitle));
	}

	@Test
	public void aRecreatedRecordScreenKeepsItsSearchText() throws Exception {
		ReadingTest.tap(top.getWindow().getDecorView(), "学習記録");
		ActivityController<LearningRankingActivity> record = ReadingTest.start(LearningRankingActivity.class, top);
		awaitChart(record.get());
		((EditText) record.get().findViewById(R.id.edtSearchBox)).setText("valve");
		// The recreated screen keeps the typed search text.
		assertEquals("valve", ReadingTest.text(record.recreate().get(), R.id.edtSearchBox));
		// Waits for the recreated screen's chart so its background work finishes within the test.
		awaitChart(record.get());
	}
}
