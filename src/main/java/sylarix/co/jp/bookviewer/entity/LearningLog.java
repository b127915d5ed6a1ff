/*
 * Represents one row of the SQLite table learning_logs, recording a session's start time, end
 * time, date, duration and a submitted flag. The constants name the table and columns, and the
 * Cursor constructor reads a row back by column name.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

public class LearningLog extends BaseEntity {
    public static final String TABLE_NAME = "learning_logs";
    public static final String ID = "id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String DATE = "date";
    public static final String DURATION = "duration";
    public static final String SUBMITTED = "submitted";
    public static final String DEFAULT_SORT_ORDER = ID + " ASC";
    /**
     * Projection with all six columns, each of which the Cursor constructor needs present, in any
     * order.
     */
    public static final String[] COLUMNS = new String[]{
        ID,
        START_TIME,
        END_TIME,
        DATE,
        DURATION,
        SUBMITTED,
    };
    /**
     * Times and date are kept as the strings stored in the table, with no parsing here; duration
     * is a long and submitted an int, read with the matching Cursor getters.
     */
    private int mId;
    private String mStartTime;
    private String mEndTime;
    private String mDate;
    private long mDuration;
    private int mSubmitted;
    
    public LearningLog() {
    }

    /**
     * Leaves mId at 0; the id-taking constructor or setId supplies it.
     */
    public LearningLog(String startTime, String endTime, String date, long duration, int submitted) {
        mStartTime = startTime;
        mEndTime = endTime;
        mDate = date;
        mDuration = duration;
        mSubmitted = submitted;
    }

    public LearningLog(int id, String startTime, String endTime, String date, long duration, int submitted) {
        mId = id;
        mStartTime = startTime;
        mEndTime = endTime;
        mDate = date;
        mDuration = duration;
        mSubmitted = submitted;
    }

    /**
     * Reads the row the cursor currently points at.
     */
    public LearningLog(Cursor c) {

        mId = c.getInt(c.getColumnIndex(ID));
        mStartTime = c.getString(c.getColumnIndex(START_TIME));
        mEndTime = c.getString(c.getColumnIndex(END_TIME));
        mDate = c.getString(c.getColumnIndex(DATE));
        mDuration = c.getLong(c.getColumnIndex(DURATION));
        mSubmitted = c.getInt(c.getColumnIndex(SUBMITTED));
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public int getSubmitted() {
        return mSubmitted;
    }

    public void setSubmitted(int submitted) {
        mSubmitted = submitted;
    }

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}
    
    
}
