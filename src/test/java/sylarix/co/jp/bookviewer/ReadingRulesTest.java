/*
 * Checks the lower-level rules behind reading on the installed sample workbook. It covers PageDao
 * neighbour and first-page lookups with and without the remember filter, and how DateUtils splits
 * a study span into per-day learning logs. It also checks that the title list and viewer do
 * nothing on a heading row or an empty search, and only warn on missing media or a missing
 * attachment. AsyncTasks go into the shared ReadingTest.TASKS deque and run only when
 * ReadingTest.settle() drains it.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sylarix.co.jp.bookviewer.dao.PageDao;
import sylarix.co.jp.bookviewer.entity.LearningLog;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.util.Date;
import java.util.List;

/**
 * The rules the reading jobs rest on: page order, the remembered-page filter, the learning log
 * split, and what happens when a title, a search or a medium is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {
	private PageDao pages;

	@Before
	public void setUp() {
		AppHost.freshInstall("http://127.0.0.1:1/");
		// TASKS is static and shared with the other test classes, so it is emptied before the
		// override routes every AsyncTask the app starts into it.
		ReadingTest.TASKS.clear();
		ShadowPausedAsyncTask.overrideExecutor(ReadingTest.TASKS::add);
		// Nothing here calls settle, so the tasks the top screen queues during setup stay unrun.
		Robolectric.buildActivity(TopScreenActivity.class).setup();
		pages = new PageDao(RuntimeEnvironment.getApplication());
	}

	@Test
	public void pagesFollowBookOrderAcrossChaptersAndStopAtTheEnds() {
		// The second argument is a page index. Going from 3 to 4 changes the middle part of the
		// path from 1 to 2, which is the chapter crossing. Page 6 is the last page and 1 the
		// first, so both ends give null.
		assertEquals("1/1/2", pages.getNextPage(1, 1).getPath());
		assertEquals("1/2/4", pages.getNextPage(1, 3).getPath());
		assertEquals("1/1/3", pages.getPrevPage(1, 4).getPath());
		assertNull(pages.getNextPage(1, 6));
		assertNull(pages.getPrevPage(1, 1));
	}

	@Test
	public void rememberedPagesAreSkippedOnlyInRememberMode() {
		// Pages 2 and 4 are marked remembered; page 4 is where the first-page lookup for class 3
		// lands.
		pages.updateRememberFlg(2, 1, 2);
		pages.updateRememberFlg(4, 1, 3);
		// Mode 0 ignores the flags: after page 1 still comes 2, and class 3 still starts at page
		// 4.
		PreferenceUtils.saveLearningMode(0);
		assertEquals("1/1/2", pages.getNextPage(1, 1).getPath());
		assertEquals("1/2/4", pages.getFirstPageByGroupNoClassNo(1, 3, "learning").getPath());

		// In mode 1 remembered pages are skipped both ways: 1 goes to 3, 3 goes back to 1 and
		// forward to 5, and class 3 starts at 5.
		PreferenceUtils.saveLearningMode(1);
		assertEquals("1/1/3", pages.getNextPage(1, 1).getPath());
		assertEquals("1/1/1", pages.getPrevPage(1, 3).getPath());
		assertEquals("1/2/5", pages.getNextPage(1, 3).getPath());
		assertEquals("1/2/5", pages.getFirstPageByGroupNoClassNo(1, 3, "learning").getPath());
	}

	@Test
	public void studyTimeIsSplitAtMidnightAndBookedToEachDay() {
		// The deprecated Date constructor counts years from 1900 and months from zero. From 22:00
		// to 01:00 two days later gives three midnight-dated logs: 7200 s on the first day, a
		// whole 86400 s on the second and 3600 s on the third.
		List<LearningLog> logs = DateUtils.makeLearningLog(new Date(126, 0, 1, 22, 0), new Date(126, 0, 3, 1, 0));
		assertEquals(3, logs.size());
		assertEquals("2026-01-01 00:00:00", logs.get(0).getDate());
		assertEquals(7200, logs.get(0).getDuration());
		assertEquals("2026-01-02 00:00:00", logs.get(1).getDate());
		assertEquals(86400, logs.get(1).getDuration());
		assertEquals("2026-01-03 00:00:00", logs.get(2).getDate());
		assertEquals(3600, logs.get(2).getDuration());

		// An end exactly at the next midnight adds no zero-length log for the new day, and an end
		// before the start gives an empty list.
		logs = DateUtils.makeLearningLog(new Date(126, 0, 1, 22, 0), new Date(126, 0, 2, 0, 0));
		assertEquals(1, logs.size());
		assertEquals("2026-01-01 00:00:00", logs.get(0).getDate());
		assertEquals(0, DateUtils.makeLearningLog(new Date(126, 0, 2), new Date(126, 0, 1)).size());
	}

	@Test
	public void headingsAndEmptySearchesOpenNothing() {
		TitleListActivity list = ReadingTest.openTitleList();
		((ListView) list.findViewById(R.id.lvMenuCategory)).performItemClick(null, 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());

		((EditText) list.findViewById(R.id.edtSearchBox)).setText("");
		// Enter on an empty box runs no search: the side menu stays shown and the result list
		// stays hidden.
		list.findViewById(R.id.edtSearchBox).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.VISIBLE, list.findViewById(R.id.lvMenu).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.lvPageSearchResult).getVisibility());
	}

	@Test
	public void missingMediaShowWarningsInsteadOfPlaying() {
		ContentViewerActivity viewer = ReadingTest.openChapter(2);
		// Neither file exists in the workbook. Each call therefore raises an alert starting with
		// its audio or video warning text, and neither starts the player.
		viewer.javascriptCommunicator.playAudio("0", "missing.mp3");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("音声ファイル"));
		viewer.javascriptCommunicator.playVideo("1", "missing.mp4");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("動画ファイル"));
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void aMissingAttachmentClosesItsWaitAndFreesTheScreen() throws Exception {
		PreferenceUtils.saveAutoChangeStatus(true);
		ContentViewerActivity viewer = ReadingTest.openChapter(2);
		viewer.javascriptCommunicator.sendMailAttachFile("missing.pdf");
		// await checks the condition for up to 5000 ms, and fails if the send's wait dialog is
		// still showing by then. The screen must then be back to following the sensor, with no
		// mail activity started.
		assertTrue(AppHost.await(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, viewer.getRequestedOrientation());
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}
}
