package sylarix.co.jp.bookviewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): Robolectric makes CustomApplication from the manifest,
 * starts the launcher activity and this prints what the screen shows. Run with
 * mvn test -Dtest=Start; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		AppHost.freshInstall("http://127.0.0.1:1/");
		TopScreenActivity activity = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		System.out.println("Top screen shows:");
		for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
