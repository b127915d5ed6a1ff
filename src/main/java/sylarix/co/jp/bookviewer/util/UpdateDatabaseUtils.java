/*
 * Merges a downloaded content database into the local workbook.db and maintains that local
 * database. The merge replaces one content's titles, pages and master schedules, carrying each old
 * page's memo, favorite flag and remember flag over to the new page with the same group,
 * classification and page index. The four-argument updateDatabase opens both databases, runs the
 * core merge inside one workbook.db transaction, and commits only on a zero result. The shared
 * static scheduleUpdateFlag carries the schedule outcome from the core merge back to that wrapper.
 * Other methods delete content data, rebuild user schedules, and add columns, indexes or tables to
 * the local schema.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import sylarix.co.jp.bookviewer.dao.ContentDao;
import sylarix.co.jp.bookviewer.dao.MasterScheduleDao;
import sylarix.co.jp.bookviewer.dao.PageDao;
import sylarix.co.jp.bookviewer.dao.TitleDao;
import sylarix.co.jp.bookviewer.dao.UserScheduleDao;
import sylarix.co.jp.bookviewer.entity.MasterSchedule;
import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.dao.SubContentDao;
import sylarix.co.jp.bookviewer.entity.Title;
import sylarix.co.jp.bookviewer.entity.UserSchedule;
import sylarix.co.jp.bookviewer.helper.UpdateDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Merges content databases into the local database.
 */
public class UpdateDatabaseUtils {
    /**
     * Description
     * 0: no new schedules
     * 1: new  schedules
     * 2: scheduled is reset
     */
	public static int scheduleUpdateFlag = 0;
	
	/**
	 * Counts sqlite_master rows of type table with the given name and returns true when the count
	 * is above zero. Any exception while querying is printed and leaves res at 0, so a failed
	 * lookup reads as a missing table.
	 */
	public static boolean existedTable(String tableName, SQLiteDatabase db) {
		int res = 0;
		String sqlCommand = "SELECT COUNT(*) as res FROM sqlite_master WHERE type='table' AND name=?";
		try {
			Cursor c = db.rawQuery(sqlCommand, new String[] { tableName });
			if(c.moveToFirst()) res = c.getInt(c.getColumnIndex("res"));
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res > 0 ? true : false;
	}

    /**
     * 0: no new schedules
     * 1: new schedules
     * 2: reset schedule
     *
     * @return flag
     */
	public static int updateSchedules(SQLiteDatabase getContentDatabase, SQLiteDatabase db) {
		int flag = 0;
		// A content database without master_schedules leaves the flag at 0 and the local schedule
		// tables untouched.
		if(UpdateDatabaseUtils.existedTable("master_schedules", getContentDatabase)) {
			MasterScheduleDao scheduleDao = new MasterScheduleDao(getContentDatabase);
			List<MasterSchedule> scheduleList = scheduleDao.getMasterScheduleList();
			
			MasterScheduleDao clientScheduleDao = new MasterScheduleDao(db);
			// The local master schedules are wiped before the insert, so afterwards they match the
			// content's list exactly rather than accumulating.
			clientScheduleDao.dropAllData();
			clientScheduleDao.putScheduleList(scheduleList);
			flag = 1;
			
			String masterScheduleVn = PreferenceUtils.readMasterScheduleInfo();
			// A null preference means no master schedule info has been saved yet, so user
			// schedules are seeded from the new master list and the flag becomes 2. Existing user
			// schedules are not dropped here, unlike resetUserSchedule; the wrapper saves the
			// preference on flag 2, so later merges skip this seeding.
			if(masterScheduleVn == null) {
				List<UserSchedule> uList = UserSchedule.convertFromMasterScheduleList(scheduleList);
				UserScheduleDao uDao = new UserScheduleDao(db);
				for(int i=0; i<uList.size(); i++){
					uDao.put(uList.get(i));
				}
				flag = 2;
			}
		}
		
		return flag;
	}

    /**
     * Merge database
     * key of a page: title group_no, title classification_no, page_index
     *
     * @param isUpdate  true to store the titles even if their groups already exist in another content
     * @param db  local database
     * @param getContentDatabase  database of the downloaded content
     * @param contentId  id of the content
     * @return  0 is success,  1 if the title groups already exist in another content
     * @throws Exception  if a title or page could not be saved
     */
	public static int updateDatabase(Boolean isUpdate, SQLiteDatabase db, final SQLiteDatabase getContentDatabase, final String contentId) throws Exception {
        int resultCode = 0;
		boolean hasException = false;
		// Reset first so that an early return with result 1 leaves the flag at 0 for the wrapper.
		scheduleUpdateFlag = 0;
		
		TitleDao titleDao = new TitleDao(db);
		TitleDao getContentTitleDao = new TitleDao(getContentDatabase);

		ContentValues condition = new ContentValues();
		condition.put("content_id", contentId);
		// The content's existing titles are deleted before the group check; when the method
		// returns 1, the wrapper does not commit, so the rollback restores them.
		titleDao.delete(condition);
		
		List<Title> needToSave = getContentTitleDao.getTitleList();

		List<Title> keepTitles = new ArrayList<Title>();
		// Keyed by list index, so duplicate group numbers all survive into the value list; titles
		// with groups 5, 5 and 7 give the values "5", "5", "7".
		final HashMap<Integer, String> keepTitleGroups = new HashMap<Integer, String>(); 
		for (int i = 0; i < needToSave.size(); i++) {
			Title title = needToSave.get(i);
			keepTitleGroups.put(i, title.getGroupNo() + "");
		}
		List<String> vKeepTitleGroups = new ArrayList<String>(keepTitleGroups.values());
		// Counts local titles belonging to any other content whose group_no is in that list; the
		// content id is quoted with sqlEscapeString before being placed in the where clause.
		int count  = titleDao.countWithValueOfKeyInSetValues("titles", "group_no", vKeepTitleGroups, "content_id != " + DatabaseUtils.sqlEscapeString(contentId));
		if (count > 0) {
			// A clash is tolerated only when isUpdate is true; otherwise nothing below runs.
			if(!isUpdate) {
				resultCode = 1;
				return resultCode;
			}
		}
		for (int i = 0; i < needToSave.size(); i++) {
			Title title = needToSave.get(i);
			title.setContentId(contentId);
			// A negative result from put counts as a failed title save; the loop stops at the
			// first one and the exception is thrown before any page is touched.
			if (titleDao.put(title) < 0) {
				hasException = true;
				break;
			}
		}
		
		if(hasException) throw new Exception();

		PageDao pageDao = new PageDao(db);
		PageDao getContentPageDao = new PageDao(getContentDatabase);
		
		// Save memo, favorite flag, remember flag of old pages
		List<Page> oldPageList = pageDao.getPageListOfContent(contentId);
		// Built before the page delete below, because the old memo and flags can only be read
		// while the old rows still exist. Group 3, classification 1, page index 12 gives the key
		// "3-1-12".
		Hashtable<String, Page> oldPagesHashTable = new Hashtable<String, Page>();
		for(int i=0; i<oldPageList.size(); i++) {
			Page pg = oldPageList.get(i);
			String key = "" + pg.getTitleGroupNo() + "-" + pg.getTitleClassificationNo() + "-" + pg.getPageIndex();
			oldPagesHashTable.put(key, pg);
		}
		
		ContentValues pageCondition = new ContentValues();
		pageCondition.put("content_id", contentId);
		pageDao.delete(pageCondition);

		Cursor pageCursor = getContentPageDao.getAll();

		if (pageCursor != null) {
			pageCursor.moveToFirst();
			while (!pageCursor.isAfterLast()) {
				Page page = new Page(pageCursor);
                page.setContentId(contentId);
                // The same three-part key looks up the old page; a page with no match keeps the
                // memo and flags read from the content database.
                Page oldPg = oldPagesHashTable.get(page.getTitleGroupNo() + "-" + page.getTitleClassificationNo() + "-" + page.getPageIndex());
                if (oldPg != null) {
                    page.setMemo(oldPg.getMemo());
                    page.setFavoriteFlag(oldPg.getFavoriteFlag());
                    page.setRememberFlag(oldPg.getRememberFlag());
                }
                // A put result of zero or less stops the copy, but the schedules below are still
                // merged before the exception is thrown.
                if (pageDao.put(page) <= 0) {
                    hasException = true;
                    break;
                }
                pageCursor.moveToNext();

			}
			pageCursor.close();
		}

        // Stored in the static field so that the wrapper, which sees only the int result, can
        // decide whether to save the schedule preference.
        scheduleUpdateFlag = updateSchedules(getContentDatabase, db);
		
		if(hasException) {
			throw new Exception();
		}
		return resultCode;
	}

	public static boolean copyContentResource() {
		return false;
	}


	public static int countTitleWithTitleIdButNotInContent(String contentId) {
		return 0;
	}
	
	/**
	 * Opens workbook.db and wraps the whole merge in one transaction. Returns -1 on any exception,
	 * otherwise the result of the merge (0 or 1). Only a result of 0 is committed, so a group clash
	 * keeps the content's titles.
	 */
	public static int updateDatabase(Boolean isUpdate, final String getContentDatabase, final String contentId, final Context context) {
		// Stays -1 unless the merge returns normally; any exception from the merge sets it back to
		// -1.
		int resultCode = -1;
		// Open database
		SQLiteDatabase db = null;
		UpdateDatabaseHelper helper = null, getContentHelper = null;

		SQLiteDatabase getContentDb = null;

		// Create database instance
		helper = UpdateDatabaseHelper.getInstance(context, "workbook.db");
		db = helper.getWritableDatabase();
		// The transaction starts before the content database is opened. An exception from opening
		// it is not caught here, but the finally block still ends the transaction without a commit
		// before the exception propagates.
		db.beginTransaction();

		String unzipFileDir = "/data/data/" + context.getPackageName()
				+ "/databases";

		try {
			// On these old SDK levels the helper receives a name relative to the app's databases
			// directory, produced by cutting that directory and one separator from the path; for
			// example, that directory followed by "/x.db" becomes "x.db".
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
				getContentHelper = UpdateDatabaseHelper.getInstance(context,
						getContentDatabase.substring(unzipFileDir.length() + 1));
			} else {
				getContentHelper = UpdateDatabaseHelper.getInstance(context, getContentDatabase);
			}

			getContentDb = getContentHelper.getWritableDatabase();

			try {
                scheduleUpdateFlag = 0;
				resultCode = updateDatabase(isUpdate, db, getContentDb, contentId);
                // Reached only when the merge returned normally, so a merge that throws after
                // seeding user schedules never saves the preference.
                if(scheduleUpdateFlag == 2) {
                    PreferenceUtils.saveMasterScheduleInfo();
                }
				if (resultCode == 0)
					db.setTransactionSuccessful();
			} catch (Exception e) {
                resultCode = -1;
				e.printStackTrace();
			}
		} finally {
			try {				

				if (getContentDb != null)
					getContentDb.close();
				if (getContentHelper != null)
					getContentHelper.close();
				if (db != null) {
					// endTransaction commits only when setTransactionSuccessful was called, which
					// happens only for result 0; results 1 and -1 roll back every delete and
					// insert made during the merge.
					db.endTransaction();
					db.close();
				}
				if (helper != null)
					helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultCode;
	}
	
	public static void updateDatabaseInit(SQLiteDatabase db, final SQLiteDatabase getContentDatabase, final String contentId) throws Exception {
		// Copies titles and pages like the merge but without the group clash check, without
		// carrying over page memos and flags, and without touching schedules. A failed title put
		// stops only the title loop, pages are still replaced, and a single exception is thrown at
		// the end.
		boolean hasException = false;

		TitleDao titleDao = new TitleDao(db);

		ContentValues condition = new ContentValues();
		condition.put("content_id", contentId);
		titleDao.delete(condition);

		TitleDao getContentTitleDao = new TitleDao(getContentDatabase);
		List<Title> needToSave = getContentTitleDao.getTitleList();
		
		for (int i = 0; i < needToSave.size(); i++) {
			Title title = needToSave.get(i);
			title.setContentId(contentId);
			if (titleDao.put(title) <= 0) {
				hasException = true;
				break;
			}
		}

		PageDao pageDao = new PageDao(db);
		ContentValues pg_condition = new ContentValues();
		pg_condition.put("content_id", contentId);
		pageDao.delete(pg_condition);

		PageDao getContentPageDao = new PageDao(getContentDatabase);
		Cursor pageCursor = getContentPageDao.getAll();

		if (pageCursor != null) {
			pageCursor.moveToFirst();
			while (!pageCursor.isAfterLast()) {
                Page page = new Page(pageCursor);
                page.setContentId(contentId);
				if (pageDao.put(page) <= 0) {
					hasException = true;
					break;
				}
				pageCursor.moveToNext();
			}
			pageCursor.close();
		}
		
		if(hasException) {
			throw new Exception();
		}
	}
	
	public static List<String> deleteAllDataOfContents(final SQLiteDatabase db, List<String> contentIds) {
		// The ids are copied into an array for the sub-content lookup. The sub-content ids are
		// then appended to the caller's own list, which is returned, so callers receive every id
		// that was deleted.
		String[] contentIdsArray = new String[contentIds.size()];
		for(int i=0; i<contentIds.size(); i++) {
			contentIdsArray[i] = contentIds.get(i);
		}
		// Get sub content IDs in specific content IDs
		ContentDao contentDao = new ContentDao(db);
		List<String> subContentList = contentDao.getSubContentIdsOfContents(contentIdsArray);
		for (String strContentId : subContentList) {
			contentIds.add(strContentId);
		}		
		
		// Delete all data
		PageDao pageDao = new PageDao(db);
		// Rows are removed from pages, titles, contents and subcontents in that order, each
		// matched on content_id against the extended list.
		pageDao.deleteWithValueOfKeyInSetValues("pages", "content_id", contentIds);
		
		TitleDao titleDao = new TitleDao(db);
		titleDao.deleteWithValueOfKeyInSetValues("titles", "content_id", contentIds);
		
		contentDao.deleteWithValueOfKeyInSetValues("contents", "content_id", contentIds);
		
		SubContentDao subContentDao = new SubContentDao(db);
		subContentDao.deleteWithValueOfKeyInSetValues("subcontents", "content_id", contentIds);		

		return contentIds;
	}


	public static List<String> deleteAllDataOfContent(final String getContentDatabase, final Context context, List<String> deletedContentIds) {
		
		// Open database
		SQLiteDatabase db = null;
		UpdateDatabaseHelper helper = null, getContentHelper = null;

		// Create database instance
		helper = UpdateDatabaseHelper.getInstance(context, "workbook.db");
		db = helper.getWritableDatabase();
		// Deletion runs in one workbook.db transaction; an exception inside it is printed and the
		// transaction ends without a commit, so no table is left partly cleared.
		db.beginTransaction();
		
		String unzipFileDir = "/data/data/" + context.getPackageName()
		+ "/databases";
		
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
				getContentHelper = UpdateDatabaseHelper.getInstance(context,
						getContentDatabase.substring(unzipFileDir.length() + 1));
			} else {
				getContentHelper = UpdateDatabaseHelper.getInstance(context, getContentDatabase);
			}
			
			try {
				deletedContentIds = deleteAllDataOfContents(db, deletedContentIds);
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {				

				if (db != null) {
					db.endTransaction();
					db.close();
				}
				if (getContentHelper != null)
					getContentHelper.close();
				if (helper != null)
					helper.close();
			} catch (Exception e) {
			}
		}
		
		return deletedContentIds;
	}
	
	/**
	 * Returns the inner result only after marking the transaction successful; any exception yields
	 * false with the transaction rolled back.
	 */
	public static boolean resetUserSchedule(Context context) {
		// Open database
		SQLiteDatabase db = null;
		UpdateDatabaseHelper helper = null;

		// Create database instance
		helper = UpdateDatabaseHelper.getInstance(context, "workbook.db");
		db = helper.getWritableDatabase();
		db.beginTransaction();
		
		try {
			boolean flag = resetUserSchedule(db);
			db.setTransactionSuccessful();
			
			return flag;
		} catch(Exception e) {
		} finally {
			db.endTransaction();
		}
		
		return false;
	}
	
	private static boolean resetUserSchedule(SQLiteDatabase currentDatabase) {
		boolean flag = false;
		String masterScheduleVn = PreferenceUtils.readMasterScheduleInfo();
		// Runs only when the schedule preference has been saved, which is the opposite case from
		// the seeding in updateSchedules. All user schedules are dropped and rebuilt from the
		// local master schedules, so manual user edits are replaced.
		if(masterScheduleVn != null) {
			UserScheduleDao uDao = new UserScheduleDao(currentDatabase);
			MasterScheduleDao masterScheduleDao = new MasterScheduleDao(currentDatabase);
			List<MasterSchedule> mLst = masterScheduleDao.getMasterScheduleList();
			List<UserSchedule> uList = UserSchedule.convertFromMasterScheduleList(mLst);
			uDao.dropAllData();
			for(int i=0; i<uList.size(); i++){
				uDao.put(uList.get(i));
			}
			flag = true;
		}
		return flag;
	}
	
	public static boolean upgradeDataSchema(Context context) {
		Log.d("appdev log", "upgrading database");
		// Open database
		SQLiteDatabase db = null;
		UpdateDatabaseHelper helper = null;

		// Create database instance
		helper = UpdateDatabaseHelper.getInstance(context, "workbook.db");
		db = helper.getWritableDatabase();
		// Both columns are added in one transaction with default 0. ALTER TABLE rewrites the
		// table's stored SQL in sqlite_master, so the check finds the column on the next run and
		// the step is skipped.
		if(!SqliteColumnExists(db, "pages", "latest_bookmark_time")) {
			db.beginTransaction();

			String sqlCommand = "ALTER TABLE pages ADD COLUMN latest_bookmark_time long default 0";
			db.execSQL(sqlCommand);

			sqlCommand = "ALTER TABLE pages ADD COLUMN latest_note_time long default 0";
			db.execSQL(sqlCommand);

			db.setTransactionSuccessful();
			db.endTransaction();
		}
		db.close();
		return true;
	}
	
	public static boolean SqliteColumnExists(SQLiteDatabase db, String table, String column) {
	    boolean result = false;
	    // searching that colum name exist as follow

	    String command = "SELECT COUNT(*) as number_collumn FROM sqlite_master where sql like('%latest_bookmark_time%')";
	    Cursor c = db.rawQuery(command, null);
	     
	    int columnNumber = 0;
	    if (c != null) {
	        if (c.moveToFirst())
	            columnNumber = c.getInt(0);
	        c.close();
	    }

	    return  columnNumber > 0 ? true : result;
	}
	
	public static void indexPages(Context context) {
		Log.d("appdev log", "upgrading database");
		// Open database
		SQLiteDatabase db = null;
		UpdateDatabaseHelper helper = null;

		// Create database instance
		helper = UpdateDatabaseHelper.getInstance(context, "workbook.db");
		db = helper.getWritableDatabase();
		try {
			// The unique index on pages covers the same three fields as the merge's page key, so
			// two pages sharing group, classification and page index cannot coexist.
			if(!indexedPages(db)) {
				db.beginTransaction();

				String sqlCommand = "CREATE UNIQUE INDEX 'unique_page' ON pages (title_group_no ASC, title_classification_no ASC, page_index ASC);";
				db.execSQL(sqlCommand);

				sqlCommand = "CREATE UNIQUE INDEX 'unique_title' ON titles (group_no ASC, classification_no ASC);";
				db.execSQL(sqlCommand);

				db.setTransactionSuccessful();
			}
		} finally {
			// If either CREATE fails, the transaction is still open here and is ended without a
			// commit, so neither index is kept.
			if (db.inTransaction())
				db.endTransaction();
			db.close();
		}
	}
	
	public static boolean indexedPages(SQLiteDatabase db) {
	    boolean result = false;
	    // searching that the index exists

	    String command = "SELECT COUNT(*) as number_collumn FROM sqlite_master where sql like('%unique_page%')";
	    Cursor c = db.rawQuery(command, null);
	     
	    int columnNumber = 0;
	    if (c != null) {
	        if (c.moveToFirst())
	            columnNumber = c.getInt(0);
	        c.close();
	    }

	    return  columnNumber > 0 ? true : result;
	}

	public static void prePareScheduleDatabase(Context context) {
		// Open database
		SQLiteDatabase db = null;
		UpdateDatabaseHelper helper = null;

		// Create database instance
		helper = UpdateDatabaseHelper.getInstance(context, "workbook.db");
		db = helper.getWritableDatabase();
		// The tables are created only while indexedPages finds no unique_page index. Both
		// statements use IF NOT EXISTS, so tables that already exist are left untouched.
		if(!indexedPages(db)) {
			db.beginTransaction();

			String sqlCommand = "CREATE TABLE  IF NOT EXISTS [user_schedules] ([no] INTEGER, [date] DATE, [title] TEXT);";
			db.execSQL(sqlCommand);

			sqlCommand = "CREATE TABLE IF NOT EXISTS [master_schedules] ([no] INTEGER, [date] DATE, [title] TEXT);";
			db.execSQL(sqlCommand);

			db.setTransactionSuccessful();
			db.endTransaction();
		}
		db.close();
	}
}
