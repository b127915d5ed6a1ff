/*
 * Test helpers that reset the app to a just-installed state and drive the Robolectric main looper.
 * freshInstall wipes the app folder, resets process-wide statics and writes a server address into
 * preferences. freshInstallWithServer does the same with a ContentServer it starts itself. await
 * alternates looper idling with real sleeps so background work can post back. withText and texts
 * walk only the visible part of the view tree, depth-first.
 */
package sylarix.co.jp.bookviewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sppserver.ContentServer;
import sylarix.co.jp.bookviewer.entity.PageKey;
import sylarix.co.jp.bookviewer.helper.DatabaseHelper;
import sylarix.co.jp.bookviewer.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part, as a device's installer and a fresh launch leave things: an empty app folder,
 * a new process, and the server address pointed at this machine.
 */
public class AppHost {

	public static final File APP_DIR = new File("/data/data/sylarix.co.jp.bookviewer");

	public static void freshInstall(String serverUrl) {
		FileUtils.deleteDirectory(APP_DIR);
		APP_DIR.mkdirs();
		// Static fields survive between tests in one JVM, so they are reset here to what a new
		// process would start with.
		BaseActivity.isTheFirstTimeAfterLaunch = true;
		// A new process starts without the last one's page keys and database helper.
		PageKey.backwardPageKey = null;
		PageKey.forwardPageKey = null;
		try {
			// The singleton field is private, so reflection is used. The old helper is closed
			// before it is dropped, so its database is released before the next test opens a new
			// one.
			Field helper = DatabaseHelper.class.getDeclaredField("instance");
			helper.setAccessible(true);
			if (helper.get(null) != null) {
				((DatabaseHelper) helper.get(null)).close();
			}
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// Stored under server_url in the preferences file named default, with mode 0, and
		// committed synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit()
				.putString("server_url", serverUrl).commit();
	}

	/** A fresh install pointed at a content server stand-in started here. */
	public static ContentServer freshInstallWithServer() throws java.io.IOException {
		ContentServer server = new ContentServer();
		server.start();
		// The server is started before freshInstall, so its URL is known when preferences are
		// written.
		freshInstall(server.url());
		return server;
	}

	/**
	 * Lets the main looper run (HTTP replies, posts, animations) until done holds, for at most
	 * millis; gives done's last value.
	 */
	public static boolean await(long millis, Callable<Boolean> done) throws Exception {
		// Runs millis / 100 rounds of 50 ms looper time plus a 50 ms sleep. For example, 10000
		// gives 100 rounds. Anything under 100 runs no rounds and returns false without calling
		// done.
		for (long i = 0; i < millis / 100; i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The shown view under root whose text is text, or null. */
	public static View withText(View root, String text) {
		// A hidden view hides its whole subtree, so nothing below it is searched.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match exactly. Buttons match too, since they are TextViews.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown TextViews and Buttons under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are left out of the list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
