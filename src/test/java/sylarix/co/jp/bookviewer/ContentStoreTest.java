/*
 * Each test opens the content store from the top screen's button against a local ContentServer,
 * then reads back the merged rows through ContentDao. openStore waits until the server's catalogue
 * has been merged into the database. openDetails taps a row's action button and builds the details
 * activity from the intent it started. Later tests change the server's catalogue or the database
 * directly and reopen the list to check how the merge reacts.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sppserver.ContentServer;
import sylarix.co.jp.bookviewer.dao.ContentDao;
import sylarix.co.jp.bookviewer.dao.SubContentDao;
import sylarix.co.jp.bookviewer.entity.Content;
import sylarix.co.jp.bookviewer.inappbilling.util.IabHelper;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.pressurevessels.R;

import java.io.File;
import java.util.Arrays;

/**
 * The content store from the top screen's button, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.freshInstallWithServer();
		// A static collection that survives between tests, cleared so purchases never leak from
		// one test to the next.
		IabHelper.PURCHASED.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens and releases a DAO for each lookup. The result is null when no row has that id.
	 */
	private static Content content(String id) {
		ContentDao dao = new ContentDao(RuntimeEnvironment.getApplication());
		Content content = dao.find(id);
		dao.releaseDatabase();
		return content;
	}

	/** Opens the store from the top screen and waits for the merged list. */
	private ContentListActivity openStore() throws Exception {
		TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		AppHost.withText(top.getWindow().getDecorView(), "コンテンツを購入").performClick();
		Intent intent = shadowOf(top).getNextStartedActivity();
		ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, intent).setup().get();
		// The set_vessels row is awaited as the sign that the merge has been stored. The extra 500
		// ms then lets the list finish.
		AppHost.await(10000, () -> content("set_vessels") != null);
		AppHost.await(500, () -> false);
		return list;
	}

	/** Taps the row's button and opens the details screen it asks for. */
	private ContentDetailsActivity openDetails(ContentListActivity list, String name) throws Exception {
		ListView lv = list.getLvContent();
		// Builds the row views so they can be searched for text.
		shadowOf(lv).populateItems();
		// The matched text's parent is the row that holds the action button.
		View row = (View) AppHost.withText(lv, name).getParent();
		row.findViewById(R.id.btnContentAction).performClick();
		// The list starts details for a result, which is handed back below.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		ContentDetailsActivity details = Robolectric.buildActivity(ContentDetailsActivity.class, intent).setup().get();
		// Details are ready once the description request has reached the server.
		AppHost.await(10000, () -> server.requests().contains("getDescriptionByPurchaseStatus"));
		AppHost.await(300, () -> false);
		return details;
	}

	@Test
	public void theServersContentsAreMergedAndListed() throws Exception {
		ContentListActivity list = openStore();

		// After the merge, the free content counts as purchased and the store content as not yet
		// purchased.
		assertEquals(Content.ContentState.PURCHASED, content("free_boiler").getState());
		assertEquals(Content.ContentState.NOT_YET_PURCHASE, content("store_piping").getState());
		assertEquals(Content.ContentType.SET, content("set_vessels").getContentType());
		shadowOf(list.getLvContent()).populateItems();
		for (String name : new String[] { "セット", "容器セット", "単品", "ボイラー入門", "配管の設計" }) {
			assertTrue(name, AppHost.withText(list.getLvContent(), name) != null);
		}
		// The sets already stored are checked for their members when the list opens again.
		Robolectric.buildActivity(ContentListActivity.class).setup();
		assertTrue(AppHost.await(10000, () -> new SubContentDao(RuntimeEnvironment.getApplication()).getSubContent("set_vessels").size() == 2));
	}

	@Test
	public void aFreeContentIsDownloadedThenListedAndOpened() throws Exception {
		ContentListActivity list = openStore();
		ContentDetailsActivity details = openDetails(list, "ボイラー入門");
		details.findViewById(R.id.btnContentAction).performClick();
		assertTrue(AppHost.await(10000, () -> content("free_boiler").getState() == Content.ContentState.DOWNLOADED));

		Intent result = shadowOf(details).getResultIntent();
		// The details screen reports through its result intent that the list needs updating.
		assertTrue(result.getBooleanExtra("update", false));
		// Hands the result back to the list as the framework would after details finishes.
		shadowOf(list).receiveResult(new Intent(list, ContentDetailsActivity.class), Activity.RESULT_OK, result);
		// The downloaded pages were unpacked under the content's folder.
		assertTrue(new File(Consts.BASE_RESOURCE_URL, "free_boiler/2/1/1/page/index.html").exists());
		assertTrue(AppHost.texts(list.getLvContent()).contains("ボイラー入門"));

		// Background tasks are queued into ReadingTest.TASKS instead of being run, so
		// ReadingTest's helpers decide when they run.
		ShadowPausedAsyncTask.overrideExecutor(ReadingTest.TASKS::add);
		TitleListActivity titles = ReadingTest.openTitleList();
		ListView lv = (ListView) titles.findViewById(R.id.lvMenuCategory);
		shadowOf(lv).populateItems();
		assertTrue(AppHost.texts(lv).containsAll(Arrays.asList("Boilers", "1. Boiler basics")));
		// The row's list position is used both as position and as id in the click.
		int chapter = lv.getPositionForView(AppHost.withText(lv, "1. Boiler basics"));
		lv.performItemClick(null, chapter, chapter);
		ContentViewerActivity viewer = ReadingTest.open(ContentViewerActivity.class, titles);
		assertTrue(ReadingTest.shownHtml(viewer).contains("A boiler is a closed vessel"));
	}

	@Test
	public void aDownloadClashingWithAnotherContentsGroupsKeepsTheOldTitles() throws Exception {
		ContentListActivity list = openStore();
		openDetails(list, "ボイラー入門").findViewById(R.id.btnContentAction).performClick();
		assertTrue(AppHost.await(10000, () -> content("free_boiler").getState() == Content.ContentState.DOWNLOADED));
		// Writes directly to the app database so the next download's titles clash with another
		// content.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(AppHost.APP_DIR, "databases/workbook.db").getPath(), null, 0);
		// Adds a title for another content with group_no 2.
		db.execSQL("INSERT INTO titles (content_id, group_no, classification_no, indent, title) VALUES ('other', 2, 9, 0, 'Other')");
		// Sets the free content back to purchased so the details button downloads it again.
		db.execSQL("UPDATE contents SET state = " + Content.ContentState.PURCHASED + " WHERE content_id = 'free_boiler'");
		db.close();

		openDetails(list, "ボイラー入門").findViewById(R.id.btnContentAction).performClick();
		assertTrue(AppHost.await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// The free content still has its 2 earlier titles after the clash.
		assertEquals(2, ReadingTest.queryInt("SELECT COUNT(*) FROM titles WHERE content_id = 'free_boiler'"));
	}

	@Test
	public void aDownloadedSetTurningToPurchaseTypeOneSkipsAMemberThatIsGone() throws Exception {
		openStore();
		Robolectric.buildActivity(ContentListActivity.class).setup();
		// Waits until both set members are stored before marking the set downloaded.
		AppHost.await(10000, () -> new SubContentDao(RuntimeEnvironment.getApplication()).getSubContent("set_vessels").size() == 2);
		ContentDao dao = new ContentDao(RuntimeEnvironment.getApplication());
		Content set = content("set_vessels");
		set.setState(Content.ContentState.DOWNLOADED);
		dao.update(set);
		dao.releaseDatabase();
		// The server now reports purchase type 1 for the set on the next merge.
		server.catalogue.get("set_vessels").purchaseType = 1;

		Robolectric.buildActivity(ContentListActivity.class).setup();
		// The merge moves the set to state 4.
		assertTrue(AppHost.await(10000, () -> content("set_vessels").getState() == 4));
	}

	@Test
	public void aStoreContentStaysUnbought() throws Exception {
		ContentDetailsActivity details = openDetails(openStore(), "配管の設計");
		details.findViewById(R.id.btnContentAction).performClick();
		// 500 ms gives five rounds, enough for any download request to have been sent.
		AppHost.await(500, () -> false);

		assertEquals(Content.ContentState.NOT_YET_PURCHASE, content("store_piping").getState());
		assertFalse(server.requests().contains("downloadContentFiles"));
		// No result intent, so the list is not told to update.
		assertNull(shadowOf(details).getResultIntent());
	}

	@Test
	public void withoutNetworkTheListSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		AppHost.withText(top.getWindow().getDecorView(), "コンテンツを購入").performClick();
		Robolectric.buildActivity(ContentListActivity.class, shadowOf(top).getNextStartedActivity()).setup();

		// The latest dialog's standard message view holds the network error text.
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("ネットワークに接続できません。接続を確認してください。", message.getText().toString());
		// The list request is never sent while offline.
		assertFalse(server.requests().contains("getContentList"));
	}

	@Test
	public void anNgReplyShowsTheServersMessage() throws Exception {
		// Makes the server answer the list request with this message.
		server.storeClosedMessage = "ただいまメンテナンス中です。";
		openStore();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ただいまメンテナンス中です。", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theMergeFollowsTheStateRules() throws Exception {
		openStore();
		ContentDao dao = new ContentDao(RuntimeEnvironment.getApplication());
		Content boiler = content("free_boiler");
		// Only a downloaded content can move to NEW_UPDATE when its version rises.
		boiler.setState(Content.ContentState.DOWNLOADED);
		dao.update(boiler);
		dao.releaseDatabase();
		server.catalogue.get("free_boiler").version = 2;
		server.catalogue.get("free_boiler").name = "ボイラー入門 第2版";
		// Both entries are removed from the catalogue, so the merge should delete their rows.
		server.catalogue.remove("store_piping");
		server.catalogue.remove("set_vessels");

		Robolectric.buildActivity(ContentListActivity.class).setup();
		// The removed store entry's row is awaited as the sign that the merge has run.
		AppHost.await(10000, () -> content("store_piping") == null);
		AppHost.await(500, () -> false);

		boiler = content("free_boiler");
		// A newer version turns the downloaded content to NEW_UPDATE. The new name is kept apart
		// in newName, and the version is taken over.
		assertEquals(Content.ContentState.NEW_UPDATE, boiler.getState());
		assertEquals("ボイラー入門 第2版", boiler.getNewName());
		assertEquals(2, boiler.getVersion());
		assertNull(content("store_piping"));
		assertNull(content("set_vessels"));
	}
}
