/*
 * Keeps the master_schedules table of numbered, dated titles. Rows go in one at a time or as a
 * list whose successful inserts are counted, and come back newest date first. dropAllData empties
 * the table using the same transaction-aware choice of database as elsewhere, and reports failure
 * as false rather than throwing.
 */
package sylarix.co.jp.bookviewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sylarix.co.jp.bookviewer.entity.MasterSchedule;

import java.util.ArrayList;
import java.util.List;

public class MasterScheduleDao extends BaseDao<MasterSchedule> {
	
	public MasterScheduleDao(Context context) {
		super(context);
	}
	
	public MasterScheduleDao(SQLiteDatabase dataBase){
		super(dataBase);
	}
	
	public void delete(ContentValues contentValues){
		super.delete("master_schedules", contentValues);
	}	
	
	public long put(MasterSchedule masterSchedule) {
		ContentValues values = new ContentValues();
		values.put("no", masterSchedule.getNo());
		values.put("date", masterSchedule.getDate());
		values.put("title", masterSchedule.getTitle());
		
		return super.put("master_schedules", values);
	}
	
	/**
	 * The do-while reads before moving, so it takes the cursor as already on its first row; an
	 * exception or a missing cursor yields an empty list.
	 */
	public ArrayList<MasterSchedule> getMasterScheduleList(){
		Cursor c = super.findAll("master_schedules", "date DESC");
		if (c != null)
		{
			try
			{
				ArrayList<MasterSchedule> schedules = new ArrayList<MasterSchedule>(c.getCount());
				do
				{
					MasterSchedule schedule = new MasterSchedule(c);
					schedules.add(schedule);
				} while (c.moveToNext());
				return schedules;
			}  
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				c.close();
			}
		}
		return new ArrayList<MasterSchedule>(0);
	}
	
	public boolean dropAllData(){
		boolean dropComplete = true;
		SQLiteDatabase db = null;
		if(!mInTransaction){
			db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
		
		String dropCommand = "delete from master_schedules";
		try {
			db.execSQL(dropCommand);
		} catch (Exception e) {
			dropComplete = false;
		}
		
		return dropComplete;
	}
	
	/**
	 * Counts only items whose put returned a value above zero, so a list of three with one put
	 * returning zero or less gives 2.
	 */
	public int putScheduleList(List<MasterSchedule> masterScheduleList){
		int completeInsertCount = 0;
		for(int i = 0; i<masterScheduleList.size(); i++){
			if(put(masterScheduleList.get(i)) > 0){
				completeInsertCount++;
			}
		}
		return completeInsertCount;
	}
	
	public int countScheduleList(){
		return super.count("master_schedules");
	}
}
