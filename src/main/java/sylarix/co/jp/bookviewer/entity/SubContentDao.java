/*
 * Reads and writes SubContent rows in the subcontents table on top of BaseDao. Each method that
 * opens the database itself uses the helper's readable or writable database unless BaseDao's
 * mInTransaction flag is set. In that case it reuses the shared mDb, so the work joins the open
 * transaction. The find and delete variants pass column-value pairs to BaseDao, while the list,
 * insert, update and count methods build their SQL here.
 */
package sylarix.co.jp.bookviewer.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import sylarix.co.jp.bookviewer.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class SubContentDao extends BaseDao<SubContent> {

	public SubContentDao(Context context) {
		super(context);
	}

	public SubContentDao(SQLiteDatabase db) {
		super(db);
	}

	public SubContentDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	/**
	 * The cursor goes straight into SubContent(Cursor) without being moved, so this works only if
	 * BaseDao.find returns null or a cursor already on a row; null gives a null result.
	 */
	public SubContent find(String content_id) {
		ContentValues values = new ContentValues();
		values.put(SubContent.CONTENT_ID, content_id);

		Cursor c = super.find(SubContent.TABLE_NAME, values);
		SubContent subContent = null;
		if (c != null) {
			subContent = new SubContent(c);
			c.close();
		}
		return subContent;
	}

	public List<SubContent> findSubContentByParentContent(String pContentId) {
		ContentValues values = new ContentValues();
		values.put(SubContent.PARENT_CONTENT_ID, pContentId);

		// Rows come back sorted by content_id ascending. An empty match returns an empty list, and
		// an exception returns the rows collected so far.
		Cursor c = super.find(SubContent.TABLE_NAME, values, SubContent.DEFAULT_SORT_ORDER);
		List<SubContent> contents = new ArrayList<SubContent>(0);

		try {
			if (c.moveToFirst()) {
				contents = new ArrayList<SubContent>(c.getCount());
				do {
					SubContent content = new SubContent(c);
					contents.add(content);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contents;
	}

	public SubContent find(String pContentId, String contentId) {
		ContentValues values = new ContentValues();
		values.put(SubContent.PARENT_CONTENT_ID, pContentId);
		values.put(SubContent.CONTENT_ID, contentId);

		Cursor c = super.find(SubContent.TABLE_NAME, values);
		SubContent subContent = null;
		if (c != null) {
			subContent = new SubContent(c);
			c.close();
		}
		return subContent;
	}

	/**
	 * String.valueOf turns a null parent id into the text "null", so a null argument matches only
	 * rows whose parent id is that text.
	 */
	public List<SubContent> getSubContent(String parentContentId) {
		SQLiteDatabase db = null;
		if (!super.mInTransaction)
			db = mHelper.getReadableDatabase();
		else
			db = mDb;

		Cursor c = db.query(SubContent.TABLE_NAME, SubContent.COLUMNS,
				SubContent.PARENT_CONTENT_ID + "=?", new String[] { String.valueOf(parentContentId) }, null, null,
				SubContent.DEFAULT_SORT_ORDER);

		List<SubContent> contents = new ArrayList<SubContent>(0);

		try {
			if (c.moveToFirst()) {
				contents = new ArrayList<SubContent>(c.getCount());
				do {
					SubContent content = new SubContent(c);
					contents.add(content);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contents;
	}

	public List<SubContent> getAll() {
		SQLiteDatabase db = null;
		if (!super.mInTransaction)
			db = mHelper.getReadableDatabase();
		else
			db = mDb;

		Cursor c = db.query(SubContent.TABLE_NAME, SubContent.COLUMNS, null, null, null, null,
				SubContent.DEFAULT_SORT_ORDER);

		List<SubContent> contents;

		try {
			if (c.moveToFirst()) {
				contents = new ArrayList<SubContent>(c.getCount());
				do {
					SubContent content = new SubContent(c);
					contents.add(content);
				} while (c.moveToNext());
			} else
				contents = new ArrayList<SubContent>(0);
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Unlike the list methods above, a failure here discards any rows already read and
			// returns an empty list.
			contents = new ArrayList<SubContent>(0);
		}
		return contents;
	}

	protected long insert(String tableName, ContentValues values) {
		SQLiteDatabase db = null;
		if (!super.mInTransaction)
			db = mHelper.getWritableDatabase();
		else
			db = mDb;

		return db.insert(tableName, null, values);
	}

	/**
	 * Returns false when SQLiteDatabase.insert reports -1, its failure value; otherwise the new
	 * row id is dropped.
	 */
	public boolean insert(SubContent content) {
		ContentValues values = new ContentValues();
		values.put(SubContent.CONTENT_ID, content.getContentId());
		values.put(SubContent.PARENT_CONTENT_ID, content.getParentContentId());
		values.put(SubContent.NAME, content.getName());
		values.put(SubContent.VERSION, content.getVersion());
		values.put(SubContent.STATE, content.getState());

		return insert(SubContent.TABLE_NAME, values) != -1;
	}

	/**
	 * Only name, version and state change, and the row is matched on both parent and content id. A
	 * false result means no row matched, and nothing is inserted.
	 */
	public boolean update(SubContent content) {
		SQLiteDatabase db = null;
		if (!super.mInTransaction)
			db = mHelper.getWritableDatabase();
		else
			db = mDb;

		ContentValues values = new ContentValues();
		values.put(SubContent.NAME, content.getName());
		values.put(SubContent.VERSION, content.getVersion());
		values.put(SubContent.STATE, content.getState());

		String[] whereParms = { content.getParentContentId(), content.getContentId() };
		return db.update(SubContent.TABLE_NAME, values, SubContent.PARENT_CONTENT_ID + "=? AND " + SubContent.CONTENT_ID
				+ "=?", whereParms) > 0;
	}

	/**
	 * Returns the count of rows matching both ids, or -1 if the statement fails. A null id makes
	 * bindString throw, which is caught, so -1 is returned.
	 */
	public int countById(String parentContentId, String contentId) {
		SQLiteDatabase db = null;
		if (!super.mInTransaction)
			db = mHelper.getReadableDatabase();
		else
			db = mDb;

		int result = -1;

		try {
			// TextUtils.join yields "parent_content_id =? AND content_id =?", with the ids bound
			// to positions 1 and 2 in that order.
			final String whereClause = TextUtils.join(" AND ", new String[] { SubContent.PARENT_CONTENT_ID + " =?",
					SubContent.CONTENT_ID + " =?" });
			final String sql = "SELECT COUNT (*) FROM " + SubContent.TABLE_NAME + " WHERE " + whereClause;
			final SQLiteStatement stmt = db.compileStatement(sql);

			stmt.bindString(1, parentContentId);
			stmt.bindString(2, contentId);
			result = (int) stmt.simpleQueryForLong();
			stmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Counts rows with this content id under any parent, so a result above 1 means several parents
	 * use the id; -1 signals a failure.
	 */
	public int countById(String productId) {
		SQLiteDatabase db = null;
		if (!super.mInTransaction)
			db = mHelper.getReadableDatabase();
		else
			db = mDb;

		int result = -1;

		try {
			final String whereClause = TextUtils.join(" AND ", new String[] { SubContent.CONTENT_ID + " =?" });
			final String sql = "SELECT COUNT (*) FROM " + SubContent.TABLE_NAME + " WHERE " + whereClause;
			final SQLiteStatement stmt = db.compileStatement(sql);

			stmt.bindString(1, productId);
			result = (int) stmt.simpleQueryForLong();
			stmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * @param parentContentId
	 * @return: số dòng bị xóa
	 */
	public int deleteSubContentByParentId(String parentContentId) {
		// BaseDao.delete receives the column-value pair as its filter; the long it returns is cast
		// to int.
		ContentValues values = new ContentValues();
		values.put(SubContent.PARENT_CONTENT_ID, parentContentId);
		return (int) super.delete(SubContent.TABLE_NAME, values);
	}

	/**
	 * 
	 * @param contentId
	 * @return: số dòng bị xóa
	 */
	public int deleteSubContent(String contentId) {
		ContentValues values = new ContentValues();
		values.put(SubContent.CONTENT_ID, contentId);
		return (int) super.delete(SubContent.TABLE_NAME, values);
	}
}
