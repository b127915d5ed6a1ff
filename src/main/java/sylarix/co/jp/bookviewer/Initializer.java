/*
 * Prepares the workbook.db SQLite file in the package's databases directory. When no such file
 * exists, it saves the bundled zip name in the "initialize" preferences and extracts the zip
 * there. When one exists and the installed version code is higher than the one stored in
 * WorkbookAppPrefs, it saves the new version, moves the file to old.db and extracts the zip again.
 * It then opens both databases, deletes the new file, renames old.db back to workbook.db and
 * closes everything.
 */
package sylarix.co.jp.bookviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import sylarix.co.jp.bookviewer.helper.UpdateDatabaseHelper;
import sylarix.co.jp.bookviewer.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

public class Initializer {

	private Context mContext;

	public Initializer(Context context) {
		mContext = context;
	}

	public void init() throws IOException {
		String path = "/data/data/" + mContext.getPackageName() + "/databases";
		File f = new File(path);
		if (!f.exists()) {
			// mkdir creates only this last directory; the package directory must already exist.
			f.mkdir();
		}
		String[] dbFiles = f.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.equals("workbook.db");
			}
		});
		SharedPreferences.Editor editor = mContext.getSharedPreferences("initialize",
				Context.MODE_PRIVATE).edit();
		// A null list (directory missing or unreadable) takes the else branch, not the extract
		// branch.
		if (dbFiles != null && dbFiles.length == 0) {
			String fileName = FileUtils.getZipFileName(mContext);
			editor.putString("fileName", fileName);
			editor.commit();
			FileUtils
					.extractZipFile(mContext, path, fileName);
		} else {
			try {
				String newfileName = FileUtils.getZipFileName(mContext);
				SharedPreferences mPrefs = mContext.getSharedPreferences(
						"WorkbookAppPrefs", Context.MODE_PRIVATE);
				// Defaults to 0, so the first check here updates whenever the version code is
				// positive.
				int oldVersion = mPrefs.getInt("app_version",
						0);
				PackageInfo pInfo;
				// If the package lookup fails, this stays 0 and no update runs.
				int versionCode = 0;
				try {
					pInfo = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0);
					versionCode = pInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (versionCode > oldVersion) // we must update the original data
				{
					// file
					SharedPreferences.Editor edit = mPrefs.edit();
					edit.putInt("app_version",
							versionCode);
					edit.commit();
					File file = new File(path + "/"
							+ "workbook.db");
					// Moves the existing database aside so that the extraction can write a new
					// workbook.db.
					file.renameTo(new File(path + "/" + "old.db"));
					FileUtils
							.extractZipFile(mContext, path, newfileName);
					
					UpdateDatabaseHelper oldDatabaseHelper = UpdateDatabaseHelper
							.getInstance(mContext, "old.db");
					
					SQLiteDatabase oldDatabase = oldDatabaseHelper
							.getWritableDatabase();
					UpdateDatabaseHelper newDatabaseHelper = UpdateDatabaseHelper
							.getInstance(mContext, "workbook.db");
					
					SQLiteDatabase newDatabase = newDatabaseHelper
							.getWritableDatabase();
					oldDatabase.beginTransaction();
					File newDatabaseFile = new File(path + "/"
							+ "workbook.db");
					newDatabaseFile.delete();
					File oldDatabaseFile = new File(path + "/" + "old.db");
					oldDatabaseFile.renameTo(new File(path + "/"
							+ "workbook.db"));
					
					oldDatabase.setTransactionSuccessful();
					
					// Closes run in order inside one try; an exception is only logged, and the
					// closes after it are skipped.
					try {
						if (newDatabase != null) {
							newDatabase.close();
						}
						if (newDatabaseHelper != null) {
							newDatabaseHelper.close();
						}
						if (oldDatabase != null) {
							oldDatabase.endTransaction();
							oldDatabase.close();
						}
						if (oldDatabaseHelper != null) {
							oldDatabaseHelper.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so it leaves init() through its throws
				// clause.
				throw e;
			}
		}
	}
}
