/*
 * Top screen of the app. On creation it makes sure the device's push registration is reported to
 * the application, and each of its four click methods starts one screen.
 */
package sylarix.co.jp.bookviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import sylarix.co.jp.pressurevessels.R;

/**
 * The app's top screen, where it starts and where every "back" returns. Its buttons open the
 * screens that nothing else opens.
 */
public class TopScreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_screen);
		// The start registers the device with the content server once.
		if (!GCMRegistrar.isRegisteredOnServer(this)) {
			// An empty registration id means GCM registration has not yet been asked for on this
			// device, so it is started here.
			if (GCMRegistrar.getRegistrationId(this).equals("")) {
				GCMRegistrar.register(this);
			}
			((CustomApplication) getApplication()).registerDeviceForGCM(GCMRegistrar.getRegistrationId(this));
		}
	}

	public void onClickBuyContent(View v) {
		startActivity(new Intent(this, ContentListActivity.class));
	}

	public void onClickLearningRanking(View v) {
		startActivity(new Intent(this, LearningRankingActivity.class));
	}

	public void onClickStart(View v) {
		startActivity(new Intent(this, TitleListActivity.class));
	}

	public void onClickLicense(View v) {
		startActivity(new Intent(this, LicenseSettingActivity.class));
	}
}
