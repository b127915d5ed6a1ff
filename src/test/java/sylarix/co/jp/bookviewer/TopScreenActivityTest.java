/*
 * Checks what the top screen does with the workbook database on the first start and on later ones.
 * The first start extracts the database and the content HTML, a first start whose setup failed is
 * set up again at the next start, and a later start keeps the existing database. Each test begins
 * from a fresh install and builds the top screen with Robolectric.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TopScreenActivityTest {

	private static final File DB = new File(AppHost.APP_DIR, "databases/workbook.db");

	@Before
	public void setUp() {
		AppHost.freshInstall("http://127.0.0.1:1/");
	}

	@Test
	public void firstStartExtractsTheWorkbookAndShowsTheButtons() {
		TopScreenActivity activity = Robolectric.buildActivity(TopScreenActivity.class).setup().get();

		assertTrue(DB.exists());
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).containsAll(
				Arrays.asList("学習する", "コンテンツを購入", "学習記録", "ライセンス入力")));
		assertTrue(new File(activity.getFilesDir(), "html/contents/1/1/1/page/index.html").exists());
	}

	@Test
	public void aFirstStartWhoseSetUpFailedSetsUpAtTheNextStart() throws Exception {
		// a stray file where the databases folder goes makes the first extraction fail
		File databases = DB.getParentFile();
		// A plain file takes the place of the databases folder, so the first start cannot write
		// workbook.db there; createNewFile returning true shows the path was empty before.
		assertTrue(databases.createNewFile());
		Robolectric.buildActivity(TopScreenActivity.class).setup();
		// Removing the file lets the next start create the folder, and DB existing afterwards
		// shows that the setup was tried again.
		assertTrue(databases.delete());

		Robolectric.buildActivity(TopScreenActivity.class).setup();
		assertTrue(DB.exists());
	}

	@Test
	public void secondStartKeepsTheDatabase() {
		Robolectric.buildActivity(TopScreenActivity.class).setup();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, 0);
		// Emptying the table marks this copy of the database, so a count of 0 after the second
		// start shows that the copy was kept.
		db.execSQL("DELETE FROM user_schedules");
		db.close();

		Robolectric.buildActivity(TopScreenActivity.class).setup();

		db = SQLiteDatabase.openDatabase(DB.getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM user_schedules", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		db.close();
	}
}
