/*
 * Menu screen that loads the information page from Consts.info_url into a zoomable WebView. A
 * loading spinner stays visible until the page finishes loading.
 */
package sylarix.co.jp.bookviewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.pressurevessels.R;

public class InformationActivity extends BaseMenuActivity {
    private WebView wvInformation;
    private TextView txtNavigationTitle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activtiy_information);
	initMenuItem();
	wvInformation = (WebView) findViewById(R.id.wvInformation);
	spinner = (ProgressBar) findViewById(R.id.loading);
	txtNavigationTitle = (TextView) findViewById(R.id.navigationTitle);
	txtNavigationTitle.setText(R.string.info_mode);
	spinner.setVisibility(View.VISIBLE);
	// The client is attached before loadUrl, so its onPageFinished hides the spinner for this
	// load.
	wvInformation.setWebViewClient(mInformationWebClient);
	wvInformation.loadUrl(Consts.info_url);
	// Allows pinch zoom without on-screen buttons, and starts the page fitted to the screen width.
	wvInformation.getSettings().setBuiltInZoomControls(true);
	wvInformation.getSettings().setDisplayZoomControls(false);
	wvInformation.getSettings().setLoadWithOverviewMode(true);
	wvInformation.getSettings().setUseWideViewPort(true);
	// mList and mModeItemClickListener are inherited from BaseMenuActivity.
	mList.setOnItemClickListener(mModeItemClickListener);
    }
    
    /**
     * A field initializer, so the client already exists when onCreate attaches it.
     */
    WebViewClient mInformationWebClient = new WebViewClient() {
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(WebView view, String url) {
	    spinner.setVisibility(View.GONE);
	}
    };
}
