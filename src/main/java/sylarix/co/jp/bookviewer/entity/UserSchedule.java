/*
 * Holds one row of the user_schedules table with a number, a date kept as a string and a title.
 * Instances are built from values, from a cursor row, or from a MasterSchedule list. The default
 * sort orders rows by the date column ascending, so their order follows how the dates are stored.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSchedule implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "user_schedules";
	
	public static final String NO = "no";
	public static final String DATE = "date";
	public static final String TITLE = "title";
	
	public static final String DEFAULT_SORT_ORDER = DATE + " ASC";
	
	private int mNo;
	private String mDate;
	private String mTitle;
	
	public UserSchedule(int mNo, String date, String title )
	{
		this.mNo = mNo;
		this.mDate = date;
		this.mTitle = title;
		
	}
	/**
	 * Needs the no, date and title columns in the cursor and reads its current row.
	 */
	public UserSchedule(Cursor c)
	{
		this.mNo = c.getInt(c.getColumnIndex(NO));
		this.mDate = c.getString(c.getColumnIndex(DATE));
		this.mTitle = c.getString(c.getColumnIndex(TITLE));
		
	}
	
	public int getNo()
	{
		return mNo;
	}
	
	public void setNo(int mNo)
	{
		this.mNo = mNo;
	}
	
	public String getDate()
	{
		return mDate;
	}
	public void setDate(String mDate)
	{
		this.mDate = mDate;
	}
	public String getTitle()
	{
		return mTitle;
	}
	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}
	
	/**
	 * A null list gives null rather than an empty list. Otherwise each MasterSchedule's number,
	 * date and title are copied into a new UserSchedule in the same order, so an empty input gives
	 * an empty list.
	 */
	public static List<UserSchedule> convertFromMasterScheduleList(List<MasterSchedule> masterScheduleList) {
		List<UserSchedule> userScheduleList = new ArrayList<UserSchedule>();
		// Loop for all MasterSchedule from master schedule list and convert it to User schedule
		if (masterScheduleList == null) {
			userScheduleList = null;
		} else {
			for (int i = 0; i < masterScheduleList.size(); i++) {
				MasterSchedule masterSchedule = masterScheduleList.get(i);
				UserSchedule userSchedule = new UserSchedule(
						masterSchedule.getNo(),
						masterSchedule.getDate(), 
						masterSchedule.getTitle());
				userScheduleList.add(userSchedule);
			}
		}
		return userScheduleList;
	}


}
