/*
 * Holds one row of the master_schedules table: a number, a date string and a title, built either
 * from values or from a database cursor whose columns are named by the constants below.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

import java.io.Serializable;

public class MasterSchedule implements Serializable {
    private static final long serialVersionUID = 1L;
    public final static String TABLE_NAME = "master_schedules";
    public final static String NO = "no";
    public final static String DATE = "date";
    public final static String TITLE = "title";
    /**
     * Sorts by the date column in descending order.
     */
    public final static String DEFAULT_SORT_ORDER = "date DESC";

    private int mNo;
    private String mDate;
    private String mTitle;

    public MasterSchedule(int mNo, String mDate, String mTitle) {
        this.mNo = mNo;
        this.mDate = mDate;
        this.mTitle = mTitle;
    }

    /**
     * Reads the current row by column name, so column order in the query does not matter, but all
     * three columns must be present and the cursor must be positioned on a row.
     */
    public MasterSchedule(Cursor c) {
        this.mNo = c.getInt(c.getColumnIndex(MasterSchedule.NO));
        this.mDate = c.getString(c.getColumnIndex(MasterSchedule.DATE));
        this.mTitle = c.getString(c.getColumnIndex(MasterSchedule.TITLE));
    }

    public int getNo() {
        return mNo;
    }

    public void setNo(int mNo) {
        this.mNo = mNo;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

}
