/*
 * Keeps the calendar list in memory. reset replaces it with the API's entries, and add appends one
 * calendar. Both methods are synchronized because the calendar tasks change the model off the UI
 * thread.
 */
package sylarix.co.jp.bookviewer.calendarutils;

import com.google.api.services.calendar.model.Calendar;
import com.google.api.services.calendar.model.CalendarListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's calendars (id and summary) as last read from or written to the Calendar API.
 */
public class CalendarModel {
	private final List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();

	public synchronized void reset(List<CalendarListEntry> entries) {
		calendars.clear();
		// A null entry list leaves the model empty rather than failing.
		if (entries != null) {
			for (CalendarListEntry entry : entries) {
				calendars.add(new CalendarInfo(entry.getId(), entry.getSummary()));
			}
		}
	}

	public synchronized void add(Calendar calendar) {
		calendars.add(new CalendarInfo(calendar.getId(), calendar.getSummary()));
	}
}
