/*
 * Drives the side menu's settings, information and user guide screens with Robolectric and checks
 * what they change elsewhere: the viewer's font, red sheet, buttons and page turning, the
 * remembered-page marks, and the top screen's countdown banner. Each test starts from a fresh
 * install with the app's AsyncTasks collected instead of run. Each test opens its screen through
 * fromSideMenu, which clicks a position of the title list's menu and builds the activity from the
 * intent that click recorded. Settings are read back only after the controller's pause and stop,
 * so the tests rely on the settings screen having saved by then. Countdown results are read
 * through bannerOnNextStart, which builds a new top screen and returns the HTML loaded into its
 * banner WebView.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Settings, the information page and the user guide, opened from the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The JVM-wide default time zone as it stood when the test instance was made, kept so tearDown
	 * can put it back after a test changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppHost.freshInstall("http://127.0.0.1:1/");
		// TASKS is a static list shared with ReadingTest, so tasks left from an earlier test are
		// dropped before this one queues its own.
		ReadingTest.TASKS.clear();
		// AsyncTasks the app executes are added to TASKS instead of going to a background thread,
		// so none of them runs until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(ReadingTest.TASKS::add);
	}

	@After
	public void tearDown() {
		// setDefault changes the zone for the whole JVM; without this, the Tokyo zone set by the
		// countdown test would carry over into later tests.
		TimeZone.setDefault(zone);
	}

	/** The title list's side menu, then the item at position; the screen it starts, resumed. */
	static <T extends Activity> ActivityController<T> fromSideMenu(Class<T> type, int position) {
		// The side menu belongs to the title list, so the title list is opened first; the click
		// then starts the target screen through an intent that Robolectric records rather than
		// launches.
		TitleListActivity list = ReadingTest.openTitleList();
		((ListView) list.findViewById(R.id.lvMenu)).performItemClick(null, position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Fails early when the menu position does not lead to the expected screen, for example
		// when the menu order changes; positions 3, 5 and 6 are used below.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent keeps any extras the menu put in it; setup takes the
		// activity through create, start and resume, and settle is called before the screen is
		// handed back.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		ReadingTest.settle();
		return screen;
	}

	/** A new launch of the app, whose top screen shows the countdown banner if one is due. */
	static String bannerOnNextStart() throws Exception {
		// The flag is static, so setting it back to true makes this top screen take its
		// first-start-after-launch path even when another screen of the same test already ran.
		BaseActivity.isTheFirstTimeAfterLaunch = true;
		TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		WebView banner = (WebView) top.findViewById(R.id.wvPullMessage);
		// Waits up to 2000 for HTML to be loaded into the banner; if none comes in time the method
		// returns null, which the callers read as no banner.
		AppHost.await(2000, () -> shadowOf(banner).getLastLoadData() != null);
		return shadowOf(banner).getLastLoadData() == null ? null : shadowOf(banner).getLastLoadData().data;
	}

	@Test
	public void settingsShowInTheViewer() {
		ActivityController<SettingActivity> controller = fromSideMenu(SettingActivity.class, 3);
		SettingActivity setting = controller.get();
		setting.findViewById(R.id.BtnBigSize).performClick();
		setting.findViewById(R.id.btnA).performClick();
		// Choosing Big leaves Medium on its inactive background, so only one size shows as active.
		assertEquals(R.drawable.btn_big_active, shadowOf(setting.findViewById(R.id.BtnBigSize).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_medium, shadowOf(setting.findViewById(R.id.BtnMediumSize).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_a_active, shadowOf(setting.findViewById(R.id.btnA).getBackground()).getCreatedFromResId());
		// Each switch is clicked once and must end checked, which holds only if every one of them
		// starts off after a fresh install.
		for (int id : new int[] { R.id.toggle_auto_change, R.id.toggle_redsheet_switch, R.id.toggle_learning_switch,
				R.id.toggle_teacher_sheet_switch, R.id.toggle_auto_play }) {
			setting.findViewById(id).performClick();
			assertTrue(((ToggleButton) setting.findViewById(id)).isChecked());
		}
		EditText seconds = (EditText) setting.findViewById(R.id.edit_auto_change_n_second);
		seconds.setText("4");
		seconds.setText("75");
		// The field still holds 4 after 75 is typed, so 75 is refused and the last accepted value
		// stays.
		assertEquals("4", seconds.getText().toString());
		controller.pause().stop();
		// Both switches read as on here, after pause and stop, which is the point by which the
		// settings screen must have saved its choices.
		assertTrue(PreferenceUtils.readTeacherSheetStatus() && PreferenceUtils.readAutoPlayStatus());

		ContentViewerActivity viewer = ReadingTest.openChapter(1);
		// Big size gives a default font size of 20 in the viewer, and choosing A gives the
		// student_sheet_a red sheet.
		assertEquals(20, viewer.wvContentViewer.getSettings().getDefaultFontSize());
		assertEquals(R.drawable.student_sheet_a, shadowOf(viewer.findViewById(R.id.redsheet).getBackground()).getCreatedFromResId());
		// The remember button shows because the learning switch was turned on.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnRemember).getVisibility());
		// Robolectric's WebView loads no page, so the page-finished callback is called by hand to
		// reach the state after a page has loaded.
		shadowOf(viewer.wvContentViewer).getWebViewClient().onPageFinished(viewer.wvContentViewer, null);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_sheet).getVisibility());
		// Auto change was turned on with 4 seconds: after 3 seconds the viewer still shows page 1
		// of 6, and one more second, 4 in all, turns it to 2 of 6.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ReadingTest.settle();
		assertEquals("1/6", ReadingTest.text(viewer, R.id.txtPageIndex));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ReadingTest.settle();
		assertEquals("2/6", ReadingTest.text(viewer, R.id.txtPageIndex));
	}

	@Test
	public void clearingRememberedMarksAsksFirst() {
		PreferenceUtils.saveLearningStatus(true);
		ContentViewerActivity viewer = ReadingTest.openChapter(1);
		// With the learning status on, the viewer shows the remember button; one click marks one
		// page, so exactly one row of pages has remember_flg 1.
		viewer.findViewById(R.id.btnRemember).performClick();
		assertEquals(1, ReadingTest.queryInt("SELECT COUNT(*) FROM pages WHERE remember_flg = 1"));

		SettingActivity setting = fromSideMenu(SettingActivity.class, 3).get();
		setting.findViewById(R.id.BtnDeleteRecordingDefine).performClick();
		// The delete button only opens a confirmation; nothing is cleared until that dialog is
		// answered.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the dialog click posted to the main thread, so the count below sees its
		// result.
		ShadowLooper.idleMainLooper();
		// Answering no leaves the mark in place.
		assertEquals(1, ReadingTest.queryInt("SELECT COUNT(*) FROM pages WHERE remember_flg = 1"));
		setting.findViewById(R.id.BtnDeleteRecordingDefine).performClick();
		// The dialog taken after the first click is clicked again here; answering yes clears every
		// mark, so the count drops to 0.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ReadingTest.queryInt("SELECT COUNT(*) FROM pages WHERE remember_flg = 1"));
	}

	@Test
	public void countdownBannerCountsLocalDaysIncludingToday() throws Exception {
		// Fixing the zone makes the local day boundaries, and so the day count, the same wherever
		// the test runs.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		ActivityController<SettingActivity> controller = fromSideMenu(SettingActivity.class, 3);
		Calendar day = Calendar.getInstance();
		// The event is set three calendar days after today.
		day.add(Calendar.DAY_OF_MONTH, 3);
		((DatePicker) controller.get().findViewById(R.id.countdown_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((EditText) controller.get().findViewById(R.id.edit_count_down_title)).setText("試験");
		controller.pause().stop();

		// Three days ahead shows as 4 days because both today and the event day are counted.
		assertEquals("<html><body>試験まで、4日です。</body></html>", bannerOnNextStart());
	}

	@Test
	public void emptyCountdownTitleRemovesTheEvent() throws Exception {
		// Seeds an event five days ahead (5 × 86,400,000 ms) with a title, as if the settings
		// screen had saved them earlier.
		PreferenceUtils.saveCountDownEventTime(System.currentTimeMillis() + 5 * 86400000L);
		PreferenceUtils.saveEventCountDownTitle("試験");
		ActivityController<SettingActivity> controller = fromSideMenu(SettingActivity.class, 3);
		EditText title = (EditText) controller.get().findViewById(R.id.edit_count_down_title);
		// The screen fills the title field from the saved preference.
		assertEquals("試験", title.getText().toString());
		// Emptying the title and then stopping the screen removes the event time altogether, not
		// just the title.
		title.setText("");
		controller.pause().stop();

		assertNull(PreferenceUtils.readCountdownEventTime());
		String banner = bannerOnNextStart();
		// No banner at all, or a banner without まで, both pass; only a countdown text fails.
		assertFalse(banner != null && banner.contains("まで"));
	}

	@Test
	public void informationLoadsItsPageWithTheLoadingBar() {
		InformationActivity info = fromSideMenu(InformationActivity.class, 5).get();
		WebView page = (WebView) info.findViewById(R.id.wvInformation);
		// Loading of Consts.info_url starts as soon as the screen is set up, and the loading bar
		// is shown while it runs.
		assertEquals(Consts.info_url, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, info.findViewById(R.id.loading).getVisibility());
		// Robolectric loads nothing, so the page-finished callback is called by hand; it hides the
		// loading bar with GONE.
		shadowOf(page).getWebViewClient().onPageFinished(page, Consts.info_url);
		assertEquals(View.GONE, info.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void userGuideShowsOnePagePerImageWithItsIndicator() {
		UserGuideActivtiy guide = fromSideMenu(UserGuideActivtiy.class, 6).get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vpUserGuide);
		// The pager has one page per entry of Consts.user_guide_images.
		assertEquals(Consts.user_guide_images.length, pager.getAdapter().getCount());
		assertNotNull(((ImageView) pager.findViewById(R.id.imgvUserGuide)).getDrawable());
		// The first indicator shows the blue dot, and the second indicator is hidden.
		assertEquals(R.drawable.ic_round_blue, shadowOf(guide.findViewById(R.id.btnIndicator_1).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, guide.findViewById(R.id.btnIndicator_2).getVisibility());
	}
}
