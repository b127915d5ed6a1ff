/*
 * Inserts several calendars with one batched HTTP request during the background step of the shared
 * calendar task. Each calendar becomes a queued insert that asks only for its id and summary back.
 * A successful reply adds the returned calendar to the shared model, and a failed one is logged
 * and shown through the activity.
 */
package sylarix.co.jp.bookviewer.calendarutils;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.calendar.model.Calendar;

import sylarix.co.jp.bookviewer.ScheduleActivity;

import java.io.IOException;
import java.util.List;

/**
 * Async task which inserts calendars in a batch request.
 */
class AsyncBatchInsertCalendars extends CalendarAsyncTask {
    /**
     * Calendars to create, kept by reference and read only when the task runs.
     */
    private final List<Calendar> calendars;

    AsyncBatchInsertCalendars(ScheduleActivity activity, List<Calendar> calendars) {
        super(activity);
        this.calendars = calendars;
    }

    @Override
    protected void doInBackground() throws IOException {
        BatchRequest batch = client.batch();

        for (Calendar calendar : this.calendars) {
            client.calendars()
                    .insert(calendar)
                    .setFields("id,summary")
                    .queue(batch, new JsonBatchCallback<Calendar>() {
                        @Override
                        public void onSuccess(Calendar calendar, HttpHeaders responseHeaders) {
                            AsyncBatchInsertCalendars.this.model.add(calendar);
                        }

                        @Override
                        public void onFailure(GoogleJsonError err, HttpHeaders responseHeaders)
                                throws IOException {
                            Utils.logAndShowError(activity, "ScheduleActivity", err.getMessage());
                        }
                    });
        }
        // The queued inserts are sent only here, and the callbacks above run during this call.
        batch.execute();
    }
}
