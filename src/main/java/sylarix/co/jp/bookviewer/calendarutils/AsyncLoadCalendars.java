/*
 * Fetches the authorized account's calendar list on the background step, requesting only each
 * item's id and summary, and replaces the shared model's contents with it. With no client the
 * model stays as it was. run creates and starts one such task.
 */
package sylarix.co.jp.bookviewer.calendarutils;

import com.google.api.services.calendar.model.CalendarList;

import sylarix.co.jp.bookviewer.ScheduleActivity;

import java.io.IOException;

/** Loads the calendar list on a background thread */
public class AsyncLoadCalendars extends CalendarAsyncTask {

    AsyncLoadCalendars(ScheduleActivity activity) {
        super(activity);
    }

    @Override
    protected void doInBackground() throws IOException {
        if (client != null) {
            CalendarList feed =
                    client.calendarList().list().setFields("items(id,summary)").execute();

            model.reset(feed.getItems());
        }
    }

    public static void run(ScheduleActivity activity){
        new AsyncLoadCalendars(activity).execute();
    }
}
