/*
 * Stores user schedule entries, each with a no, a date and a title, in the user_schedules table.
 * It works through the inherited put, delete, findAll and count helpers, plus one direct statement
 * that empties the table.
 */
package sylarix.co.jp.bookviewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sylarix.co.jp.bookviewer.entity.UserSchedule;

import java.util.ArrayList;

public class UserScheduleDao extends BaseDao<UserSchedule> {

    public UserScheduleDao(Context context) {
        super(context);
    }

    public UserScheduleDao(SQLiteDatabase dataBase) {
        super(dataBase);
    }

    public void delete(ContentValues contentValues) {
        super.delete("user_schedules", contentValues);
    }

    public long put(UserSchedule usersch) {
        ContentValues values = new ContentValues();
        values.put("no", usersch.getNo());
        values.put("date", usersch.getDate());
        values.put("title", usersch.getTitle());
        return super.put("user_schedules", values);
    }
    
    /**
     * Deletes rows that match all three of no, date and title, so an entry that differs in any one
     * field is left in place. Returns the inherited delete's result.
     */
    public long deleteUserSch(UserSchedule usersch){
    	
    	ContentValues values = new ContentValues();
    	values.put("no", usersch.getNo());
    	values.put("date", usersch.getDate());
    	values.put("title", usersch.getTitle());
    	return super.delete("user_schedules", values);
    }

    /**
     * Returns entries sorted by date. A null cursor or a read error yields an empty list, and the
     * finally block closes the cursor.
     */
    public ArrayList<UserSchedule> getUserScheduleList() {
        Cursor c = super.findAll("user_schedules", "date ASC");
        ArrayList<UserSchedule> list;
        if (c != null) {
            try {
                list = new ArrayList<UserSchedule>(c.getCount());
                do {
                    UserSchedule userSch = new UserSchedule(c);
                    list.add(userSch);
                } while (c.moveToNext());
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

        }
        list = new ArrayList<UserSchedule>(0);
        return list;
    }

    /**
     * Deletes all rows but keeps the table itself. Uses mDb inside a transaction and the helper's
     * writable database otherwise. Returns false when execSQL throws.
     */
    public boolean dropAllData() {
        boolean dropComplete = true;
        SQLiteDatabase db;
        if (!mInTransaction) {
            db = mHelper.getWritableDatabase();
        } else {
            db = mDb;
        }
        String dropCommand = "delete from user_schedules";
        try {
            db.execSQL(dropCommand);
        } catch (Exception e) {
            dropComplete = false;
        }
        return dropComplete;
    }
    
    public int countScheduleList(){
    	return super.count("user_schedules");
    }
}
