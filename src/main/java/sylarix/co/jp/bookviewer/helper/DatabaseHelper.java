/*
 * One lazily created helper over workbook.db, built from the application context so that it holds
 * no activity. With version 1 and an empty onCreate and onUpgrade, opening the database never
 * changes the schema of the file already there.
 */
package sylarix.co.jp.bookviewer.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sylarix.co.jp.bookviewer.util.FileUtils;

/**
 * The application-wide helper over databases/workbook.db. The database comes prebuilt from the
 * bundled zip, so there is no schema to create here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, FileUtils.databaseDir() + "/workbook.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot create two helpers.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
