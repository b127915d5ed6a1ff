/*
 * Holds one calendar's id and summary; toString returns the summary, so an adapter that uses
 * toString shows it as the row text.
 */
package sylarix.co.jp.bookviewer.calendarutils;

/**
 * One calendar of the user's list; a list row shows its summary.
 */
public class CalendarInfo {
	String id;
	String summary;

	CalendarInfo(String id, String summary) {
		this.id = id;
		this.summary = summary;
	}

	@Override
	public String toString() {
		return summary;
	}
}
