/*
 * Reads and writes rows of the subcontents table, where each row is identified by a
 * parent_content_id and a content_id and also carries name, version and state. Single-row lookups
 * and deletes go through the inherited find and delete helpers, which take a ContentValues of
 * column matches. List queries, inserts, updates and counts open the database themselves. Those
 * methods use the shared mDb while mInTransaction is set and otherwise take a database from
 * mHelper, so work inside a BaseDao transaction sees its own uncommitted rows. Each row is turned
 * into a SubContent by passing the cursor to its constructor.
 */
package sylarix.co.jp.bookviewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import sylarix.co.jp.bookviewer.entity.SubContent;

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
     * Matches on content_id alone. Returns null when the inherited find yields no cursor;
     * otherwise it builds the entity from that cursor and then closes the cursor.
     */
    public SubContent find(String contentId) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);

        Cursor c = super.find("subcontents", values);
        if (c != null) {
            SubContent subContent = new SubContent(c);
            c.close();
            return subContent;
        }

        return null;
    }

    /**
     * Lists every sub content under one parent, sorted by content_id. The list is presized to the
     * row count once a first row exists. If an exception occurs mid-loop, the rows read so far are
     * still returned.
     */
    public List<SubContent> findSubContentByParentContent(String pContentId) {
        ContentValues values = new ContentValues();
        values.put("parent_content_id", pContentId);

        Cursor c = super.find("subcontents", values, "content_id ASC");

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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * Works like the single-id find, but both parent_content_id and content_id must match. A
     * content_id shared by two parents therefore resolves to the one under pContentId.
     */
    public SubContent find(String pContentId, String contentId) {
        ContentValues values = new ContentValues();
        values.put("parent_content_id", pContentId);
        values.put("content_id", contentId);

        Cursor c = super.find("subcontents", values);
        SubContent subContent = null;
        if (c != null) {
            subContent = new SubContent(c);
            c.close();
        }

        return subContent;
    }

    /**
     * Queries the table directly with a bound parent_content_id parameter instead of using the
     * inherited find. String.valueOf turns a null argument into the text "null", so a null id
     * matches only a parent literally named that.
     */
    public List<SubContent> getSubContent(String parentContentId) {
        SQLiteDatabase db;
        if (!mInTransaction) {
            db = mHelper.getReadableDatabase();
        } else {
            db = mDb;
        }

        Cursor c = db.query("subcontents", SubContent.COLUMNS,
                "parent_content_id=?", new String[]{String.valueOf(parentContentId)},
                null, null, "content_id ASC");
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contents;
    }

    public List<SubContent> getAll() {
        SQLiteDatabase db;
        if (!mInTransaction) {
            db = mHelper.getReadableDatabase();
        } else {
            db = mDb;
        }

        Cursor c = db.query("subcontents", SubContent.COLUMNS, null,
                null, null, null, "content_id ASC");
        List<SubContent> contents = new ArrayList<SubContent>(0);
        try {
            if (c.moveToFirst()) {
                do {
                    SubContent content = new SubContent(c);
                    contents.add(content);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the per-parent lists, a failure while reading discards any partly filled list
            // and returns an empty one.
            contents = new ArrayList<SubContent>(0);
        }
        return contents;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The public insert relies on
     * that -1 to report failure.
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
     * Copies all five columns from the entity. Returns false only when the row could not be
     * inserted, that is, when the row id is -1.
     */
    public boolean insert(SubContent content) {
        ContentValues values = new ContentValues();
        values.put("content_id", content.getContentId());
        values.put("parent_content_id", content.getParentContentId());
        values.put("name", content.getName());
        values.put("version", content.getVersion());
        values.put("state", content.getState());

        return this.insert("subcontents", values) != -1;

    }

    /**
     * Rewrites only name, version and state. The two ids form the WHERE key and are never changed
     * here. Returns true when at least one row was updated.
     */
    public boolean update(SubContent content) {

        SQLiteDatabase db;

        if (!mInTransaction) {
            db = mHelper.getWritableDatabase();
        } else {
            db = mDb;
        }

        ContentValues values = new ContentValues();
        values.put("name", content.getName());
        values.put("version", content.getVersion());
        values.put("state", content.getState());

        String[] whereParms = {content.getParentContentId(), content.getContentId()};

        return db.update("subcontents", values, "parent_content_id=? AND content_id=?", whereParms) > 0;
    }

    /*
     * Method count subcontent by id
     */

    public int countById(String parentContentId, String contentId) {
        SQLiteDatabase db;

        if (!mInTransaction) {
            db = mHelper.getReadableDatabase();
        } else {
            db = mDb;
        }

        // Returns how many rows carry both ids, so 0 means the pair is absent. -1 signals that
        // compiling or running the statement threw.
        int result;
        try {
            String whereClause = TextUtils.join(" AND ", new String[]{
                    "parent_content_id =?",
                    "content_id =?"});
            String sql = "SELECT COUNT (*) FROM " + "subcontents" + " WHERE " + whereClause;

            // Compile the query
            SQLiteStatement stmt = db.compileStatement(sql);
            stmt.bindString(1, parentContentId);
            stmt.bindString(2, contentId);
            // Return the result
            result = (int) stmt.simpleQueryForLong();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Counts rows by content_id only, across all parents, so the result can exceed 1 when several
     * parents hold the same content_id. Returns -1 if the query throws.
     */
    public int countById(String productId) {
        SQLiteDatabase db;

        if (!mInTransaction) {
            db = mHelper.getReadableDatabase();
        } else {
            db = mDb;
        }

        int result;
        try {
            String whereClause = TextUtils.join(" AND ", new String[]{"content_id =?"});
            String sql = "SELECT COUNT (*) FROM " + "subcontents" + " WHERE " + whereClause;

            // Compile the query
            SQLiteStatement stmt = db.compileStatement(sql);
            stmt.bindString(1, productId);
            // Return the result
            result = (int) stmt.simpleQueryForLong();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Removes every sub content of one parent and returns the inherited delete's count narrowed to
     * int.
     */
    public int deleteSubContentByParentId(String parentContentId) {

        ContentValues values = new ContentValues();
        values.put("parent_content_id", parentContentId);

        return (int) super.delete("subcontents", values);
    }

    /**
     * Deletes every row with this content_id under any parent, not just one.
     */
    public int deleteSubContent(String contentId) {

        ContentValues values = new ContentValues();
        values.put("content_id", contentId);

        return (int) super.delete("subcontents", values);
    }

}
