/*
 * Each test starts a fresh install pointed at a local ContentServer and launches TopScreenActivity
 * one or more times. It then waits on the server's request log or on UI state before asserting.
 * Endpoint replies are shaped by editing the server's fields or endpoint map before the launch.
 * Dialogs are read through Robolectric's shadows.
 */
package sylarix.co.jp.bookviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sppserver.ContentServer;
import sylarix.co.jp.bookviewer.entity.License;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.pressurevessels.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The jobs that talk to the content server, against its stand-in: pull message, licence expiry
 * and device registration, licence registration from its screen, then the reply paths the app
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServerJobsTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// A new server per test, so request logs, device tokens and endpoint overrides never carry
		// over between tests.
		server = AppHost.freshInstallWithServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static TopScreenActivity start() {
		return Robolectric.buildActivity(TopScreenActivity.class).setup().get();
	}

	private static boolean bannerShown(TopScreenActivity activity) {
		return activity.findViewById(R.id.lv_pull_message_view).getVisibility() == View.VISIBLE;
	}

	private static String banner(TopScreenActivity activity) {
		// Reads the HTML last handed to the message WebView.
		return shadowOf((WebView) activity.findViewById(R.id.wvPullMessage)).getLastLoadData().data;
	}

	/** Waits until the server has had count requests to endpoint, then lets the replies run. */
	private void awaitRequests(String endpoint, int count) throws Exception {
		// Collections.frequency counts how often the endpoint name appears in the request log. The
		// second wait gives 500 ms more looper time, so the reply is handled before assertions.
		AppHost.await(10000, () -> Collections.frequency(server.requests(), endpoint) >= count);
		AppHost.await(500, () -> false);
	}

	private static int rows(String table) {
		// Counts rows in the given table that belong to the content with id default.
		return ReadingTest.queryInt("SELECT COUNT(*) FROM " + table + " WHERE content_id = 'default'");
	}

	@Test
	public void newestMessageShowsOnceAndANewerOneOnALaterStart() throws Exception {
		final TopScreenActivity first = start();
		assertTrue(AppHost.await(10000, () -> bannerShown(first)));
		assertTrue(banner(first).contains("ようこそ"));
		assertTrue(AppHost.texts(first.getWindow().getDecorView()).contains("お知らせ"));

		// The second start still asks for the newest message, as the request count of 2 shows, but
		// shows no banner for a message already shown.
		TopScreenActivity second = start();
		awaitRequests("getNewestMessage", 2);
		assertFalse(bannerShown(second));

		// A newer message on the server makes the third start show the banner again.
		server.addMessage("2つ目のお知らせ");
		final TopScreenActivity third = start();
		assertTrue(AppHost.await(10000, () -> bannerShown(third)));
		assertTrue(banner(third).contains("2つ目のお知らせ"));
	}

	@Test
	public void expiredLicenceDeletesItsContentAndReturnsToTheTopScreen() throws Exception {
		PreferenceUtils.addLicense(new License("CID-0001", "AB12-CD34-EF56-GH78", new String[] { "default" }));
		// The page folder is created so its removal with the content can be checked.
		File files = new File(Consts.BASE_RESOURCE_URL, "default/page");
		files.mkdirs();
		TopScreenActivity activity = start();

		assertTrue(AppHost.await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.expired_licenses_message).equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		assertEquals(0, rows("pages") + rows("titles") + rows("contents"));
		// The parent is the default content's folder, which is removed as a whole.
		assertFalse(files.getParentFile().exists());
		// checkListLicense, called after the deletion, accepts none of the stored licences
		assertTrue(AppHost.await(10000, () -> PreferenceUtils.readLicenses().countLicenses() == 0));

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 100 ms gives exactly one round, enough for the dismissal to start the next activity.
		AppHost.await(100, () -> false);
		assertEquals(TopScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void licenceWithoutContentsDeletesNothing() throws Exception {
		// A licence with null contents, so the expiry check finds nothing to delete.
		PreferenceUtils.addLicense(new License("CID-0001", "AB12-CD34-EF56-GH78", null));
		start();
		awaitRequests("checkListLicense_Expire", 1);

		// Only the expiry check is sent among the checkList endpoints.
		assertEquals(Arrays.asList("checkListLicense_Expire"),
				server.requests().stream().filter(r -> r.startsWith("checkList")).toList());
		// The six pages of the default content stay.
		assertEquals(6, rows("pages"));
		assertEquals(1, PreferenceUtils.readLicenses().countLicenses());
	}

	@Test
	public void deviceIsRegisteredOnceAtTheStart() throws Exception {
		// The activity serves as the Context for registration checks.
		Context context = start();
		assertTrue(AppHost.await(10000, () -> GCMRegistrar.isRegisteredOnServer(context)));
		// The server holds exactly one token: the one the client registered.
		assertEquals(Collections.singletonList(GCMRegistrar.getRegistrationId(context)), server.deviceTokens());

		start();
		// The second start's message request is awaited as a sign that its start-up jobs have run.
		awaitRequests("getNewestMessage", 2);
		assertEquals(1, server.deviceTokens().size());
	}

	@Test
	public void withoutNetworkNothingIsSentAndTheNextStartRegisters() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored for the second launch.
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		final TopScreenActivity offline = start();
		// Three rounds of idling, enough for any request to have been sent.
		AppHost.await(300, () -> false);
		assertFalse(bannerShown(offline));
		assertFalse(GCMRegistrar.isRegisteredOnServer(offline));
		// No endpoint was asked at all while offline.
		assertTrue(server.requests().isEmpty());

		shadowOf(manager).setActiveNetworkInfo(network);
		final TopScreenActivity online = start();
		assertTrue(AppHost.await(10000, () -> GCMRegistrar.isRegisteredOnServer(online)));
		assertEquals(1, server.deviceTokens().size());
	}

	@Test
	public void refusedMessageRequestShowsTheServersMessage() throws Exception {
		// A stored message id the server refuses. The test expects the error dialog to quote it.
		PreferenceUtils.writeStringPreference("pull_message_id", "abc");
		TopScreenActivity activity = start();

		assertTrue(AppHost.await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("エラー", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("abc"));
		assertFalse(bannerShown(activity));
		// The WebView was never loaded.
		assertNull(shadowOf((WebView) activity.findViewById(R.id.wvPullMessage)).getLastLoadData());
	}

	@Test
	public void aMessageReplyWithoutContentShowsNothing() throws Exception {
		// Replaces the handler so the reply carries no content.
		server.endpoints.put("getNewestMessage", form -> null);
		TopScreenActivity activity = start();
		awaitRequests("getNewestMessage", 1);
		assertFalse(bannerShown(activity));
		// No dialog either; the empty reply is ignored silently.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Opens the licence screen from the top screen, submits code and gives the dialog shown. */
	private static AlertDialog submitLicence(String code) throws Exception {
		TopScreenActivity top = start();
		// Clicks the top screen's button found by its visible label.
		AppHost.withText(top.getWindow().getDecorView(), "ライセンス入力").performClick();
		LicenseSettingActivity licence = Robolectric.buildActivity(LicenseSettingActivity.class,
				shadowOf(top).getNextStartedActivity()).setup().get();
		// the screen is built by a background task whose end closes its progress dialog
		assertTrue(AppHost.await(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		// Forgets earlier alert dialogs, so the wait below sees only dialogs raised by the submit.
		ShadowAlertDialog.reset();
		((EditText) licence.findViewById(R.id.txtLicenceCode)).setText(code);
		licence.findViewById(R.id.btn_submit_license).performClick();
		// the submit's progress dialog is an AlertDialog too: wait for the answer's
		assertTrue(AppHost.await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void refusedLicenceCodeShowsTheServersMessageAndIsNotStored() throws Exception {
		AlertDialog dialog = submitLicence("AB12-CD34-EF56-GH78");
		// The refusal message quotes the submitted code.
		assertEquals("ライセンスコード「AB12-CD34-EF56-GH78」は登録できません。", shadowOf(dialog).getMessage().toString());
		// No licence is stored after a refusal.
		assertEquals(0, PreferenceUtils.readLicenses().countLicenses());
	}

	@Test
	public void emptyLicenceCodeShowsItsDialogWithoutAsking() throws Exception {
		AlertDialog dialog = submitLicence("");
		assertEquals("お問い合わせ番号を入力してください。", shadowOf(dialog).getMessage().toString());
		// An empty code is rejected locally, before any request.
		assertFalse(server.requests().contains("checklicense"));
	}
}
