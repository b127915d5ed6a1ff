/*
 * Hosts a book page in a web view and keeps the page's highlighting, footnotes and search marks in
 * step with stored preferences. initView binds the widgets, and the touch and long-click listeners
 * share the isLongClick and isSelection flags to manage the text-selection action mode.
 * LoadWebviewContent loads page HTML, and mPageWebClient then runs JavaScript hooks once the page
 * has finished loading. The search keyword that BaseMenuActivity saves in PreferenceUtils is read
 * back here and highlighted in the page.
 */
package sylarix.co.jp.bookviewer;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.view.ContentWebView;
import sylarix.co.jp.bookviewer.view.JavascriptCommunicator;
import sylarix.co.jp.bookviewer.widgets.AnimationLinearLayout;
import sylarix.co.jp.pressurevessels.R;

import java.util.Date;

public class BaseContentViewerActivity extends BaseMenuActivity {

	protected volatile Page currentPage,prevPage, nextPage;
	protected ContentWebView wvContentViewer;
	protected JavascriptCommunicator javascriptCommunicator;
	protected long startnow,endnow;
	protected float downXValue,downYValue;
	protected Date startTime,endTime;
	protected EditText edtMemo;
	protected AnimationLinearLayout redSheet;
	
	protected Button btnPrev,btnNext,btnSheet,btnMenu,btnMoveTop,btnMoveDown,btnRanking,btnRemember,btnMemo,btnTeacherSheet;
	protected GestureOverlayView swipeView;

	protected LinearLayout rlFootNote;
	protected RelativeLayout rlMemo,rlAnimatedRemember,footnote_header;
	protected WebView wvFootnote;
	protected ActionMode mMode;
	protected FrameLayout sheetLogo;
	protected boolean isLongClick = true;
	protected String mContentPagePath = "";
	protected int mSettingLearningMode = 1;
	protected String template_string = "";
	protected TextView txtTitleName,txtFootNoteTitle,txtPageIndex;
	protected RelativeLayout rlImgViewer;
	protected boolean isFirst = true;
	protected String titleName = "";
	protected boolean isSelection;
	protected boolean isRotated = false;
	protected boolean isTeachTextVisible = true;
	protected int shortFootnoteWidth = 0;
	protected int shortFootnoteHeight = 0;
	
	protected boolean isShowAnimatedView = false;
	protected boolean shouldSearch = false;


	protected void initView(){

		wvContentViewer = (ContentWebView)findViewById(R.id.webView);
		wvFootnote = (WebView)findViewById(R.id.wvFootNote);
		rlFootNote = (LinearLayout)findViewById(R.id.rlFootnote);
		rlMemo = (RelativeLayout)findViewById(R.id.rlMemo);
		rlAnimatedRemember = (RelativeLayout)findViewById(R.id.rlAnimatedRemember);
		edtMemo = (EditText)findViewById(R.id.edtMemo);
		redSheet = (AnimationLinearLayout)findViewById(R.id.redsheet);
		sheetLogo = (FrameLayout)findViewById(R.id.flsheetLogo);
		btnSheet = (Button)findViewById(R.id.btn_sheet);
		btnMemo = (Button)findViewById(R.id.btnMemo);
		btnMenu = (Button)findViewById(R.id.content_button);
		btnMoveTop = (Button)findViewById(R.id.btnMoveToTop);
		btnMoveDown = (Button)findViewById(R.id.btnMoveDown);
		btnRanking = (Button)findViewById(R.id.btnRanking);
		btnRemember = (Button)findViewById(R.id.btnRemember);
		// When pages run back to front, the two arrow buttons swap roles, so btnPrev is bound to
		// the view with id btnNext and btnNext to the view with id btnPre.
		btnPrev = (Consts.page_order_by_back_to_front)?(Button)findViewById(R.id.btnNext):(Button)findViewById(R.id.btnPre);
		btnNext = (Consts.page_order_by_back_to_front)?(Button)findViewById(R.id.btnPre):(Button)findViewById(R.id.btnNext);
		btnTeacherSheet = (Button)findViewById(R.id.btnTeacherSheet);
		spinner = (ProgressBar) findViewById(R.id.loading);
		txtTitleName = (TextView)findViewById(R.id.navigationTitle);
		txtFootNoteTitle = (TextView)findViewById(R.id.txtFootNoteTitle);
		txtPageIndex = (TextView)findViewById(R.id.txtPageIndex);
		shortFootnoteWidth = rlFootNote.getWidth();
		shortFootnoteHeight = rlFootNote.getHeight();
		swipeView = (GestureOverlayView) findViewById(R.id.swipe_view);
	}

	/**
	 * Returns false on every event so the web view still handles the touch and the text selection
	 * itself.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mMode = wvContentViewer.getMode();
			// If a long press has just opened a selection menu while the red sheet is showing,
			// that menu is closed right away.
			if(isLongClick && mMode != null && redSheet.getVisibility() == View.VISIBLE){
				mMode.finish();
			}
			// Clearing isLongClick makes this block run once per long press: menu item 1 is
			// disabled only on the first touch event after the press.
			if(isLongClick && mMode != null){
				mMode.getMenu().getItem(1).setEnabled(false);
				isLongClick = false;
			}
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				isSelection = true;
			}
			// A finger lift with no move in between counts as a tap, and a tap dismisses any open
			// selection menu; the flag is then reset for the next gesture.
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(!isSelection && mMode != null){
					mMode.finish();
				}
				isSelection = false;
			}
			return false;
		}
	};
	/**
	 * Returns false so the web view's own long-press handling still starts the text selection.
	 */
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			isSelection = true;
			isLongClick = true;
			return false;
		}
	};

	/**
	 * The page path travels under "key_page_path", and this activity finishes so it does not stay
	 * on the back stack under the new viewer.
	 */
	protected void startPagerViewIntent(String pagePath){
		Intent intent = new Intent(this, ContentViewerActivity.class);
		intent.putExtra("key_page_path", pagePath);
		startActivity(intent);
		finish();
	}

	public void resetAutoChangePage(){

	}
	public void stopAutoChangePage(){

	}

	/**
	 * INVISIBLE is used rather than GONE, so the red-sheet button keeps its layout space when
	 * hidden.
	 */
	public int getRedSheetButtonStatusVisibility(){
		boolean redSheetBtnStatus = PreferenceUtils.readRedSheetActionStatus();
		return redSheetBtnStatus ? View.VISIBLE : View.INVISIBLE;
	}

	public void webpageFinishLoading(){
		
	}

	/**
	 * doInBackground only passes the HTML string through; loading happens in onPostExecute, after
	 * the cache has been cleared in onPreExecute.
	 */
	protected class LoadWebviewContent extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			wvContentViewer.clearCache(true);
		}
		@Override
		protected String doInBackground(String... params) {
			return params[0];
		}
		@Override
		protected void onPostExecute(String result) {
			// result is the HTML, loaded on the UI thread as the web view requires. The base URL
			// resolves relative resources against the current page's "page" folder, so
			// currentPage must be set before execute.
			wvContentViewer.loadDataWithBaseURL("file:///"+Consts.BASE_RESOURCE_URL+currentPage.getPath()+"/page/", result, "text/html", "UTF-8", null);
		}
	}

	protected void closeWebViewContextMenu(){
		if (mMode != null){
			mMode.finish();
		}
	}

	/**
	 * Maps the stored sheet-colour number to a CSS class: 2 gives highlighted_color_a, 3 gives b
	 * and 4 gives c, and any other value keeps b, as 3 does.
	 */
	protected String getCurrentHighlightClass(){
		String className = "highlighted_color_b";
		int intSelectedColorView = PreferenceUtils.readSheetColor(3);
		switch (intSelectedColorView) {
		case 2:
			className = "highlighted_color_a";
			break;
		case 3:
			className = "highlighted_color_b";
			break;
		case 4:
			className = "highlighted_color_c";
			break;
		default:break;
		}
		return className;
	}

	/**
	 * Uses the same numbering as getCurrentHighlightClass so the colour matches the class: 2 is
	 * red, 3 is green, 4 is yellow, all at 0.4 alpha, and any other value falls back to green.
	 */
	protected String getCurrentHighlightColor(){
		String colorName = "rgba(0, 255, 0, 0.4)";
		int intSelectedColorView = PreferenceUtils.readSheetColor(3);
		switch (intSelectedColorView) {
		case 2:
			colorName = "rgba(255, 0, 0, 0.4)";
			break;
		case 3:
			colorName = "rgba(0, 255, 0, 0.4)";	
			break;
		case 4:
			colorName = "rgba(255, 255, 0, 0.4)";
			break;
		default:break;
		}
		return colorName;
	}
	WebViewClient mPageWebClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			spinner.setVisibility(View.GONE);
			wvContentViewer.scrollTo(0, 0);
			btnSheet.setVisibility(getRedSheetButtonStatusVisibility());
			if(redSheet.getVisibility() == View.VISIBLE){
				wvContentViewer.loadUrl("javascript:changeStyleHighter("+PreferenceUtils.readSheetColor(2)+")");
			}
			wvContentViewer.loadUrl("javascript:loadFootNote()");
			// Search marks are applied only when a non-empty keyword is stored and shouldSearch is
			// set; otherwise earlier marks are removed.
			if (!PreferenceUtils.readKeyWord().equalsIgnoreCase("") && shouldSearch) {
				// escape the keyword so it stays inside the JavaScript string literal
				String keyWord = PreferenceUtils.readKeyWord().replace("\\", "\\\\").replace("'", "\\'");
				wvContentViewer.loadUrl("javascript:highlightSearchedText('"+keyWord+"')");
			}else{
				wvContentViewer.loadUrl("javascript:removehighlightSearchText()");
			}
			wvContentViewer.loadUrl("javascript:resetStyleHighlighter(1)");	
			// Runs last, after all page scripts have been queued; it does nothing in this class.
			webpageFinishLoading();
		}
	};
	WebViewClient mFootNoteWebClient = new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {}

		@Override
		public void onPageFinished(WebView view, String url) {
			spinner.setVisibility(View.GONE);
		}
	};

	/**
	 * Strips every "<break>" marker from the title, for example "A<break>B" becomes "AB"; a null
	 * title is stored as null.
	 */
	public void setTitleName(String pTitleName) {
		titleName = (pTitleName != null)? pTitleName.replace("<break>", "") : pTitleName;
	}
	
}
