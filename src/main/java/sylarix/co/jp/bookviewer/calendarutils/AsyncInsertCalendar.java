/*
 * Creates one event in the authorized account's primary calendar from a title and a date string.
 * Callers must set the three public fields before the task runs. The date is parsed strictly with
 * the given pattern, and the end is the start plus DateUtils.HOUR_MILISECOND milliseconds. When
 * the task finishes, the activity is told which index completed before the base post-execute
 * handling runs.
 */
package sylarix.co.jp.bookviewer.calendarutils;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import sylarix.co.jp.bookviewer.ScheduleActivity;
import sylarix.co.jp.bookviewer.util.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AsyncInsertCalendar extends CalendarAsyncTask {
    public String eventTitle = null;
    public String eventDate = null;
    public String eventDateFormatPattern = null;

    public AsyncInsertCalendar(ScheduleActivity activity,
                               CalendarModel model,
                               Calendar client,
                               Calendar calendar) {
        super(activity, model, client);
    }

    @Override
    protected void doInBackground() throws IOException, ParseException {
        Event event = new Event();
        event.setSummary(this.eventTitle);

        // A null pattern makes this constructor throw, so eventDateFormatPattern must be set
        // first.
        SimpleDateFormat df = new SimpleDateFormat(this.eventDateFormatPattern);
        // Strict parsing rejects out-of-range fields such as a 13th month by throwing
        // ParseException instead of rolling over.
        df.setLenient(false);
        Date startDate = df.parse(this.eventDate);
        Date endDate = new Date(startDate.getTime()+DateUtils.HOUR_MILISECOND);
        // Date is an absolute instant; the UTC zone only sets the offset written in the sent
        // timestamp.
        DateTime start = new DateTime(startDate, TimeZone.getTimeZone("UTC"));
        event.setStart(new EventDateTime().setDateTime(start));
        DateTime end   = new DateTime(endDate, TimeZone.getTimeZone("UTC"));
        event.setEnd(new EventDateTime().setDateTime(end));

        client.events().insert("primary", event).execute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        activity.finishOneInsertTask(index);
        super.onPostExecute(result);
    }
}
