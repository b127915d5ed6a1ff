package sylarix.co.jp.bookviewer;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sppserver.ContentServer;
import sylarix.co.jp.pressurevessels.R;

/**
 * The app's start in its host (README): starts the content server stand-in and points the app
 * at it, then Robolectric makes CustomApplication from the manifest, starts the launcher activity
 * and this prints what the screen shows, the pull-message banner included. Run with
 * mvn test -Dtest=Start; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer();
		server.start();
		AppHost.freshInstall(server.url());
		final TopScreenActivity activity = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		AppHost.await(10000, () -> activity.findViewById(R.id.lv_pull_message_view).getVisibility() == View.VISIBLE);
		System.out.println("Content server stand-in: " + server.url());
		System.out.println("Top screen shows:");
		for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		if (activity.findViewById(R.id.lv_pull_message_view).getVisibility() == View.VISIBLE) {
			System.out.println("  " + shadowOf((WebView) activity.findViewById(R.id.wvPullMessage)).getLastLoadData().data);
		}
		server.stop();
	}
}
