/*
 * Opens an SQLiteOpenHelper on one database file. Each getInstance call builds a new helper, so
 * two databases can be open at once. With version 1 and an empty onCreate and onUpgrade, the
 * helper itself never changes a schema.
 */
package sylarix.co.jp.bookviewer.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sylarix.co.jp.bookviewer.util.FileUtils;

/**
 * A helper for one database file, given by name in databases/ or by absolute path. Each call
 * gives its own instance, so two databases can be open at once; the callers run the schema
 * statements themselves.
 */
public class UpdateDatabaseHelper extends SQLiteOpenHelper {

	private UpdateDatabaseHelper(Context context, String path) {
		super(context, path, null, 1);
	}

	public static UpdateDatabaseHelper getInstance(Context context, String dbName) {
		// A name starting with "/" is taken as a full path; any other name goes under databases/,
		// so "workbook.db" opens databases/workbook.db.
		String path = dbName.startsWith("/") ? dbName : FileUtils.databaseDir() + "/" + dbName;
		return new UpdateDatabaseHelper(context.getApplicationContext(), path);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
