/*
 * Stores study sessions in the learning_logs table and reads them back as entities, as lists
 * filtered by their submitted flag, and as per-day, per-week and per-month duration totals. Every
 * query method picks its database the same way: mDb when mInTransaction is set, otherwise a
 * database from mHelper, so calls made inside an open transaction see its uncommitted rows. Unsent
 * rows (submitted "0") flow through findLearningLogResponses into createJsonStringForStudyData,
 * which wraps them in a license-aware payload, serializes it and Base64-encodes it.
 * updateSubmitted then flips every such row to 1, so calling it before the payload is built would
 * leave nothing to send.
 */
package sylarix.co.jp.bookviewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.entity.LearningLog;
import sylarix.co.jp.bookviewer.entity.LearningLogResponse;
import sylarix.co.jp.bookviewer.entity.License;
import sylarix.co.jp.bookviewer.entity.Licenses;
import sylarix.co.jp.bookviewer.entity.StudyInfo;
import sylarix.co.jp.bookviewer.entity.StudyInfoLicensed;
import sylarix.co.jp.bookviewer.util.Base64;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningLogDao extends BaseDao<LearningLog> {
	
	public LearningLogDao(Context context) {
		super(context);
	}
	
	
	public LearningLogDao(SQLiteDatabase db) {
		super(db);
	}

	
	public LearningLogDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	
	/**
	 * Writes the five data columns only; id is left out of the values handed to the base insert.
	 */
	public void put(LearningLog learningLog) {
		
		ContentValues values = new ContentValues();
		values.put("start_time", learningLog.getStartTime());
		values.put("end_time", learningLog.getEndTime());
		values.put("date", learningLog.getDate());
		values.put("duration", learningLog.getDuration());
		values.put("submitted", learningLog.getSubmitted());

		super.put("learning_logs", values);
	}
	
    /**
     * Inserts each item through the single-row put, one insert per element; an empty list writes
     * nothing.
     */
    public void put(List<LearningLog> learningLogArray )
    {
        for (LearningLog item : learningLogArray)
        {
            put(item);
        }
    }
	
	/**
	 * Rewrites all five data columns of the row whose id matches learningLog.getId(); if no row
	 * has that id, the update changes nothing.
	 */
	public void updateRecord(LearningLog learningLog) {
		
		SQLiteDatabase database = null;
		if (!mInTransaction) {
			database = mHelper.getWritableDatabase();
		} else {
			database = mDb;
		}
		
		// Joining a one-element array yields just "id =?", with the id bound below as a string
		// argument.
		String whereClause = TextUtils.join(" AND ", new String[] { "id =?"});
		
		ContentValues values = new ContentValues();
		values.put("start_time", learningLog.getStartTime());
		values.put("end_time", learningLog.getEndTime());
		values.put("date", learningLog.getDate());
		values.put("duration", learningLog.getDuration());
		values.put("submitted", learningLog.getSubmitted());

		database.update("learning_logs", values, whereClause, new String[]{String.valueOf(learningLog.getId())});
	}
	
	
	/**
	 * Returns null when the base lookup yields no cursor; otherwise the entity is built from the
	 * cursor's current row and the cursor is closed before returning.
	 */
	public LearningLog find(int id) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		
		Cursor c = super.find("learning_logs", values);
		if (c != null) {
			LearningLog learningLog = new LearningLog(c);
			c.close();
			return learningLog;
		}
		return null;
	}
	

	/**
	 * Returns rows ordered by id, or an empty list when there is no cursor or building an entity
	 * throws. The do-while reads before moving, so it takes the cursor from super.findAll as
	 * already on its first row.
	 */
	public List<LearningLog> findAll()
	{
		Cursor c = super.findAll("learning_logs", "id ASC");
		if (c != null)
		{
			try
			{
				List<LearningLog> learningLogs = new ArrayList<LearningLog>(c.getCount());
				do
				{
					LearningLog learningLog = new LearningLog(c);
					learningLogs.add(learningLog);
				} while (c.moveToNext());
				return learningLogs;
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
		return new ArrayList<LearningLog>(0);
	}
	
	/**
	 * Compares submitted against the given string, for example "0" for rows not yet sent; results
	 * are ordered by id, and no match gives an empty list because moveToFirst returns false.
	 */
	public List<LearningLog> findAllWithSubmitted(String submitted) {
		
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getReadableDatabase();
		} else {
			db = mDb;
		}
		
		String whereClause = TextUtils.join(" AND ", new String[] { "submitted =?"});
		String whereArgs[] = {submitted};
		Cursor c = db.query("learning_logs", LearningLog.COLUMNS, whereClause,
				whereArgs, null, null, "id");
		
		List<LearningLog> learningLogs = new ArrayList<LearningLog>(c.getCount());
		
		try {
			if (c.moveToFirst()) {
				do {
					LearningLog learningLog = new LearningLog(c);
					learningLogs.add(learningLog);
				} while (c.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		
		return learningLogs;
	}
	
	/**
	 * Same filter and order as findAllWithSubmitted, but each row is cut down to its start, end,
	 * date and duration strings for the upload payload.
	 */
	public ArrayList<LearningLogResponse> findLearningLogResponses(String submitted) {
		
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getReadableDatabase();
		} else {
			db = mDb;
		}
		
		String whereClause = TextUtils.join(" AND ", new String[] { "submitted =?"});
		String whereArgs[] = {submitted};
		Cursor c = db.query("learning_logs", LearningLog.COLUMNS, whereClause,
				whereArgs, null, null, "id");
		
		ArrayList<LearningLogResponse> learningLogResponses = new ArrayList<LearningLogResponse>();
		
		try {
			if (c.moveToFirst()) {
				do {
					String timeStart = c.getString(c.getColumnIndex("start_time"));
					String timeEnd = c.getString(c.getColumnIndex("end_time"));
					String date = c.getString(c.getColumnIndex("date"));
					String duration = c.getString(c.getColumnIndex("duration"));
					LearningLogResponse learningLogResponse = new LearningLogResponse(
							timeStart, timeEnd, date, duration);
					learningLogResponses.add(learningLogResponse);
				} while (c.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		
		return learningLogResponses;
	}
	
	/**
	 * Sums duration per calendar day, keyed by the yyyy-MM-dd text that strftime makes from the
	 * date column.
	 */
	public Map<String, Long> getLearningLogDaily() {
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		
		String sql = "";
		sql += "select ";
		sql += " strftime('%Y-%m-%d', date) as date,  ";
		sql += " sum(duration) as duration ";
		sql += " from learning_logs ";
		sql += " group by date ";
		Cursor c = db.rawQuery(sql, null);
		
		Map<String, Long> learningLogs = new HashMap<String, Long>();
		
		try {
			if (c.moveToFirst()) {
				do {
					String date = c.getString(c.getColumnIndex("date"));
					Long duration = c.getLong(c.getColumnIndex("duration"));
					learningLogs.put(date, duration);
				} while (c.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		
		return learningLogs;
	}
	
	/**
	 * Sums duration per week counted from firstSunday; rows dated before that Sunday are left out
	 * by the where clause, so no week index is negative.
	 */
	public Map<Integer, Long> getLearningLogWeekly(Context context) {
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}

		Date dAppStartDate = DateUtils.getDate(
				PreferenceUtils.readStringPreference("app_start_date", ""),
				"yyyy/MM/dd HH:mm:ss");
		// A start date that does not read counts as now, as the chart takes it.
		if (dAppStartDate == null) {
			dAppStartDate = new Date();
		}
		String firstSunday = DateUtils.formatDate(
				DateUtils.findSundayFollowDate(dAppStartDate),
				"yyyy-MM-dd");

		String sql = "";
		
		// Week index counted from the Sunday following the app start date
		sql += "select ";
		// Integer division by 604800 seconds buckets the gap: a row 10 days after firstSunday
		// gives 864000 / 604800 = 1, so week 1, while days 0 to 6 all land in week 0.
		sql += " (strftime('%s', date) - strftime('%s','" + firstSunday + "')) / (60*60*24*7) as week, ";
		sql += " sum(duration) as sum_duration ";
		sql += " from learning_logs ";
		sql += " where date >= '" + firstSunday + "'";
		sql += " group by week ";
		Cursor c = db.rawQuery(sql, null);

		Map<Integer, Long> learningLogs = new HashMap<Integer, Long>();

		try {
			if (c.moveToFirst()) {
				do {
					Integer week = c.getInt(c.getColumnIndex("week"));
					Long duration = c.getLong(c.getColumnIndex("sum_duration"));
					learningLogs.put(week, duration);
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}

		return learningLogs;
	}
	
	/**
	 * Sums duration per month, keyed by yyyy-MM; the group by repeats the strftime expression so
	 * all rows of one month fall together.
	 */
	public Map<String, Long> getLearningLogMonthly() {
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		
		String sql = "";
		sql += "select ";
		sql += " strftime('%Y-%m', date) as date, ";
		sql += " sum(duration) as duration ";
		sql += " from learning_logs ";
		sql += " group by strftime('%Y-%m', date) ";
		Cursor c = db.rawQuery(sql, null);
		
		Map<String, Long> learningLogs = new HashMap<String, Long>();
		
		try {
			if (c.moveToFirst()) {
				do {
					String date = c.getString(c.getColumnIndex("date"));
					Long duration = c.getLong(c.getColumnIndex("duration"));
					learningLogs.put(date, duration);
				} while (c.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		
		return learningLogs;
	}
	
	/**
	 * Total of every duration in the table as a double; if the query throws, the error is printed
	 * and 0.0 is returned.
	 */
	public Double getStudyTimeTotal() {
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		
		String sql = "";
		sql += "select sum(duration) as duration from learning_logs";
		Double duration = 0.0;
		Cursor c = db.rawQuery(sql, null);
		
		try {
			if (c.moveToFirst()) {
				duration = c.getDouble(c.getColumnIndex("duration"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		
		return duration;
	}
	
	/**
	 * Sums durations whose date text lies in the half-open range from startDate up to but not
	 * including endDate. The comparison is on strings, so both bounds need the same format as the
	 * stored date. coalesce makes an empty range return 0, and longValue drops any fraction.
	 */
	public long getLearningDuration(String startDate, String endDate) {
		
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		
		String sql = "";
		sql += "select coalesce(sum(duration), 0) as duration from learning_logs";
		sql += " Where date >= ?";
		sql += " AND date < ?";
		Double duration = 0.0;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(startDate), String.valueOf(endDate) });
		
		try {
			if (c.moveToFirst()) {
				duration = c.getDouble(c.getColumnIndex("duration"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return duration.longValue();
	}
	
	/**
	 * Marks every unsent row as sent in one statement; a failure is printed and swallowed, so the
	 * caller gets no signal.
	 */
	public void updateSubmitted() {
		SQLiteDatabase db = null;
		if (!mInTransaction) {
			db = mHelper.getWritableDatabase();
		} else {
			db = mDb;
		}
		
		String sql = "";
		sql += "UPDATE learning_logs SET submitted=1 WHERE submitted=0";
		
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the upload string from rows with submitted "0", using a new DAO on the application
	 * context. Returns null when there are none, and calls releaseContextDatabase only in the
	 * non-empty case.
	 */
	public static String createJsonStringForStudyData() {
		Context context = CustomApplication.getAppContext();
		LearningLogDao dao = new LearningLogDao(context);
		ArrayList<LearningLogResponse> learningLogs = dao.findLearningLogResponses("0");
		String jsonString = null;
		if (learningLogs.size() > 0) {
			// serializeNulls keeps null fields in the JSON as explicit nulls instead of dropping
			// them.
			Gson gson = new GsonBuilder().serializeNulls().create();
			Licenses licenses = PreferenceUtils.readLicenses();
			// With at least one stored license, the payload carries the first license's code and
			// client code; otherwise the plain StudyInfo form is sent.
			if (licenses.countLicenses() > 0) {
				StudyInfoLicensed studyInfoLicensed = new StudyInfoLicensed(context);
				
				studyInfoLicensed.setLearningTimes(learningLogs);
				License license = licenses.getLicense(0);
				studyInfoLicensed.setLicenseCode(license.licenseCode);
				studyInfoLicensed.setClientIdentifierNo(license.clientCode);
				jsonString = gson.toJson(studyInfoLicensed, StudyInfoLicensed.class);
			} else {
				StudyInfo studyInfo = new StudyInfo(context);
				
				studyInfo.setLearningTimes(learningLogs);
				jsonString = gson.toJson(studyInfo);
			}
			// getBytes uses the platform default charset to turn the JSON into the bytes that are
			// Base64-encoded.
			jsonString = Base64.encode(jsonString.getBytes());
			BaseDao.releaseContextDatabase(context);
		}
		
		return jsonString;
	}
}
