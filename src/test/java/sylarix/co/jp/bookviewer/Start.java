/*
 * Prints, without asserting anything, what the top screen shows when the app starts against local
 * content and calendar servers. The order of its steps matters: the content server, the
 * calendar_url preference and the Google account must all be in place before the top screen is
 * built, because setup already runs the screen's start.
 */
package sylarix.co.jp.bookviewer;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calendarserver.CalendarServer;
import sppserver.ContentServer;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

/**
 * The app's start in its host (README): starts the content server and calendar server stand-ins
 * and points the app at them, puts a Google account on the device, then Robolectric makes
 * CustomApplication from the manifest, starts the launcher activity and this prints what the
 * screen shows, the pull-message banner included. Run with mvn test -Dtest=Start; the test suite
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ContentServer server = AppHost.freshInstallWithServer();
		CalendarServer calendar = new CalendarServer();
		calendar.start();
		// Written before the top screen is built, so the app's calendar client gets this server's
		// address.
		PreferenceUtils.writeStringPreference("calendar_url", calendar.url());
		// With a com.google account on the device, GooglePlayServicesUtil reports Play services
		// present.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("learner@example.com", "com.google"));
		final TopScreenActivity activity = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		// Waits up to 10000 for the pull-message list to show; the wait can end without it, which
		// is why the banner is printed only when the list is visible.
		AppHost.await(10000, () -> activity.findViewById(R.id.lv_pull_message_view).getVisibility() == View.VISIBLE);
		System.out.println("Content server stand-in: " + server.url());
		System.out.println("Top screen shows:");
		for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		if (activity.findViewById(R.id.lv_pull_message_view).getVisibility() == View.VISIBLE) {
			System.out.println("  " + shadowOf((WebView) activity.findViewById(R.id.wvPullMessage)).getLastLoadData().data);
		}
		System.out.println("Calendar server stand-in: " + calendar.url() + ", device account learner@example.com");
		server.stop();
		calendar.stop();
	}
}
