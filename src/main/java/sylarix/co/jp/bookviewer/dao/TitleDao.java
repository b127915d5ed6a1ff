/*
 * Reads the titles table of a book's table of contents, where each title is keyed by group_no and
 * classification_no, and links it to the pages table through title_group_no and
 * title_classification_no. getTitleListByMode selects the titles to show for a viewing mode. For
 * each one it calls the page-count helpers to fill in remembered pages, total pages and the
 * title's 1-based page position. Every query uses mDb while mInTransaction is set and otherwise
 * the helper's writable database. The page-count helpers and getTitleNosByContentId close that
 * database again when no transaction is open.
 */
package sylarix.co.jp.bookviewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sylarix.co.jp.bookviewer.entity.Title;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;

import java.util.ArrayList;

public class TitleDao extends BaseDao<Title> {

	public TitleDao(Context context) {
		super(context);
	}

	public TitleDao(SQLiteDatabase dataBase) {
		super(dataBase);
	}

	public void delete(ContentValues contentValues) {
		super.delete("titles", contentValues);
	}

	public long put(Title title) {
		ContentValues values = new ContentValues();
		values.put("content_id", title.getContentId());
		values.put("indent", title.getIndent());
		values.put("group_no", title.getGroupNo());
		values.put("classification_no", title.getClassificationNo());
		values.put("title", title.getTitle());
		return super.put("titles", values);
	}

	/**
	 * Returns titles ordered by group and then classification. An empty list comes back when the
	 * inherited findAll yields no cursor or when reading throws. The finally block closes the
	 * cursor on each path.
	 */
	public ArrayList<Title> getTitleList() {
		Cursor c = super.findAll("titles", "group_no ASC, classification_no ASC");
		ArrayList<Title> list;
		if (c != null) {
			try {
				list = new ArrayList<Title>(c.getCount());
				do {
					Title title = new Title(c);
					list.add(title);
				} while (c.moveToNext());
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

		}
		list = new ArrayList<Title>(0);
		return list;
	}

	/**
	 * Only the mode values "learning" and "star" narrow the page condition. Any other mode keeps
	 * each title that is linked to at least one page, plus the classification 0 and 1 titles.
	 */
	public ArrayList<Title> getTitleListByMode(String mode) {

		SQLiteDatabase db;

		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		// Titles with classification_no 0 or 1 pass the WHERE clause regardless of pages. Other
		// titles need a matching page row. DISTINCT collapses the duplicate rows that the join of
		// titles with pages produces.
		String sql = "";
		sql += "SELECT distinct title.* ";
		sql += " FROM titles AS title, pages AS page ";
		sql += " WHERE title.classification_no in (0,1) ";
		sql += " OR (title.classification_no not in (0,1) ";
		sql += "         AND title.group_no = page.title_group_no";
		sql += "         AND title.classification_no = page.title_classification_no";

		// When PreferenceUtils.readLearningMode(1) returns 1, a title is kept only if it has a
		// page whose remember_flg is not 1.
		if ("learning".equals(mode)) {
			if (PreferenceUtils.readLearningMode(1) == 1) {// 未覚モード
				sql += "     AND page.remember_flg <> 1 ";
			}

		} else if ("star".equals(mode)) {
			// Star mode keeps titles that have at least one page with favorite_flg set to 1.
			sql += "     AND page.favorite_flg = 1 ";
		}
		sql += "    ) ";
		sql += " ORDER BY group_no ASC, classification_no ASC";

		Cursor c = db.rawQuery(sql, null);

		ArrayList<Title> returnList = new ArrayList<Title>();
		try {
			if (c.moveToFirst()) {
				do {
					Title title = new Title(c);
					int title_group_no = c.getInt(c.getColumnIndex("group_no"));
					int title_class_no = c.getInt(c.getColumnIndex("classification_no"));
					
					title.setRememberPageCount(getNumberOfPageByTitle(title_group_no, title_class_no));
					title.setPageSum(getSumOfPageByTitle(title_group_no, title_class_no));
					// The position counts pages in all earlier groups plus pages in earlier
					// classifications of the same group, then adds 1. For example, 10 pages before
					// the group and 3 earlier in it give position 14.
					int prePageCount = getPreGroupsPageCount(title_group_no) + getPreGroupsPageCount(title_group_no, title_class_no);
					title.setPagePosition(prePageCount + 1);
					returnList.add(title);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		c.close();

		return returnList;
	}

	/**
	 * Counts this title's pages whose remember_flg is 1. The ids are written into the SQL as
	 * integers rather than bound as parameters.
	 */
	public int getNumberOfPageByTitle(int titleGroupNo, int titleClassNo) {

		SQLiteDatabase db;

		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		String sql = "";
		sql += "SELECT count(*)";
		sql += " FROM pages";
		sql += " WHERE title_group_no = " + titleGroupNo;
		sql += " AND title_classification_no = " + titleClassNo;
		sql += " AND remember_flg = 1";

		Cursor c = db.rawQuery(sql, null);
		int rememberedPageCount = 0;
		try {
			if (c.moveToFirst()) {
				do {
					rememberedPageCount = c.getInt(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null)
			c.close();
		if (!mInTransaction)
			db.close();
		return rememberedPageCount;

	}

	/**
	 * Counts all pages of the title. Returns 0 if the query throws before a row is read.
	 */
	public int getSumOfPageByTitle(int titleGroupNo, int titleClassNo) {

		SQLiteDatabase db;

		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		String sql = "";
		sql += "SELECT count(*)";
		sql += " FROM pages";
		sql += " WHERE title_group_no = " + titleGroupNo;
		sql += " AND title_classification_no = " + titleClassNo;

		Cursor c = db.rawQuery(sql, null);
		int pageCount = 0;
		try {
			if (c.moveToFirst()) {
				do {
					pageCount = c.getInt(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null)
			c.close();
		if (!mInTransaction)
			db.close();
		return pageCount;

	}

	/**
	 * Encodes each distinct title key as "group_class"; for example, group 2 and classification 5
	 * give "2_5".
	 */
	public ArrayList<String> getTitleNosByContentId(String contentId) {

		SQLiteDatabase db;

		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		String sql = "";
		sql += "SELECT distinct titles.group_no, titles.classification_no ";
		sql += " FROM titles";
		sql += " WHERE titles.content_id = ?";

		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(contentId)});

		ArrayList<String> returnList = new ArrayList<String>();
		try {
			if (c.moveToFirst()) {
				do {
					int groupNo = c.getInt(0);
					int classNo = c.getInt(1);
					String titleNo = String.valueOf(groupNo) + "_" + String.valueOf(classNo);
					returnList.add(titleNo);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c != null)
			c.close();
		if (!mInTransaction)
			db.close();

		return returnList;
	}

	/**
	 * Returns the first matching title text with every "<break>" marker replaced by a newline.
	 * Returns null when no title matches or when the read throws.
	 */
	public String getTitleByGroupNoClassNo(int groupNo, int classNo) {

		SQLiteDatabase db;

		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		String sql = "";
		sql += "SELECT distinct title";
		sql += " FROM titles";
		sql += " WHERE group_no = " + groupNo;
		sql += " AND classification_no = " + classNo;
		sql += " LIMIT 1 ";

		Cursor c = db.rawQuery(sql, null);

		try {
			if (c.moveToFirst()) {
				String str = c.getString(c.getColumnIndex("title"));
				if (str != null) {
					str = str.replace("<break>", "\n");
				}
				return str;
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return null;
	}

	/**
	 * Counts pages whose group number is below groupNo. The initial value of 1 is returned only if
	 * no row is read.
	 */
	public int getPreGroupsPageCount(int groupNo) {

		SQLiteDatabase db;

		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		String sql = "";
		sql += "SELECT count(*) FROM pages";
		sql += " WHERE title_group_no < " + groupNo;

		Cursor c = db.rawQuery(sql, null);
		int pageCount = 1;
		try {
			if (c.moveToFirst()) {
				do {
					pageCount = c.getInt(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null)
			c.close();
		if (!mInTransaction)
			db.close();
		return pageCount;

	}
	
	/**
	 * Counts pages in the same group whose classification number is below classNo, that is, the
	 * pages before this title inside its group.
	 */
	public int getPreGroupsPageCount(int groupNo, int classNo) {

		SQLiteDatabase db;

		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		String sql = "";
		sql += "SELECT count(*) FROM pages";
		sql += " WHERE title_group_no = " + groupNo + " AND " + "title_classification_no" + " < " + classNo;

		Cursor c = db.rawQuery(sql, null);
		int pageCount = 1;
		try {
			if (c.moveToFirst()) {
				do {
					pageCount = c.getInt(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null)
			c.close();
		if (!mInTransaction)
			db.close();
		return pageCount;

	}

}
