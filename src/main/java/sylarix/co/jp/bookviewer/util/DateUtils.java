/*
 * Formats, parses and compares dates with SimpleDateFormat and the year, month and day getters of
 * java.util.Date, in the device's default time zone, and splits a study period into one
 * LearningLog per calendar day. Each formatter is created per call, so no parser state is shared.
 * The parsing helpers log a failure and return null, and compareDate ranks a null date before any
 * real one. The week helpers rebuild a GregorianCalendar from the Date fields and rely on addDate
 * for day arithmetic.
 */
package sylarix.co.jp.bookviewer.util;

import android.util.Log;

import sylarix.co.jp.bookviewer.CustomApplication;
import sylarix.co.jp.bookviewer.entity.LearningLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateUtils {
    public static final long DAY_MINUTE = 24*60;
    /**
     * The dash-separated pattern used by formatDate(Date) and getDate(String), unlike the slash
     * patterns in getNowDate and getAppStartDate.
     */
    private static final String FULL_DATE_FORMAT_FROM_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final Long MINUTE_SECOND = 60l;
    public static final long HOUR_SECOND = 60*60l;
    /**
     * 86,400,000 ms; the l suffixes keep these products in long arithmetic.
     */
    public static final long DAY_MILISECOND = 24l*HOUR_SECOND*1000l;
    public static final long HOUR_MILISECOND = HOUR_SECOND*1000l;

    public static final String LAST_UPDATE_FORMAT = "yyyy/MM/dd";
	
	public static final String YEAR = "YEAR";
	public static final String MONTH = "MONTH";
	public static final String DAY = "DAY";
	
	private static final String TOOL_TIP_FORMAT = "yyyy/MM";

	/**
	 * Splits startTime..endTime into pieces that each end at the next local midnight or at
	 * endTime. Example: 22:00 on day 1 to 01:00 on day 3 gives 7200 s, 86400 s and 3600 s, dated
	 * day 1, day 2 and day 3.
	 */
	public static List<LearningLog> makeLearningLog(Date startTime, Date endTime){
        List<LearningLog> learningLogArray = new ArrayList<>();
        long startTimeMillisecond = startTime.getTime();
        long endTimeMillisecond = endTime.getTime();
        // A start at or after the end yields an empty list.
        if(startTime.compareTo(endTime) < 0){
            // Detect different days
            if(daysBetween(startTime, endTime) > 1){
                // end time
                Date endCursor = new Date(0);
                // cursor
                endCursor = new Date(startTimeMillisecond);
                while(endCursor.compareTo(endTime)<0){
                    // start time
                    Date startCursor = new Date(endCursor.getTime());
                    // Adding a day and then truncating with the three-field Date constructor lands
                    // on the next local midnight: 22:00 on day 1 becomes 22:00 on day 2, then
                    // 00:00 on day 2.
                    endCursor = new Date(startCursor.getTime() + DateUtils.DAY_MILISECOND);
                    endCursor = new Date(endCursor.getYear(), endCursor.getMonth(), endCursor.getDate());
                    // The last piece is clipped to endTime. An endTime exactly at midnight ends
                    // the loop with no zero-length piece, because compareTo then returns 0.
                    if(endCursor.compareTo(endTime) > 0){
                        endCursor = new Date(endTimeMillisecond);
                    }
                    // Each piece is dated by the day it starts on, which it lies within
                    Date dayInTime = new Date(startCursor.getYear(), startCursor.getMonth(), startCursor.getDate());
                    // Learning time
                    long learningTimeInSecond = (endCursor.getTime() - startCursor.getTime())/1000;
                    // Times are stored as yyyy-MM-dd HH:mm:ss text. Dividing by 1000 truncates, so
                    // 1,999 ms counts as 1 s.
                    LearningLog learningLog = new LearningLog(formatDate(startCursor), formatDate(endCursor), formatDate(dayInTime),learningTimeInSecond, Consts.CLOSE_LEARNING_MODE);
                    learningLogArray.add(learningLog);

                }
            }
            // In the same day
            else{
	            // Both times fall on one day, so dating the piece by the end day matches dating it
	            // by the start day.
	            Date startCursor = new Date(startTimeMillisecond);
	            Date endCursor = new Date(endTimeMillisecond);
	            // Day in time
	            Date dayInTime = new Date(endCursor.getYear(), endCursor.getMonth(), endCursor.getDate());
	            // Learning time
	            long learningTimeInSecond = (endCursor.getTime() - startCursor.getTime())/1000;
	            LearningLog learningLog = new LearningLog(formatDate(startCursor), formatDate(endCursor), formatDate(dayInTime),learningTimeInSecond, Consts.CLOSE_LEARNING_MODE);
	            learningLogArray.add(learningLog);
            }
        }
		return learningLogArray;
    }

	public static String formatDate(Date date) {
        return formatDate(date, FULL_DATE_FORMAT_FROM_SERVER);
	}
	
	// Format date with pattern
	public static String formatDate(Date date, String pattern) {
        java.text.Format dateFormat = new SimpleDateFormat(pattern);

        return dateFormat.format(date);
	}
	
	public static Date getDate(String strDate, String pattern) {
        java.text.Format dateFormat = new SimpleDateFormat(pattern);
        Date result = null;
        try {
            // SimpleDateFormat is lenient by default and ignores text after a match, so day 30 of
            // February rolls into March instead of failing; a ParseException leaves result null.
            result = (Date) dateFormat.parseObject(strDate);
        } catch (ParseException e) {
            Log.d("Parse date: ",e.getMessage());
            e.printStackTrace();
        }
        return result;
	}
	
	public static Date getDate(String strDate) {
        java.text.Format dateFormat = new SimpleDateFormat(FULL_DATE_FORMAT_FROM_SERVER);
        Date result = null;
        try {
            result = (Date) dateFormat.parseObject(strDate);
        } catch (ParseException e) {
            Log.d("Parse date: ",e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
	
	/**
	 * Slash-separated date and time, the same pattern that getAppStartDate parses.
	 */
	public static String getNowDate() {
		String pattern = "yyyy/MM/dd HH:mm:ss";
        Date date = new Date();
        return formatDate(date, pattern);

    }

	/**
	 * Delegates to ApplicationUtils, whereas getAppStartDate reads the same key through
	 * PreferenceUtils.
	 */
	public static String getStrAppStartDate() {
		return ApplicationUtils.readAppPreference(CustomApplication.getAppContext(), "app_start_date", "app_start_date");
	}

	/**
	 * String.replace removes every slash, so yyyy/MM becomes yyyyMM.
	 */
	public static String getMonthYearString(String monthYearInJapaness) {
		return monthYearInJapaness.replace("/", "").replace("/", "");
	}

	/**
	 * An unparsable stored value gives null.
	 */
	public static Date getAppStartDate() {
		String strAppStart = PreferenceUtils.readStringPreference("app_start_date", null);
		return DateUtils.getDate(strAppStart, "yyyy/MM/dd HH:mm:ss");
	}

	public static String getCurrentDate() {
		String pattern = "yyyy/MM/dd";
        Date date = new Date();
        return formatDate(date, pattern) + " 00:00:00";
	}

	public static Date addDate(Date date, String pattern, int quantity) {
		// The input comes back unchanged when it is null, the pattern is blank or quantity is
		// zero. A unit other than YEAR, MONTH or DAY, compared case-insensitively, returns an
		// equal Date.
		if(date!=null && !StringUtils.nullOrBlank(pattern) && quantity!=0){
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			if(YEAR.equals(pattern.toUpperCase())){
				calendar.add(Calendar.YEAR, quantity);
			}else if(MONTH.equals(pattern.toUpperCase())){
				// Calendar clamps to the month end, so adding one month to January 31 gives the
				// last day of February.
				calendar.add(Calendar.MONTH, quantity);
			}else if(DAY.equals(pattern.toUpperCase())){
				calendar.add(Calendar.DATE, quantity);
			}
			
			date = calendar.getTime();
		}
		
		return date;
	}

	public static Date getNextWeek(Date date) {
		return addDate(date, DAY, 7);
	}

	public static int compareDate(String checkedDate, String currentDate) {
        // Unparsable input becomes null, and null sorts first: (null, valid) gives -1, (valid,
        // null) gives 1, and both null gives 0.
        Date dDate1 = getDate(checkedDate, "yyyyMMdd");
        Date dDate2 = getDate(currentDate, "yyyyMMdd");
        if(dDate1 == null && dDate2 == null)
            return 0;
        if(dDate1 == null)
            return -1;
        if(dDate2 == null)
            return 1;
        return dDate1.compareTo(dDate2);
	}

	public static int compareDate(Date checkedDate, Date currentDate) {
		// Formatting to yyyyMMdd drops the time, so 08:00 and 23:00 on one day compare as 0.
		String strCheckedDate = formatDate(checkedDate, "yyyyMMdd");
		String strCurrentDate = formatDate(currentDate, "yyyyMMdd");
		return compareDate(strCheckedDate, strCurrentDate);
	}

	public static String getDayOfWeek(String date) {
        Date dDate = getDate(date, "yyyyMMdd");
        return getDayOfWeek(dDate);
	}

	public static String getDayOfWeek(Date date){
		String sDayOfWeek;
		GregorianCalendar calendar = new GregorianCalendar();
		// getYear() counts from 1900 and getMonth() from 0, which matches Calendar's month
		// numbering; set leaves the time of day as it is, which does not change the weekday.
		calendar.set((date.getYear() + 1900), date.getMonth(), date.getDate());
		// Maps the weekday to a one-character Japanese name, Sunday through Saturday.
		switch (calendar.get(GregorianCalendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				sDayOfWeek = "日";
				break;
			case Calendar.MONDAY:
				sDayOfWeek = "月";
				break;
			case Calendar.TUESDAY:
				sDayOfWeek = "火";
				break;
			case Calendar.WEDNESDAY:
				sDayOfWeek = "水";
				break;
			case Calendar.THURSDAY:
				sDayOfWeek = "木";
				break;
			case Calendar.FRIDAY:
				sDayOfWeek = "金";
				break;
			case Calendar.SATURDAY:
				sDayOfWeek = "土";
				break;
			default:
				sDayOfWeek = "日";

		}
		return sDayOfWeek;
	}
	
	/**
	 * Moves forward to the Saturday that ends the Sunday-to-Saturday week and keeps the time of
	 * day: Wednesday gets 3 days added, and Saturday is returned as is.
	 */
	public static Date findSaturdayFollowDate(Date date){
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set((date.getYear() + 1900), date.getMonth(), date.getDate());
		switch (calendar.get(GregorianCalendar.DAY_OF_WEEK)) {
		
		case Calendar.SUNDAY:
			date = addDate(date, DAY, 6);
			break;
		case Calendar.MONDAY:
			date = addDate(date, DAY, 5);
			break;
		case Calendar.TUESDAY:
			date = addDate(date, DAY, 4);
			break;
		case Calendar.WEDNESDAY:
			date = addDate(date, DAY, 3);
			break;
		case Calendar.THURSDAY:
			date = addDate(date, DAY, 2);
			break;
		case Calendar.FRIDAY:
			date = addDate(date, DAY, 1);
			break;
		case Calendar.SATURDAY:
		}
		return date;
	}
	
	/**
	 * Moves back to the Sunday on or before date: Monday loses 1 day, Saturday loses 6, and Sunday
	 * is unchanged. Paired with findSaturdayFollowDate, it bounds one week.
	 */
	public static Date findSundayFollowDate(Date date){
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set((date.getYear() + 1900), date.getMonth(), date.getDate());
		switch (calendar.get(GregorianCalendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			break;
		case Calendar.MONDAY:
			date = addDate(date, DAY, -1);
			break;
		case Calendar.TUESDAY:
			date = addDate(date, DAY, -2);
			break;
		case Calendar.WEDNESDAY:
			date = addDate(date, DAY, -3);
			break;
		case Calendar.THURSDAY:
			date = addDate(date, DAY, -4);
			break;
		case Calendar.FRIDAY:
			date = addDate(date, DAY, -5);
			break;
		case Calendar.SATURDAY:
			date = addDate(date, DAY, -6);
		}
		return date;
	}
	
	public static int getMaxDayOfMonth(String date){
		String input = date.trim();
		int day = 0;
		// Only a trimmed yyyyMM string is read; any other length returns 0, and non-digits make
		// parseInt throw NumberFormatException.
		if (input.length() == 6) {
			GregorianCalendar calendar = new GregorianCalendar();
			// Day 1 is set first so that a current day of 31 cannot roll a shorter target month
			// into the next one before the maximum is read.
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.YEAR, Integer.parseInt(input.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(input.substring(4, 6)) - 1);
			day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		return day;
	}
	
	public static int getMaxDayOfMonth(Date date){
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.YEAR, Integer.valueOf(date.getYear() + 1900));
		calendar.set(Calendar.MONTH, Integer.valueOf(date.getMonth()));
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	public static long daysBetween(Date startDate, Date endDate) {
		// Truncating both ends to midnight makes the count depend on calendar days only. The
		// result is inclusive: 22:00 on day 1 to 01:00 on day 3 gives 2 days apart plus 1, which
		// is 3, and an end day before the start day gives 0.
		Date startDateTmp = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate());
        Date endDateTmp = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate());
        long duration = endDateTmp.getTime() - startDateTmp.getTime();
        if(endDateTmp.compareTo(startDateTmp)<0) return 0;
        return (duration / DAY_MILISECOND) + 1;
	}
	
	public static String getCurrentDateString() {
		Date now = new Date();
		Date date = new Date(now.getYear(), now.getMonth(), now.getDate());
		return formatDate(date, "yyyy-MM-dd");
	}
	
	public static String getCurrentDateString(String pattern) {
		Date now = new Date();
		Date date = new Date(now.getYear(), now.getMonth(), now.getDate());
		return formatDate(date, pattern);
	}
	
	/**
	 * Returns false when either date is null; the day of the month is ignored.
	 */
	public static boolean equalsMonthYear(Date date01, Date date02){
		return date01!=null && date02!=null && date01.getMonth() == date02.getMonth() && date01.getYear() == date02.getYear();
	}
	
	public static Date monthYearToolTipToDate(String source) {
		// Parses yyyy/MM into the first day of that month at midnight, or returns null on failure.
		return getDate(source, TOOL_TIP_FORMAT);
	}
	
	public static Date[] weeklyToolTipToDate(String text) {
		return null;
	}


}
