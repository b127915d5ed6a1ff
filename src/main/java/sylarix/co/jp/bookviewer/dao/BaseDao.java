/*
 * Gives subclasses table-generic SQLite helpers for inserting, equality-filtered selecting,
 * selecting all, updating, deleting and counting, each taking a table name. Every helper picks its
 * database the same way: while mInTransaction is set it uses the SQLiteDatabase passed in,
 * otherwise it opens one from mHelper. ContentValues are turned into column=? terms joined by AND,
 * with each value bound as its toString text. The select helpers return a cursor already on its
 * first row, or null when nothing matched, and the caller closes it.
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
import sylarix.co.jp.bookviewer.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseDao<T> {

    /**
     * Database connection, shared acrossDao classes.
     */
    protected SQLiteDatabase mDb;
    /**
     * Opens databases when not in transaction mode; releaseDatabase and closeAllDatabase set it to
     * null, after which non-transaction calls have no helper to open from.
     */
    protected SQLiteOpenHelper mHelper;

    /**
     * Set true only by the SQLiteDatabase constructor, and reset to false by find when that
     * database turns out closed.
     */
    protected boolean mInTransaction;

    protected BaseDao(Context context) {
        if (mHelper == null) {
            mHelper = DatabaseHelper.getInstance(context);
        }
        mInTransaction = false;
    }

    /**
     * For work inside a caller's transaction: every helper runs on db, and safeCloseDatabase
     * leaves it open.
     */
    protected BaseDao(SQLiteDatabase db) {
        mDb = db;
        mInTransaction = true;
    }

    /**
     * mInTransaction keeps its default false, so helpers open databases from the given helper.
     */
    protected BaseDao(SQLiteOpenHelper helper) {
        if (mHelper == null) {
            mHelper = helper;
        }
    }

    /**
     * Returns 1 on success and -1 if building or running the statement throws, printing the
     * exception rather than rethrowing; no row id is returned. A null value throws inside the loop
     * and an empty map yields invalid SQL, so both give -1.
     */
    protected long put(String tableName, ContentValues values) {
        boolean result = true;

        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getWritableDatabase();
        try {
            List<String> colums = new ArrayList<String>(values.size());
            List<String> columsArgs = new ArrayList<String>(values.size());
            List<String> columsValues = new ArrayList<String>(values.size());
            // Keys and bound values are added in the same loop, so they line up. Example:
            // {name:"A", age:3} gives INSERT INTO t(name , age) VALUES (? , ?) with args
            // ["A","3"].
            for(Map.Entry<String, Object> set : values.valueSet()){
                colums.add(set.getKey());
                columsArgs.add(set.getValue().toString());
                columsValues.add("?");
            }
            String columsStr = TextUtils.join(" , ", colums);
            String columsValuesStr = TextUtils.join(" , ", columsValues);
            String sql = "INSERT INTO " + tableName + "(" + columsStr + ") VALUES (" + columsValuesStr + ")";
            String[] tmp = new String[columsArgs.size()];
            Log.d("SQL", "SQL:" + sql + columsArgs.toString());
            localDb.execSQL(sql, columsArgs.toArray(tmp));
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result ? 1 : -1;
    }

    /**
     * Example: {author:"X", year:2001} gives SELECT * FROM t WHERE author=? AND year=? with args
     * ["X","2001"]. values must be non-empty, or WHERE is left with no condition.
     */
    protected Cursor find(String tableName, ContentValues values) {
        List<String> selections = new ArrayList<String>(values.size());
        List<String> selectionArgs = new ArrayList<String>(values.size());
        for(Map.Entry<String, Object> set : values.valueSet()){
            selections.add(set.getKey()+"=?");
            selectionArgs.add(set.getValue().toString());
        }
        String selection = TextUtils.join(" AND ", selections);
        String sql = "SELECT * FROM " + tableName + " WHERE " + selection;
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getReadableDatabase();

        // A closed handle falls back to the application's shared helper and leaves transaction
        // mode for this and later calls.
        if(!localDb.isOpen()){
            mHelper = DatabaseHelper.getInstance(CustomApplication.getAppContext());
            mInTransaction = false;
            localDb =  mHelper.getReadableDatabase();
            Log.d("ABC", "Database is close!");
        }

        Cursor c = localDb.rawQuery(sql, selectionArgs.toArray(new String[0]));
        // An empty result is closed and returned as null, so callers test for null instead of the
        // row count.
        if (!c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
    }

    /**
     * Same as the find above, with orderBy pasted raw after ORDER BY, so it must be a valid
     * ordering term such as "id DESC".
     */
    protected Cursor find(String tableName, ContentValues values, String orderBy) {
        List<String> selections = new ArrayList<String>(values.size());
        List<String> selectionArgs = new ArrayList<String>(values.size());
        for(Map.Entry<String, Object> set : values.valueSet()){
            selections.add(set.getKey()+"=?");
            selectionArgs.add(set.getValue().toString());
        }
        String selection = TextUtils.join(" AND ", selections);
        String sql = "SELECT * FROM " + tableName + " WHERE " + selection + " ORDER BY " + orderBy;
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getReadableDatabase();

        if(!localDb.isOpen()){
            mHelper = DatabaseHelper.getInstance(CustomApplication.getAppContext());
            mInTransaction = false;
            localDb =  mHelper.getReadableDatabase();
            Log.d("ABC", "Database is close!");
        }

        Cursor c = localDb.rawQuery(sql, selectionArgs.toArray(new String[0]));
        if (!c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
    }

    protected Cursor findAll(String tableName, String orderBy) {
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getReadableDatabase();
        // Null columns select every column and a null orderBy leaves the order to SQLite; unlike
        // find, there is no closed-database fallback.
        Cursor c = localDb.query(tableName, null, null, null, null, null, orderBy);
        if (!c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
    }

    protected long update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getWritableDatabase();
        // Returns the number of rows changed; whereClause uses ? placeholders filled from
        // whereArgs.
        return localDb.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Deletes the rows matching all given values; null values delete every row.
     *
     * @return affected row count
     */
    protected long delete(String tableName, ContentValues values) {
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getWritableDatabase();
        // "1" is always true, so a null map deletes every row and still returns the count. An
        // empty non-null map joins to an empty clause, which SQLiteDatabase.delete also treats as
        // every row.
        String whereClauseStr = "1";
        String[] whereArgs = null;
        if(values != null){
            List<String> whereClause = new ArrayList<String>(values.size());
            whereArgs = new String[values.size()];
            int index = 0;
            for(Map.Entry<String, Object> set : values.valueSet()){
                whereClause.add(set.getKey()+"=?");
                whereArgs[index ++] = set.getValue().toString();
            }
            whereClauseStr = TextUtils.join(" AND ", whereClause);
        }
        return localDb.delete(tableName, whereClauseStr, whereArgs);
    }

    /**
     * Deletes the rows whose key is one of the given values.
     *
     * @return affected row count
     */
    public long deleteWithValueOfKeyInSetValues(String tableName, String key, List<String> setValues) {
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getWritableDatabase();
        String finalWhereClauseStr = "0";
        String[] whereArgs = null;
        // A null or empty list leaves the clause 0, which deletes no row.
        if(setValues != null && setValues.size() != 0){
            List<String> whereClause = new ArrayList<String>(setValues.size());
            whereArgs = new String[setValues.size()];
            int index = 0;
            for(String value : setValues){
                whereClause.add("?");
                whereArgs[index ++] = value;
            }
            String whereClauseStr = TextUtils.join(" , ", whereClause);
            // Example: key "id" and ["3","7"] give id IN (? , ? ) with args ["3","7"].
            finalWhereClauseStr = key + " IN (" + whereClauseStr + " )";
        }
        return localDb.delete(tableName, finalWhereClauseStr, whereArgs);
    }

    /**
     * Counts rows whose key is in setValues and that also meet exceptedWhereClause, which is
     * pasted as literal SQL with nothing bound for it.
     */
    public int countWithValueOfKeyInSetValues(String tableName, String key, List<String> setValues, String exceptedWhereClause) {
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getWritableDatabase();
        String finalWhereClauseStr = null;
        String[] whereArgs = null;
        if(setValues != null && setValues.size() != 0){
            List<String> whereClause = new ArrayList<String>(setValues.size());
            whereArgs = new String[setValues.size()];
            int index = 0;
            for(String value : setValues){
                whereClause.add("?");
                whereArgs[index ++] = value;
            }
            String whereClauseStr = TextUtils.join(" , ", whereClause);
            finalWhereClauseStr = key + " IN (" + whereClauseStr + " )";
        }

        // With a null or empty list the first part is null, the clause becomes "null AND ...", and
        // since SQL NULL never passes WHERE the count is 0.
        finalWhereClauseStr = finalWhereClauseStr + " AND " + exceptedWhereClause;
        String countQuery = "SELECT COUNT (*) FROM " + tableName + " WHERE " + finalWhereClauseStr;
        SQLiteStatement stmt = localDb.compileStatement(countQuery);
        if (whereArgs != null) {
            stmt.bindAllArgsAsStrings(whereArgs);
        }
        // simpleQueryForLong reads the single COUNT value, narrowed to int.
        int count = (int) stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }

    protected int count(String table) {
        SQLiteDatabase localDb = mInTransaction ? mDb : mHelper.getWritableDatabase();
        // The table name is concatenated, not bound.
        SQLiteStatement stmt = localDb.compileStatement("SELECT COUNT (*) FROM " + table);
        int count = (int) stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }

    /**
     * Drops both references without closing anything, unlike closeAllDatabase.
     */
    public void releaseDatabase() {
        try {
            mDb = null;
            if (mHelper != null) {
                mHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void safeCloseDatabase(){
        if(!mInTransaction){
            // mDb must be non-null here, for example via setDb, because the helper-based methods
            // never assign it.
            mDb.close();
        }
    }

    /**
     * Closing the helper also closes the database it opened. When mHelper is the shared instance
     * from the Context constructor, that is the database other DAOs use too, and the helper
     * reopens it on their next call.
     */
    public void closeAllDatabase() {
        try {
            mDb = null;
            if (mHelper != null) {
                mHelper.close();
                mHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared helper for context without needing a DAO instance; failures are printed,
     * not thrown.
     */
    public static void releaseContextDatabase(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves mInTransaction unchanged, so the new handle drives the helpers only in transaction
     * mode, while safeCloseDatabase closes it otherwise.
     */
    public void setDb(SQLiteDatabase db) {
        this.mDb = db;
    }
}
