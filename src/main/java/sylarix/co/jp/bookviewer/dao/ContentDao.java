/*
 * Reads and writes rows of the SQLite "contents" table, and counts rows in pages, records and
 * subcontents, on top of BaseDao's find, delete and connection fields. Each query picks its
 * connection the same way: the helper's database while mInTransaction is false, otherwise the
 * shared mDb, so calls made inside a caller's transaction reuse that connection. The main flow is
 * updateContentWithContents. It takes a remote list of ContentFCS and uses find, insert and update
 * to insert each entry or move its row through numeric state codes. It then loads every row with
 * getAll and changes or deletes those the list no longer names. getContentProcessLearningState
 * turns a stored state plus page and record counts into a ProcessLearningState value.
 */
package sylarix.co.jp.bookviewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.entity.Content;
import sylarix.co.jp.bookviewer.entity.ContentFCS;
import sylarix.co.jp.bookviewer.entity.SubContent;
import sylarix.co.jp.bookviewer.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentDao extends BaseDao<Content> {

	public ContentDao(Context context) {
		super(context);
	}

	public ContentDao(SQLiteDatabase db) {
		super(db);
	}

	public ContentDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Looks up by content_id through BaseDao.find and returns null only when that call yields no
	 * cursor; the cursor is closed once Content has read it.
	 */
	public Content find(String contentId) {
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		Cursor c = super.find("contents", values);
		Content content = null;
		if (c != null) {
			content = new Content(c);
			c.close();
		}
		return content;
	}

	/**
	 * get learning state of content when process content
	 */
	public int getContentProcessLearningState(String contentId)
			throws Exception {
		// Same lookup as find, but a missing cursor raises a plain Exception instead of returning
		// null, and the cursor is moved to its first row before Content reads it.
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		Cursor c = super.find("contents", values);
		if (c == null) {
			throw new Exception();
		}
		c.moveToFirst();
		Content content = new Content(c);
		c.close();
		return getContentProcessLearningState(content);
	}

	public int getContentProcessLearningState(Content content) throws Exception {
		if (content == null) {
			throw new Exception();
		}
		// The two purchase states map straight to a result without touching other tables; every
		// other state is resolved from page and record counts.
		switch (content.getState()) {
		case Content.ContentState.NOT_YET_PURCHASE:
			return Content.ProcessLearningState.NOT_YET_PURCHASED;

		case Content.ContentState.PURCHASED:
			return Content.ProcessLearningState.PURCHASED;

		default:
			SQLiteDatabase db;
			// Outside a transaction a readable connection from the helper is enough; inside one,
			// mDb is reused so the counts see uncommitted writes.
			if (!mInTransaction) {
				db = mHelper.getReadableDatabase();
			} else {
				db = mDb;
			}
			SQLiteStatement stmt = db
					.compileStatement("SELECT COUNT (*) FROM pages WHERE content_id=?");
			stmt.bindString(1, String.valueOf(content.getId()));
			// Counts pages rows for the content; a content with no pages is reported as DOWNLOADED
			// without reading records.
			int quizCount = (int) stmt.simpleQueryForLong();
			stmt.close();

			if (quizCount == 0) {
				return Content.ProcessLearningState.DOWNLOADED;
			}

			SQLiteStatement recordStmt = db.compileStatement(
					"SELECT COUNT (*) FROM records WHERE content_id=?");
			recordStmt.bindString(1, String.valueOf(content.getId()));
			int recordCount = (int) recordStmt.simpleQueryForLong();
			recordStmt.close();
			// Example: 10 pages with 8 records gives DOWNLOADED; 10 pages with 10 records of which
			// 7 have last_answered = 1 gives ANSWERED; 10 such records gives COMPLETED.
			if (quizCount <= recordCount) {
				String sql = "SELECT COUNT(*) FROM records WHERE records.content_id=?"
						+ " AND "
						+ "records.last_answered = 1";
				SQLiteStatement correctStmt = db.compileStatement(sql);
				correctStmt.bindString(1, String.valueOf(content.getId()));
				int correctCount = (int) correctStmt.simpleQueryForLong();
				correctStmt.close();
				return correctCount >= quizCount ? Content.ProcessLearningState.COMPLETED : Content.ProcessLearningState.ANSWERED;
			}
			return Content.ProcessLearningState.DOWNLOADED;
		}
	}

	/**
	 * Matches the product id against the content_id column, so it returns the same row find would
	 * for that value.
	 */
	public Content findByProductId(String productId) {
		ContentValues values = new ContentValues();
		values.put("content_id", productId);
		Cursor c = super.find("contents", values);
		Content content = null;
		if (c != null) {
			content = new Content(c);
			c.close();
		}
		return content;
	}

	public List<Content> getDownloadedContents() {

		SQLiteDatabase db;
		if (!mInTransaction) {
			db = mHelper.getReadableDatabase();
		} else {
			db = mDb;
		}
		// Keeps rows whose state is neither 0 nor 1 and which never appear as a child in
		// subcontents; a subcontents row whose parent_content_id equals its own content_id does
		// not exclude that content.
		String sql = "SELECT * FROM contents WHERE contents.state != 0 AND contents.state != 1 "
				+ "AND contents.content_id NOT IN (SELECT DISTINCT subcontents.content_id FROM subcontents "
				+ "WHERE subcontents.parent_content_id<>subcontents.content_id) "
				+ "AND contents.state != 0 "
				+ "AND contents.state != 1 "
				+ "ORDER BY content_id ASC";

		Cursor c = db.rawQuery(sql, null);
		List<Content> contents = new ArrayList<Content>(c.getCount());

		try {
			// An empty result makes moveToFirst return false, leaving an empty list; the finally
			// block closes the cursor in every case.
			if (c.moveToFirst()) {
				do {
					Content content = new Content(c);
					contents.add(content);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return contents;
	}

	public List<Content> getContents() {
		SQLiteDatabase db;
		if (!mInTransaction) {
			db = mHelper.getReadableDatabase();
		} else {
			db = mDb;
		}
		// States 6 and 7, which updateContentWithContents gives to rows missing from the remote
		// list, fall outside state < 6; child contents are excluded as in getDownloadedContents.
		String sql = "SELECT * FROM contents WHERE contents.state < 6 "
				+ "AND contents.content_id NOT IN (SELECT DISTINCT subcontents.content_id FROM subcontents "
				+ "WHERE subcontents.parent_content_id<>subcontents.content_id) " + "ORDER BY content_id ASC";

		Cursor c = db.rawQuery(sql, null);
		List<Content> contents = new ArrayList<Content>(c.getCount());

		try {
			if (c.moveToFirst()) {
				do {
					Content content = new Content(c);
					contents.add(content);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return contents;
	}

	public List<Content> getAll() {
		SQLiteDatabase db;
		if (!mInTransaction) {
			db = mHelper.getReadableDatabase();
		} else {
			db = mDb;
		}
		
		// When the chosen connection is closed, the DAO switches to the DatabaseHelper singleton
		// and clears mInTransaction, so later calls on this object also stop using mDb.
		if (!db.isOpen())
		{
			mHelper = DatabaseHelper.getInstance(CustomApplication.getAppContext());
			mInTransaction = false;
			db = mHelper.getReadableDatabase();
			Log.d("ABC", "Database is close!");
		}
		// Unlike the other list queries, this one applies no state or subcontent filter and
		// returns every row, ordered by content_id.
		Cursor c = db.query("contents", Content.COLUMNS, null, null,
				null, null, "content_id ASC");
		List<Content> contents = new ArrayList<Content>(c.getCount());

		try {
			if (c.moveToFirst()) {
				do {
					Content content = new Content(c);
					contents.add(content);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contents;
	}
	
	public List<SubContent> getSubContents(int state) {
		SQLiteDatabase db;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		List<SubContent> scontents = new ArrayList<SubContent>(0);
		try {
			// After formatting, the statement reads DISTINCT name and content_id from subcontents
			// where its state column is greater than the bound argument.
			String query = String.format(
					"SELECT DISTINCT sc.name as name, sc.content_id as content_id FROM %1$s AS sc " +
					" WHERE sc.%3$s > ? ",
			   "subcontents", "contents", "state");

			Cursor c = db.rawQuery(query, new String[] {String.valueOf(state)});

			if (c.moveToFirst()) {
				do {
					SubContent scontent = new SubContent(c, true);
					scontents.add(scontent);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return scontents;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	protected long insert(String tableName, ContentValues values) {
		SQLiteDatabase db;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		return db.insert(tableName, null, values);
	}

	/**
	 * Writes all six columns, including content_id; true means the insert did not report -1.
	 */
	public boolean insert(Content content) {
		ContentValues values = new ContentValues();
		values.put("content_id", content.getId());
		values.put("purchase_type", content.getPurchaseType());
		values.put("content_type", content.getContentType());
		values.put("name", content.getName());
		values.put("state", content.getState());
		values.put("version", content.getVersion());
		return insert("contents", values) != -1;
	}

	/**
	 * content_id is used only in the WHERE clause; new_name is written only when non-null, so a
	 * null leaves the stored column as it was. True means at least one row changed.
	 */
	public boolean update(Content content) {
		SQLiteDatabase db;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		ContentValues values = new ContentValues();
		values.put("purchase_type", content.getPurchaseType());
		values.put("content_type", content.getContentType());
		values.put("name", content.getName());
		values.put("state", content.getState());
		values.put("version", content.getVersion());
		if (content.getNewName() != null) {
			values.put("new_name", content.getNewName());
		}
		String[] whereParms = { String.valueOf(content.getId()) };
		return db.update("contents", values, "content_id=?",
				whereParms) > 0;
	}

	public int countById(String productId) {
		SQLiteDatabase db;
		int result;
		
		if (!mInTransaction) {
			db = mHelper.getReadableDatabase();
		} else {
			db = mDb;
		}
		try {

			// Joining a one-element array yields just "content_id =?"; any exception makes the
			// method return -1 rather than a count.
			String whereClause = TextUtils.join(" AND ",
					new String[] { "content_id =?" });

			String sql = "SELECT COUNT (*) FROM contents"
					+ " WHERE " + whereClause;
			SQLiteStatement stmt = db.compileStatement(sql);
			stmt.bindString(1, productId);
			result = (int) stmt.simpleQueryForLong();
			stmt.close();

		} catch ( Exception  e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	
	public int deleteContent (String contentId) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        // BaseDao's delete result is narrowed from long to int.
        return (int)super.delete("contents", values);
    }
	
	public boolean updateContentWithContents(List<ContentFCS> list) {
		boolean result = false;
		SubContentDao subContentDao = new SubContentDao(CustomApplication.getAppContext());
		// First pass: each remote entry is matched to an existing row by product id, then inserted
		// or moved through state transitions.
		for (ContentFCS contentFCS : list) {
			Content content = findByProductId(contentFCS.getProductId());
			if (content == null) {
				int state = 0;
				int purchaseType = contentFCS.getPurchaseType();
				// A new row starts in state 1 when its purchase type is 0 or 2, otherwise in state
				// 0.
				if (purchaseType == 2 || purchaseType == 0) {
					state = 1;
				}
				content = new Content(contentFCS.getProductId(), contentFCS.getPurchaseType(),
						contentFCS.getProductType(), contentFCS.getName(), state, contentFCS.getVersion());
				insert(content);
				result = true;
			} else {
				int purchaseType = contentFCS.getPurchaseType();
				boolean purchaseFalg = contentFCS.getPurchaseType() == 1;
				// Rows in state 6 or 7 that reappear remotely are restored: 6 becomes 4 for
				// purchase type 1, else 2; 7 becomes 5 for type 1, else 3.
				if (content.getState() == 6)
				{
					int state = purchaseFalg ? 4 : 2;
					content.setState(state);
					update(content);
					result = true;
				} else if (content.getState() == 7) {
					int state = purchaseFalg ? 5 : 3;
					content.setState(state);
					update(content);
					result = true;
				}
				if (content.getPurchaseType() != purchaseType) // check update purchase type
						{
					// Stored type other than 0 or 2, new type 0 or 2: state 0 becomes 1, 4 becomes
					// 2, and 5 becomes 3. In the else branches the stored type is 0 or 2 and the
					// new type is 1: 1 becomes 0 with the parent's subcontent links deleted, 2
					// becomes 4, and 3 becomes 5.
					if (content.getPurchaseType() != 0 && content.getPurchaseType() != 2) {
						if (content.getState() == 0
								&& (purchaseType == 2 || purchaseType == 0)) {
							content.setState(1);
						} else if (content.getState() == 4
								&& (purchaseType == 2 || purchaseType == 0)) {
							content.setState(2);
						} else if (content.getState() == 5
								&& (purchaseType == 2 || purchaseType == 0)) {
							content.setState(3);
						}
					} else if (purchaseType == 1
							&& content.getState() == 1) {
						content.setState(0);
						subContentDao.deleteSubContentByParentId(content.getId());
					} else if (purchaseType == 1
							&& content.getState() == 2) {
						content.setState(4);
						// For content_type 1, every child still in contents becomes state 4 and the
						// parent's subcontent links are removed.
						if (content.getContentType() == 1) {

							List<SubContent> subContents = subContentDao.findSubContentByParentContent(content.getId());

							for (SubContent subContent : subContents) {
								Content tmp = find(subContent.getContentId());
								if (tmp == null) {
									continue;
								}
								tmp.setState(4);
								update(tmp);
							}
							subContentDao.deleteSubContentByParentId(content.getId());
						}
					} else if (purchaseType == 1
							&& content.getState() == 3) {
						content.setState(5);
						// Same child handling as the state 2 branch: children still in contents
						// are set to state 4 and the parent's links are removed.
						if (content.getContentType() == 1) {

							List<SubContent> subContents = subContentDao
									.findSubContentByParentContent(content.getId());

							for (SubContent subContent : subContents) {
								Content tmp = find(subContent.getContentId());
								if (tmp == null) {
									continue;
								}
								tmp.setState(4);
								update(tmp);
							}
							subContentDao.deleteSubContentByParentId(content.getId());
						}

					}

					// The new purchase type is saved whenever it differs, even if no state branch
					// above matched.
					content.setPurchaseType(purchaseType);
					update(content);
					result = true;
				}
				// A newer remote version moves state 2 to 3 or 4 to 5, storing the remote name in
				// new_name and keeping name. Example: stored version 3 in state 2 with remote
				// version 4 ends in state 3 at version 4. Otherwise only a differing name is
				// copied.
				if (content.getState() == 2
						&& content.getVersion() < contentFCS.getVersion()) {
					content.setState(3);
					content.setNewName(contentFCS.getName());
					content.setVersion(contentFCS.getVersion());
					update(content);
					result = true;
				} else if (content.getState() == 4
						&& content.getVersion() < contentFCS.getVersion())
				{
					content.setState(5);
					content.setNewName(contentFCS.getName());
					content.setVersion(contentFCS.getVersion());
					update(content);
					result = true;
				} else if (!content.getName().equals(contentFCS.getName())) {
					content.setName(contentFCS.getName());
					update(content);
					result = true;
				}
			}
		}

		// Second pass: every stored row is keyed by id, and removing the ids the remote list names
		// leaves only rows it no longer contains.
		List<Content> contentsFDB = getAll();
		Map<String, Content> contentsFDBMap = new HashMap<String, Content>();

		for (Content content : contentsFDB) {
			contentsFDBMap.put(content.getId(), content);
		}

		for (ContentFCS contentFCS : list) {
			contentsFDBMap.remove(contentFCS.getProductId());
		}

		if (contentsFDBMap.size() > 0) // handle delete and update state
		{
			Content content;
			for (Iterator<Content> iter = contentsFDBMap.values().iterator(); iter.hasNext();) {
				content = iter.next();
				
				// Rows in state 0, or in state 1 with purchase type 0 or 2, are deleted along with
				// their subcontent links when content_type is 1. States 2 and 4 become 6, 3 and 5
				// become 7, and any other state is left alone.
				if (content.getState() == 0
						|| (content.getState() == 1
						&& (content.getPurchaseType() == 2 || content
						.getPurchaseType() == 0))) {
					deleteContent(content.getId());
					if (content.getContentType() == 1) {
						subContentDao.deleteSubContentByParentId(content.getId());
					}
					result = true;
				} else if (content.getState() == 2) {
					content.setState(6);
					update(content);
					result = true;
				} else if (content.getState() == 3) {
					content.setState(7);
					update(content);
					result = true;
				} else if (content.getState() == 4) {
					content.setState(6);
					update(content);
					result = true;
				} else if (content.getState() == 5) {
					content.setState(7);
					update(content);
					result = true;
				}
				
			}
		}

		// True when any branch in either pass issued an insert, update or delete, whatever those
		// calls returned.
		return result;
	}
	
	public List<String> getSubContentIdsOfContents (String[] parentContentIds) {
		SQLiteDatabase db;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		List<String> scontents = new ArrayList<String>(0);
		try {
			String query = "SELECT DISTINCT content_id from subcontents WHERE parent_content_id in (" ;
			List<String> whereArgs = new ArrayList<String>();
			// One placeholder per parent id; for example three ids give "in ( ? , ? , ? )", bound
			// in array order. Errors are printed, and the ids gathered so far are returned.
			for (int i = 0; i < parentContentIds.length; i++) {
				whereArgs.add("?");
			}
			String whereClause = TextUtils.join(" , ", whereArgs);
			query += whereClause + " )";
			Cursor c = db.rawQuery(query, parentContentIds);

			if (c.moveToFirst()) {
				do {
					String contentId = c.getString(0);
					scontents.add(contentId);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return scontents;
	}

	
}
