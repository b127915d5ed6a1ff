/*
 * Shows one book page in a WebView and handles everything the reader does on it: page turns, memo,
 * bookmarks, red sheet, side panels and embedded audio or video. initPageContent builds the page
 * by loading the page's index.html, turning [av]…[/av] markers into play buttons and pasting the
 * result into a shared HTML template that LoadWebviewContent or reloadWebviewData then shows.
 * Swipes move to the neighbour pages that LoadNeighborPage looks up, while the next and previous
 * buttons walk two static stacks of JSON page keys that are read from preferences in onCreate and
 * saved in onPause. A page being left is first staged in PageKey.backwardPageKey or
 * forwardPageKey, and the next initPageContent pushes that staged key onto its stack, so
 * cacheBackwardPage or cacheForwardPage must run before initPageContent. Script in the page calls
 * back through the ApplicationCallback methods, and most of them post their view work with
 * runOnUiThread.
 */
package sylarix.co.jp.bookviewer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import sylarix.co.jp.bookviewer.adapter.PageSearchResultAdapter;
import sylarix.co.jp.bookviewer.app_interface.AppMediaInterface;
import sylarix.co.jp.bookviewer.app_interface.OnSwipeTouchListener;
import sylarix.co.jp.bookviewer.dao.LearningLogDao;
import sylarix.co.jp.bookviewer.entity.LearningLog;
import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.entity.PageKey;
import sylarix.co.jp.bookviewer.util.ApplicationUtils;
import sylarix.co.jp.bookviewer.util.AudioListAndHtmlWrapper;
import sylarix.co.jp.bookviewer.util.AudioPlayerUtil;
import sylarix.co.jp.bookviewer.util.AudioPlayingListener;
import sylarix.co.jp.bookviewer.util.CommonUtilities;
import sylarix.co.jp.bookviewer.util.Consts;
import sylarix.co.jp.bookviewer.util.DateUtils;
import sylarix.co.jp.bookviewer.util.DialogUtils;
import sylarix.co.jp.bookviewer.util.FileUtils;
import sylarix.co.jp.bookviewer.util.KeyBoardUtils;
import sylarix.co.jp.bookviewer.util.MediaType;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;
import sylarix.co.jp.bookviewer.util.StringUtils;
import sylarix.co.jp.bookviewer.view.ApplicationCallback;
import sylarix.co.jp.bookviewer.view.JavascriptCommunicator;
import sylarix.co.jp.bookviewer.view.WebViewActionMode;
import sylarix.co.jp.pressurevessels.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class ContentViewerActivity extends BaseContentViewerActivity implements ApplicationCallback, AppMediaInterface, AudioPlayingListener {
	// %1$s is the media index and %2$s the file name; the index also ends the button id, so page
	// script can find "play-audio-button_<index>" when it swaps the button image.
	private static final String AUDIO_TAG_TEMPLATE = "<button class=\"play-audio-button play-image\" onclick=\"playAudio(%1$s,'%2$s')\" id = \"play-audio-button_%1$s\" url = \"%2$s\"> </button>";
	private static final String AV_TAG = "av";
	// Regex-escaped marker, e.g. "\[av\]", for use with replaceFirst.
	private static final String AV_OPENING_TAG = String.format("\\[%1$s\\]",AV_TAG);
	private static final String AV_CLOSING_TAG = String.format("\\[/%1$s\\]",AV_TAG);
	// Group 1 captures everything between the markers that contains no ']'; for "[av]a.mp3[/av]"
	// it is "a.mp3".
	private static final String AV_REGULAR_EXPRESSION = String.format("\\[%1$s\\]([^\\]]*)\\[/%1$s\\]", AV_TAG);
	// Same pattern but it also eats the whitespace around the marker; openPageLink uses it to drop
	// media markers from a linked-page preview.
	private static final String AV_REPLACE_REGULAR_EXPRESSION = String.format("\\s*\\[%1$s\\]([^\\]]*)\\[/%1$s\\]\\s*", AV_TAG);
	private static final String VIDEO_TAG_TEMPLATE = "<button class=\"play-video-button play-video-image\" onclick=\"playVideo(%1$s,'%2$s')\" id = \"play-video-button_%1$s\" url = \"%2$s\"> </button>";
	// Shared by all instances: each entry is a Gson-encoded PageKey, the newest entry sits on top,
	// and the push helpers cap the size at Consts.MAX_HISTORY_COUNT.
	public static Stack<String>backwardHistoryList;
	// Mirror of the backward stack, holding pages to return to after stepping back.
	public static Stack<String>            forwardHistoryList;
	// Request code passed when the video player activity is started for a result.
	private static final int VIEW_VIDEO_REQUEST_CODE = 0;
	
	private LinearLayout buttonBar;
	private LinearLayout teacherBtnWrapper;
	// Media index mapped to whether its player last reported playing; it is rebuilt for each page
	// in initPageContent, and a missing key counts as not playing.
	private HashMap<Integer, Boolean> playingHash;
	// While true, finish and stop callbacks leave the page's button images alone; onCreate and
	// initPageContent set it back to false.
	private boolean isDisableAudioButton = false;
	// Type and index of the first audio item on the page, filled in by replaceAVTag and used by
	// playFirstPageMedia for auto-play.
	private MediaType firstIndexMediaType = MediaType.UnknownType;
	private int firstMediaIndex = 0;
	private View.OnTouchListener swipeTouchListener = null;
	// Countdown that turns to the next neighbour page when it finishes; null while stopped.
	private CountDownTimer autoCchangePageTimer;
	// Height of the side panel from its first use; 0 means it has not been captured yet, and
	// resetFootnoteLayout does nothing until then.
	private int foonoteHeight = 0;
	// Whether the side panel currently shows translucent, half-height content.
	private boolean transparent = false;
	// Set when the activity is restored from a bundle so the first initPageContent keeps the
	// forward history instead of clearing it.
	private boolean savedInstance = false;
	
	// Handles a tap in the search result list: it closes the slide menu, makes the tapped page
	// current and reloads the view.
	AdapterView.OnItemClickListener mPageItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                        int position, long id) {
        	
            mSlideHolder.toggle();

            // The position indexes mListPage, so that list must match what the adapter shows.
            currentPage = mListPage.get(position);
            String tmpTitle = mTitleDao.getTitleByGroupNoClassNo(
            		currentPage.getTitleGroupNo(),
            		currentPage.getTitleClassificationNo());
            setTitleName(tmpTitle);
            // execute runs onPreExecute right away, so nextPage and prevPage are null until the
            // lookup finishes and swipes do nothing meanwhile.
            new ContentViewerActivity.LoadNeighborPage().execute();
            
            wvContentViewer.clearView();
            // The other navigation paths set this false; a jump from the search list sets it true.
            shouldSearch = true;
            // initPageContent rebuilds template_string, so it must run before the string is handed
            // to LoadWebviewContent; reversing the two would show the previous page.
            initPageContent();
            new LoadWebviewContent().execute(template_string);
        }
	};
	

	
	// Writes the memo to the database on every change, so no separate save step is needed when the
	// memo panel closes.
	TextWatcher mOnTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Saves the whole edit-box text under the current page's index, group number and class
			// number.
			mPageDao.savePageNote(
					currentPage.getPageIndex(),
					currentPage.getTitleGroupNo(),
					currentPage.getTitleClassificationNo(), 
					edtMemo.getText()+"");
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	

	// One listener serves the bookmark, next, previous, remember, memo and title views, switching
	// on the view id.
	View.OnClickListener mOnNavButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnRanking:
				// updateFavoriteFlg returns the new flag value; currentPage is then reloaded so
				// its in-memory flags match the database.
				int ranking_flg = mPageDao.updateFavoriteFlg(currentPage.getPageIndex(), 
						currentPage.getTitleGroupNo(), currentPage.getTitleClassificationNo());
				currentPage = mPageDao.find(currentPage.getPageIndex(), 
						currentPage.getTitleGroupNo(), currentPage.getTitleClassificationNo());
				if (ranking_flg == 1){					
					btnRanking.setBackgroundResource(R.drawable.btn_attach_on);
				}
				else{
					btnRanking.setBackgroundResource(R.drawable.btn_attach_off);
				}
				break;
			case R.id.btnNext:
				// With back-to-front page order the buttons swap roles, so "next" walks the
				// backward history; both buttons use history, not neighbour pages.
				if(Consts.page_order_by_back_to_front)
					goToBackwardPage();
				else
					goToForwardPage();
				break;

			case R.id.btnPre:
				if(Consts.page_order_by_back_to_front)
					goToForwardPage();
				else
					goToBackwardPage();
				break;

			case R.id.btnRemember:
				// Flag toggle as with the bookmark; the celebration view is shown only when the
				// flag turns on and the view is not already showing.
				int remember_flg = mPageDao.updateRememberFlg(currentPage.getPageIndex(), 
						currentPage.getTitleGroupNo(), currentPage.getTitleClassificationNo());
				
				currentPage = mPageDao.find(currentPage.getPageIndex(), 
						currentPage.getTitleGroupNo(), currentPage.getTitleClassificationNo());
				if (remember_flg == 1){
					if(!isShowAnimatedView)
					{
						animationForLuckyView(true);
					}
					btnRemember.setBackgroundResource(R.drawable.btn_remember_on);
				}
				else{
					btnRemember.setBackgroundResource(R.drawable.btn_remember_off);
				}
				
				break;

			case R.id.btnMemo:
				// Closing the memo reloads the page so currentPage carries the memo the text
				// watcher saved, then re-enables the bar and restarts auto page change.
				if (rlMemo.getVisibility() == View.VISIBLE){
					rlMemo.setVisibility(View.GONE);
					currentPage = mPageDao.find(currentPage.getPageIndex(), 
							currentPage.getTitleGroupNo(), currentPage.getTitleClassificationNo());
					synchronizeNavBarWithMemo(true);
					resetAutoChangePage();
				}
				else{
					// Opening the memo stops auto page change, because a page turn would leave the
					// memo tied to another page.
					stopAutoChangePage();
					
					rlMemo.setVisibility(View.VISIBLE);
					edtMemo.requestFocus();
					KeyBoardUtils.openSoftKeyBoard(edtMemo, ContentViewerActivity.this);
					synchronizeNavBarWithMemo(false);
					
				}
				// Read after the toggle, so it holds the new state; the page buttons, counter and
				// button bar hide while the memo is open.
				final boolean visibleMemo = rlMemo.getVisibility() == View.VISIBLE; 
				btnNext.setVisibility(visibleMemo? View.GONE : View.VISIBLE);
				btnPrev.setVisibility(visibleMemo? View.GONE : View.VISIBLE);
				btnSheet.setVisibility(visibleMemo? View.GONE : getRedSheetButtonStatusVisibility());
				txtPageIndex.setVisibility(visibleMemo? View.GONE : View.VISIBLE);
				buttonBar.setVisibility(visibleMemo? View.GONE : View.VISIBLE);
				teacherBtnWrapper.setVisibility(!visibleMemo? View.VISIBLE : View.GONE);
				// synchronizeNavBarWithMemo(true) enables next and previous regardless of history,
				// so their state is recomputed from the stacks here.
				if(!visibleMemo)
					checkNextPreBtnState();
				break;
				
			case R.id.navigationTitle:
				// Leaves for the title list with the first mode item and finishes this activity,
				// so it is not kept behind the new one.
				wvContentViewer.stopLoading();
				Intent intent = new Intent(ContentViewerActivity.this, TitleListActivity.class);
				intent.putExtra("menu_item_mode", mListModeMenu.get(0));
				startActivity(intent);
				finish();
				
				break;
			default:
				break;
			}			
		}
	};
	
	// Set by the history walks just before initPageContent so that call keeps the forward stack;
	// initPageContent sets it back to false.
	boolean haveLoadedHistory = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDisableAudioButton = false;
		setContentView(R.layout.activity_content_viewer);

		// Views must be bound before any listener or setting below touches them.
		initView();
		initGesture();

		// The history stacks are reloaded from preferences here, replacing whatever the static
		// fields held.
		backwardHistoryList = PreferenceUtils.readBackwardHistory();
		forwardHistoryList = PreferenceUtils.readForwardHistory();
		
		// The memo button is off while automatic page change is on.
		btnMemo.setEnabled(!PreferenceUtils.readAutoChangeStatus());
		
		btnNext.setOnClickListener(mOnNavButtonClickListener);
		btnPrev.setOnClickListener(mOnNavButtonClickListener);
		edtMemo.setOnFocusChangeListener(new FocusChangeListener());		
		edtMemo.addTextChangedListener(mOnTextWatcher);
		btnMemo.setOnClickListener(mOnNavButtonClickListener);
		btnRanking.setOnClickListener(mOnNavButtonClickListener);
		btnRemember.setOnClickListener(mOnNavButtonClickListener);
		txtTitleName.setOnClickListener(mOnNavButtonClickListener);
		
		// The bridge is registered under "javascriptCommunicator", the name the page script must
		// use to call back into the activity.
		javascriptCommunicator = new JavascriptCommunicator(this);
		wvContentViewer.getSettings().setJavaScriptEnabled(true);
		wvContentViewer.setWebChromeClient(new WebChromeClient());
		wvContentViewer.getSettings().setDefaultFontSize(PreferenceUtils.readFontSize(18));
		wvContentViewer.setWebViewClient(mPageWebClient);
		wvContentViewer.setOnTouchListener(mOnTouchListener);
        wvContentViewer.setOnLongClickListener(mOnLongClickListener );
        wvContentViewer.clearCache(true);
        wvContentViewer.addJavascriptInterface(javascriptCommunicator, "javascriptCommunicator");
        wvContentViewer.setBackgroundColor(Color.TRANSPARENT);      
        wvContentViewer.setHorizontalScrollBarEnabled(false);
        wvContentViewer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The red sheet gets its toggle button, the content view it covers and its logo.
        redSheet.setToogleButton(btnSheet);
        redSheet.setContentWebView(wvContentViewer);
        redSheet.setSheetLogo(sheetLogo);
        
        // The side panel view gets zoom without on-screen controls and the same font size as the
        // page.
        wvFootnote.setWebViewClient(mFootNoteWebClient);
        wvFootnote.setBackgroundColor(Color.TRANSPARENT);
        wvFootnote.getSettings().setBuiltInZoomControls(true);
        wvFootnote.getSettings().setDisplayZoomControls(false);
        wvFootnote.getSettings().setUseWideViewPort(false);
        wvFootnote.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wvFootnote.getSettings().setDefaultFontSize(PreferenceUtils.readFontSize(18));
        
        wvContentViewer.setAppMediaInterface(this);
        
        initViewComponentsFirstValue();

        Intent intent = getIntent();

        // Restore path: the page, title, panel visibilities and button states come from the keys
        // written in onSaveInstanceState, and the search text is cleared.
        if (savedInstanceState != null) {
        	currentPage = (Page) savedInstanceState.getSerializable("state_key_page");
        	String tmpTitle = (String) savedInstanceState.getCharSequence("state_title_name");
        	setTitleName(tmpTitle);

        	int memoState = savedInstanceState.getInt("state_memo");
        	savedInstance = savedInstanceState.getBoolean("SavedInstance");
        	int redSheetState = savedInstanceState.getInt("state_red_sheet");
        	
        	redSheet.setVisibility(redSheetState);
        	rlMemo.setVisibility(memoState);
        	
        	if (memoState == View.VISIBLE) {
        		btnMemo.setBackgroundResource(R.drawable.btn_note_on);
        	} else {
        		btnMemo.setBackgroundResource(R.drawable.btn_note_off);
        	}

        	btnNext.setEnabled(savedInstanceState.getBoolean("state_btn_next"));
        	btnPrev.setEnabled(savedInstanceState.getBoolean("state_btn_pre"));
        	// The remember button works only when the learning setting is on, whatever state was
        	// saved.
        	btnRemember.setEnabled(savedInstanceState.getBoolean("state_btn_remember") && PreferenceUtils.readLearningStatus());
        	btnRemember.setVisibility(PreferenceUtils.readLearningStatus() == true ? View.VISIBLE : View.GONE);
        	btnRanking.setEnabled(savedInstanceState.getBoolean("state_btn_attach"));
        	sheetLogo.setVisibility(savedInstanceState.getInt("state_logo"));

        	mSearchText = "";
        	// Marks a restore in progress; LoadNeighborPage clears it when the neighbour lookup
        	// finishes.
        	isRotated = true;
        } else {
        	btnRemember.setEnabled(PreferenceUtils.readLearningStatus());
        	btnRemember.setVisibility(PreferenceUtils.readLearningStatus() ? View.VISIBLE : View.GONE);
        	// Fresh start: the page, title, optional search result list and search text come from
        	// the launching intent.
        	currentPage = (Page)intent.getSerializableExtra("pages");
        	String tmpTitle = intent.getStringExtra("title_name");
        	setTitleName(tmpTitle);
        	mListPage = (ArrayList<Page>)intent.getSerializableExtra("search_result_page");

        	btnMemo.setBackgroundResource(R.drawable.btn_note_off);
        	mSearchText = intent.getStringExtra("search_text");
        }

		// Neighbours are looked up off the UI thread; until onPostExecute runs both are null.
		new ContentViewerActivity.LoadNeighborPage().execute();
		if(PageKey.backwardPageKey != null){
			// If the staged backward key is the page being shown, it is dropped so the page is not
			// pushed as its own back entry.
			if(currentPage != null && 
					currentPage.getTitleGroupNo() == PageKey.backwardPageKey.groupNo &&
					currentPage.getTitleClassificationNo() == PageKey.backwardPageKey.classNo &&
					currentPage.getPageIndex() == PageKey.backwardPageKey.pageIndex ){
				PageKey.backwardPageKey = null;
			}
		}
		// On the first call isFirst is set, so initPageContent also starts loading the page.
		initPageContent();
		initMenuItem();
		
		// When the activity was opened with search results, the result list replaces the mode list
		// in the side menu.
		if(mListPage != null && mListPage.size() > 0){
			mPageSearchAdapter = new PageSearchResultAdapter(ContentViewerActivity.this, mListPage);
			mSeachResultList.setAdapter(mPageSearchAdapter);
			mSeachResultList.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
		}
		
		mList.setOnItemClickListener(mModeItemClickListener);
		mSeachResultList.setOnItemClickListener(mPageItemClickListener);	
		
    }

	// The red sheet button's start visibility comes from getRedSheetButtonStatusVisibility.
	public void initViewComponentsFirstValue() {
		btnSheet.setVisibility(getRedSheetButtonStatusVisibility());
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Views that only this screen uses are bound after the shared ones from the base class.
		buttonBar = (LinearLayout) findViewById(R.id.button_bar);
		teacherBtnWrapper = (LinearLayout) findViewById(R.id.btn_teacher_sheet_wrapper);
	}

	// Swipes on swipeView turn to neighbour pages, not history entries; they are ignored while the
	// side panel is open or the red sheet is anything but GONE.
	public void initGesture() {

		swipeTouchListener = new OnSwipeTouchListener(ContentViewerActivity.this) {

			@Override
			public void onSwipeLeft() {
				super.onSwipeLeft();
				// With back-to-front order a left swipe goes to the next page; otherwise it goes
				// to the previous one.
				if (rlFootNote.getVisibility() == View.GONE) {
					if(redSheet.getVisibility() == View.GONE){
						if(Consts.page_order_by_back_to_front)
							goToNextPage();
						else
							goToPrevPage();
					}
				}
			}

			@Override
			public void onSwipeRight() {
				if (rlFootNote.getVisibility() == View.GONE) {
					if(redSheet.getVisibility() == View.GONE){
						if(Consts.page_order_by_back_to_front)
							goToPrevPage();
						else
							goToNextPage();
					}
				}
			}
			
			@Override
			public void onSendTouch(MotionEvent event) {
				// Every raw touch is also passed to the WebView, so scrolling and taps on the page
				// still work under the swipe layer.
				wvContentViewer.onTouchEvent(event);
			}
		};

		swipeView.setOnTouchListener(swipeTouchListener);
	}
	
    @Override
    protected void onResume() {
            super.onResume();
            // Start of the reading session that onPause turns into learning-log entries.
            startTime = new Date();
            // onPause staged the current page as the backward key; resuming on that same page
            // discards it so it is not pushed onto its own history.
            if(PageKey.backwardPageKey != null){
    			if(currentPage != null && 
    					currentPage.getTitleGroupNo() == PageKey.backwardPageKey.groupNo &&
    					currentPage.getTitleClassificationNo() == PageKey.backwardPageKey.classNo &&
    					currentPage.getPageIndex() == PageKey.backwardPageKey.pageIndex ){
    				PageKey.backwardPageKey = null;
    			}
    		}
            resetAutoChangePage();
    }

    @Override
    protected void onPause() {
            super.onPause();
            // Order matters: the timer stops, the current page is staged, then both stacks are
            // written to preferences so history survives process death.
            stopAutoChangePage();
            cacheBackwardPage();
    		PreferenceUtils.saveForwardHistory(forwardHistoryList);
    		PreferenceUtils.saveBackwardHistory(backwardHistoryList);
    		stopAllAudio();
            if (startTime != null) {
                    endTime = new Date();

                    // The helper turns the start and end times into log entries; an empty list
                    // writes nothing.
                    List<LearningLog> learningLogArray = DateUtils.makeLearningLog(startTime,
                                    endTime);

                    if (learningLogArray.size() > 0) {
                            LearningLogDao learningLogDao = new LearningLogDao(
                                            this);
                            learningLogDao.put(learningLogArray);
                    }
            }

    }

	@Override
	protected void onStop() {
		super.onStop();
		
		stopAllAudio();	
		
		// Removes search highlighting through page script and clears the saved keyword.
		wvContentViewer.loadUrl("javascript:removehighlightSearchText()");
		PreferenceUtils.saveKeyWord("");
	}
	
	@Override
	public void onBackPressed() {
		stopAllAudio();
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		stopAllAudio();
		
		// These keys must match the ones read back in onCreate; visibilities are stored as View
		// constants and restored as is.
		outState.putSerializable("state_key_page", currentPage);
		outState.putCharSequence("state_title_name", txtTitleName.getText());
		outState.putBoolean("SavedInstance", true);
		outState.putInt("state_memo", rlMemo.getVisibility());
		outState.putInt("state_red_sheet", redSheet.getVisibility());		
		outState.putBoolean("state_btn_next", btnNext.isEnabled());
		outState.putBoolean("state_btn_pre", btnPrev.isEnabled());
		outState.putBoolean("state_btn_remember", btnRemember.isEnabled());
		outState.putBoolean("state_btn_attach", btnRanking.isEnabled());
		outState.putInt("state_logo", sheetLogo.getVisibility());
		PreferenceUtils.saveKeyWord("");
	}
	
	@Override
	public void onClickContentButton(View v) {
		stopAllAudio();

		mSlideHolder.toggle();

		if (rlMemo.getVisibility() == View.VISIBLE) {
			synchronizebtnMemoWithText();
			rlMemo.setVisibility(View.GONE);			
			synchronizeNavBarWithMemo(true);
		} 
		
		// When search results are listed, they are fetched again with the current search text so
		// flags changed here show up.
		if(mListPage != null && 	mListPage.size() > 0){
			mListPage = mPageDao.getPageListByKeySearch(mSearchText);
		}
	}
	
	// Toggles the red sheet; auto page change runs only while it is hidden, and showing it also
	// closes any open text-selection menu.
	public void onClickRedSheet(View v) {
		redSheet.toogleLayout();
		if (redSheet.getVisibility() != View.VISIBLE) {
			resetAutoChangePage();
			checkNextPreBtnState();
		} else {
			stopAutoChangePage();
			checkNextPreBtnState();
			this.closeWebViewContextMenu();
		}
	}
	
	// Pushes a page key unless it equals the top entry; with {1,2,5} on top, pushing {1,2,5} does
	// nothing while {1,2,6} is added.
	private void pushPageToBackwardHistory(final int titleGroupNo,final int titleClassNo,final int pageIndex){
		final Gson gson = new Gson();
		if(backwardHistoryList!=null && backwardHistoryList.size() > 0)
		{
			final String jsonTopPage = backwardHistoryList.lastElement();
			final PageKey topPage = gson.fromJson(jsonTopPage, PageKey.class);
			if(topPage.groupNo == titleGroupNo &&
					topPage.classNo == titleClassNo &&
					topPage.pageIndex == pageIndex){
				return;
			}
		}
		PageKey pageKey = new PageKey();
		pageKey.groupNo = titleGroupNo;
		pageKey.classNo = titleClassNo;
		pageKey.pageIndex = pageIndex;
		if(backwardHistoryList == null){
			backwardHistoryList = new Stack<String>();
		}
		String jsonStr = gson.toJson(pageKey);
		backwardHistoryList.push(jsonStr);
		// Entries past the cap are removed from index 0, the oldest end of the stack; with a cap
		// of 3 and three entries, a fourth push drops the oldest.
		while(backwardHistoryList.size() > Consts.MAX_HISTORY_COUNT){
			backwardHistoryList.remove(0);
		}
		
	}

	// Same rules as the backward push: duplicate of the top is skipped and the oldest entries are
	// trimmed to the cap.
	private void pushPageToForwardHistory(final int titleGroupNo,final int titleClassNo,final int pageIndex){
		final Gson gson = new Gson();
		if(forwardHistoryList!=null && forwardHistoryList.size() > 0)
		{
			final String jsonTopPage = forwardHistoryList.lastElement();
			final PageKey topPage = gson.fromJson(jsonTopPage, PageKey.class);
			if(topPage.groupNo == titleGroupNo &&
					topPage.classNo == titleClassNo &&
					topPage.pageIndex == pageIndex){
				return;
			}
		}
		PageKey pageKey = new PageKey();
		pageKey.groupNo = titleGroupNo;
		pageKey.classNo = titleClassNo;
		pageKey.pageIndex = pageIndex;
		if(forwardHistoryList == null){
			forwardHistoryList = new Stack<String>();
		}
		String jsonStr = gson.toJson(pageKey);
		forwardHistoryList.push(jsonStr);
		while(forwardHistoryList.size() > Consts.MAX_HISTORY_COUNT){
			forwardHistoryList.remove(0);
		}
		
	}
	
	// Returns null when the stack is null or empty; otherwise removes the top entry and decodes
	// it.
	private PageKey popPageFromBackwardHistory(){
		PageKey key = null;
		if(backwardHistoryList!=null && ( !backwardHistoryList.empty()))
		{
			String jsonObject = backwardHistoryList.pop();
			Gson gson = new Gson();
			key = gson.fromJson(jsonObject, PageKey.class);
		}
		return key;
	}


	private PageKey popPageFromForwardHistory(){
		PageKey key = null;
		if(forwardHistoryList!=null && ( !forwardHistoryList.empty()))
		{
			String jsonObject = forwardHistoryList.pop();
			Gson gson = new Gson();
			key = gson.fromJson(jsonObject, PageKey.class);
		}
		return key;
	}

	
	// Next is enabled only when the forward stack has entries and previous only when the backward
	// stack has entries.
	private void checkNextPreBtnState()
	{
		btnNext.setEnabled((forwardHistoryList!=null && forwardHistoryList.size() > 0));
		btnPrev.setEnabled((backwardHistoryList!=null && backwardHistoryList.size() > 0));
	}
	
	// Flips the teacher text between hidden and shown through page script.
	public void onTeacherSheetClick(View v) {
		if (isTeachTextVisible) {
			hideAllTeacherText();
		} else {
			showAllTeacherText();
		}
	}

	private void hideAllTeacherText() {
		// Calls a function of the page script; the page must define it or the call does nothing
		// visible.
		wvContentViewer.loadUrl("javascript:changeStyleHighter(1)");
		isTeachTextVisible = false;
		btnTeacherSheet.setBackgroundResource(R.drawable.btn_teacher_sheet);
	}

	private void showAllTeacherText() {
		wvContentViewer.loadUrl("javascript:resetStyleHighlighter(1)");
		isTeachTextVisible = true;
		btnTeacherSheet.setBackgroundResource(R.drawable.btn_teacher_sheet_off);
		
	}

	
	public void onCloseFootNote(View v) {
		// Blanks the panel's view before sliding it out, so its old content is gone when the panel
		// opens again.
		wvFootnote.loadUrl("about:blank");
		closeRightSideBar(rlFootNote);
		
		
	}
	
	// Expands the side panel to fill the parent, with a top margin that depends on orientation,
	// and records the short size so onMoveDown can restore it.
	public void onMoveTop(View v){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		if(ApplicationUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			params.setMargins(0, -20, 0, 0);
		}else{
			params.setMargins(0, -13, 0, 0);
		}
		
		rlFootNote.setLayoutParams(params);
		btnMoveTop.setVisibility(View.INVISIBLE);
		btnMoveDown.setVisibility(View.VISIBLE);
		shortFootnoteWidth = rlFootNote.getWidth();
		shortFootnoteHeight = rlFootNote.getHeight();
		rlFootNote.setBackgroundResource(R.drawable.bg_common);
		
	}
	
	public void onMoveDown(View v){
		resetFootnoteLayout();
	}

	// Puts the panel back at the bottom right with the recorded width and the captured height,
	// halved for translucent content; with a height of 600 translucent content gets 300.
	private void resetFootnoteLayout() {
		if(foonoteHeight != 0){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					shortFootnoteWidth, 
					transparent ? foonoteHeight/2 :
					foonoteHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.setMargins(0, 0, 0, 0);
			rlFootNote.setLayoutParams(params);
			btnMoveTop.setVisibility(View.VISIBLE);
			btnMoveDown.setVisibility(View.INVISIBLE);
			rlFootNote.setBackgroundResource(R.drawable.bg_common_2);
		}
	}
	

	// Given the panel's WebView, it animates the surrounding panel instead; the view is hidden
	// right after the slide-out starts.
	public void closeRightSideBar(final View v) {
		View view = v;
		if (view.getId() == R.id.wvFootNote){
			view = rlFootNote;
		}
		Animation anim = AnimationUtils.loadAnimation(ContentViewerActivity.this, R.anim.slide_out_right);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
		btnMenu.setEnabled(true);
		// Hiding the panel removes one of the auto page change locks, so the timer can start
		// again.
		resetAutoChangePage();
	}
	
	@Override
	public void hideTeacherSheet(final String isVisible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// "0" from the page hides the teacher button, keeping its space in the layout; any
				// other value shows it.
				if(isVisible.equalsIgnoreCase("0")){
					btnTeacherSheet.setVisibility(View.INVISIBLE);
				}
				else{
					btnTeacherSheet.setVisibility(View.VISIBLE);
				}
			}
		});		
	}
	
	@Override
	public void openContextMenu(final String className) {
		stopAutoChangePage();
		// With the red sheet up, a long press toggles highlighting of that class in the page
		// instead of opening the selection menu.
		if(redSheet.getVisibility() == View.VISIBLE)
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					wvContentViewer.loadUrl("javascript:toogleHightlight('"+className+"')");
				}
			});
		}else
		{
			runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					// Action mode must start on the UI thread; the highlighted class is recorded
					// on the view for the menu to use.
					mMode = startActionMode(new WebViewActionMode(wvContentViewer));				
				}
			});
			wvContentViewer.setHighlightedClass(className);
		}
	}
	
	@Override
	public void openFootNote(final String footNoteId, final String footNoteTitle,final boolean transparent) {
		stopAutoChangePage();
		runOnUiThread(new Runnable() {		

			String footnotePath = "";

			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(ContentViewerActivity.this, R.anim.slide_in_right);
				try {
					wvFootnote.getSettings().setUseWideViewPort(true);
					// The page sends "undefined" when the note has no title, and the title line is
					// left empty then.
					if(footNoteTitle.equalsIgnoreCase("undefined")){
					    txtFootNoteTitle.setText("");
					}
					else{
						txtFootNoteTitle.setText(footNoteTitle);
					}

					footnotePath = StringUtils
							.generatePagePath(currentPage.getPath()
									+ "/footnote/" + footNoteId + ".html");
					String footnoteString = FileUtils.getHtmlFromAsset(footnotePath);
					// Translucent notes get a black body with white text; both shells set the
					// viewport and shrink wide images to the panel.
					if(transparent)
						footnoteString = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/></head><body style=\"background-color:black !important;\" text = \"white\">@HTML@</body></html>".replace("@HTML@", footnoteString);
					else
						footnoteString = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/></head><body>@HTML@</body></html>".replace("@HTML@", footnoteString);
					// The base URL points at the footnote folder so relative image paths in the
					// note resolve.
					loadFoonoteViewData(footnoteString, "file:///" + Consts.BASE_RESOURCE_URL + currentPage.getPath() + "/footnote/", transparent);
				} catch (IOException e) {
					e.printStackTrace();
				}

				rlFootNote.startAnimation(anim);
				rlFootNote.setVisibility(View.VISIBLE);
				btnMenu.setEnabled(false);

			}
		});		
		
	}

	@Override
	public void openImageViewer(final String imgName) {
		stopAutoChangePage();
		runOnUiThread(new Runnable() {
			String imgPath = "";

			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(ContentViewerActivity.this, R.anim.slide_in_right);
				imgPath = "file:///" + Consts.BASE_RESOURCE_URL + currentPage.getPath()+ "/page/" + imgName;
		    	txtFootNoteTitle.setText("");
		    	wvFootnote.getSettings().setUseWideViewPort(true);
		    	String htmlContent = "";
				if (imgName.contains(".htm") || imgName.contains(".html")) {
					try {
						// The file URL prefix is removed because the asset reader takes a plain
						// path.
						String content_string = FileUtils.getHtmlFromAsset(imgPath.replace("file:///", ""));
						htmlContent = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/></head><body>@HTML@</body></html>".replace("@HTML@", content_string);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					htmlContent = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style></head><body><img src=\"@IMAGE_PATH@\"/></body></html>".replace("@IMAGE_PATH@", imgPath);
				}
				loadFoonoteViewData(htmlContent,  "file:///" + Consts.BASE_RESOURCE_URL + currentPage.getPath()+ "/page/", false);
				rlFootNote.startAnimation(anim);
				rlFootNote.setVisibility(View.VISIBLE);
				btnMenu.setEnabled(false);
				
			}
		});	
	}

	@Override
	public void openDeviceApp(final String packageName) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A toast is shown when the app cannot be opened.
				if(!ApplicationUtils.openApp(packageName)){
					makeToast(getString(R.string.app_not_found));
				}
			}
		});	
	}

	@Override
	public void openTerminology(final String termId, final String termTitle,final boolean transparent) {
		stopAutoChangePage();
		runOnUiThread(new Runnable() {
			String termPath;

			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(ContentViewerActivity.this, R.anim.slide_in_right);
				wvFootnote.getSettings().setUseWideViewPort(true);
				try {
					if(termTitle.equalsIgnoreCase("undefined")){
					    txtFootNoteTitle.setText("");
					}
					else{
						txtFootNoteTitle.setText(termTitle);
					}

					termPath = StringUtils
							.generatePagePath(currentPage.getPath()
									+ "/terminology/" + termId + ".html");
					String termString = FileUtils.getHtmlFromAsset(termPath);
					if(transparent)
						termString = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/></head><body style=\"background-color:black !important;\" text = \"white\">@HTML@</body></html>".replace("@HTML@", termString);
					else
						termString = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/></head><body>@HTML@</body></html>".replace("@HTML@", termString);
					loadFoonoteViewData(termString, "file:///" + Consts.BASE_RESOURCE_URL + currentPage.getPath() + "/footnote/", transparent);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				rlFootNote.startAnimation(anim);
				rlFootNote.setVisibility(View.VISIBLE);
				btnMenu.setEnabled(false);
				
			}
		});	
			
	}
	
	@Override
	public void savePageContent(final String htmlPageContent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.writeHtmlFile(mContentPagePath, htmlPageContent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void searchForWeb(final String seachedText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The selected text is appended to the search address as is, and the browser is
				// opened on it.
				Uri uri = Uri.parse("http://www.google.com/#q=" + seachedText);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void sendMail(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtilities.sendMail(ContentViewerActivity.this, content);				
			}
		});
	}

	@Override
	public void copyText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StringUtils.copyTextToClipBoard(text);
			}
		});
	}
	
	// Rebuilds all state for currentPage: history staging, template_string, media tables and the
	// bar buttons. With no page, only the bar is disabled.
	private void initPageContent() {
		firstIndexMediaType = MediaType.UnknownType;
		stopAllAudio();
		isDisableAudioButton = false;

		if (currentPage == null) {
			disableNavigationBar();
		} else {
			// A plain navigation clears the forward stack, as a browser does; history walks and
			// the first call after a restore keep it.
			if(!haveLoadedHistory)
			{
				if(!savedInstance)
				{
					if(forwardHistoryList != null)
					{
						forwardHistoryList.clear();
					}
				}
				else
					savedInstance = false;
				
			}
			else
				haveLoadedHistory = false;
		// The staged keys from cacheBackwardPage and cacheForwardPage are pushed here and then
		// cleared, so each one is pushed once.
		if(PageKey.backwardPageKey != null)
		{
			pushPageToBackwardHistory(PageKey.backwardPageKey.groupNo, PageKey.backwardPageKey.classNo, PageKey.backwardPageKey.pageIndex);
			PageKey.backwardPageKey = null;
		}
		if(PageKey.forwardPageKey !=null)
		{
			pushPageToForwardHistory(PageKey.forwardPageKey.groupNo, PageKey.forwardPageKey.classNo, PageKey.forwardPageKey.pageIndex);
			PageKey.forwardPageKey = null;
			
		}
		checkNextPreBtnState();
			try {			
				mContentPagePath = StringUtils.generatePagePath(
						currentPage.getPath()	+ "/page/index.html");

				template_string = FileUtils	.getHtmlFromAsset(Consts.TEMPLATE_FILE_PATH);

				// The page's [av] markers become buttons and each button image is reset to its
				// play state before the page is shown.
				String content_string = FileUtils.getHtmlFromAsset(mContentPagePath);        
				final AudioListAndHtmlWrapper audioListAndHTMLTemplateWrapper = 
						replaceAVTag(content_string);
				
				content_string = audioListAndHTMLTemplateWrapper.htmlString;
				content_string = content_string.replace("stop-image", "play-image");
				// New player and state maps replace the old ones; stopAllAudio ran above, so the
				// old players were already stopped.
				BaseActivity.avPlayerHash = new HashMap<Integer, AudioPlayerUtil>();
				playingHash = new HashMap<Integer, Boolean>();
				
				
				// Content is inserted before the other placeholders are filled, so an @WIDTH@ or
				// @HIGHLIGHT_COLOR@ inside the page text is replaced too.
				template_string = template_string.replace("@REPLACE_STRING@",content_string);
				template_string = template_string.replace("@HIGHLIGHT_COLOR@","rgba(255, 0, 0, 0.4)");
				if(ApplicationUtils.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
					template_string = template_string.replace("@WIDTH@", "94%");
				}else{
					template_string = template_string.replace("@WIDTH@", "95%");
				}
				spinner.setVisibility(View.VISIBLE);
				// Only the first call loads the view here; later callers load it themselves
				// through reloadWebviewData or LoadWebviewContent.
				if (isFirst) {
					new LoadWebviewContent().execute(template_string);
					isFirst = false;
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (currentPage.getRememberFlag() == 1) {
				btnRemember.setBackgroundResource(R.drawable.btn_remember_on);
			} else {
				btnRemember.setBackgroundResource(R.drawable.btn_remember_off);
			}
			if (currentPage.getFavoriteFlag() == 1) {
				btnRanking.setBackgroundResource(R.drawable.btn_attach_on);
			} else {
				btnRanking.setBackgroundResource(R.drawable.btn_attach_off);
			}

			synchronizebtnMemo();
			edtMemo.setText(currentPage.getMemo());
			txtTitleName.setText(titleName);

			// The current page is saved to preferences as the continued page.
			PreferenceUtils.saveContinuedPage(currentPage.getPageIndex(), currentPage.getTitleGroupNo(),
					currentPage.getTitleClassificationNo());

			isTeachTextVisible = true;
			btnTeacherSheet.setBackgroundResource(R.drawable.btn_teacher_sheet_off);
			
			if(currentPage != null){
				txtPageIndex.setVisibility(View.VISIBLE);
				// Shows the page position as "position/total" from the page DAO.
				txtPageIndex.setText(mPageDao.getPageIndex(currentPage)+"/"+ mPageDao.getTotalOfPage());
			}
			isTeachTextVisible = true;
			btnTeacherSheet.setBackgroundResource(R.drawable.btn_teacher_sheet_off);			
		}
	}
	
	// Used when no page is open, so no button acts on a null page.
	private void disableNavigationBar() {
		btnRanking.setEnabled(false);
		btnNext.setEnabled(false);
		btnPrev.setEnabled(false);
		btnRemember.setEnabled(false);
		btnMemo.setEnabled(false);
	}

	// The memo icon is on when the stored memo is non-empty or when the memo panel is open.
	private void synchronizebtnMemo() {
		if(currentPage.getMemo() != null){
			if (!currentPage.getMemo().equalsIgnoreCase("")) {
				btnMemo.setBackgroundResource(R.drawable.btn_note_on);
			}
			else
			{
				btnMemo.setBackgroundResource(R.drawable.btn_note_off);
			}
		}
		else{
			btnMemo.setBackgroundResource(R.drawable.btn_note_off);
		}
		
	
		if (rlMemo.getVisibility() == View.VISIBLE) {
			btnMemo.setBackgroundResource(R.drawable.btn_note_on);
		}
	}	
	
	// Uses the edit box text rather than the database copy, for moments when the stored page may
	// be out of date.
	private void synchronizebtnMemoWithText() {
		if(("" + edtMemo.getText()).equals("")){
			btnMemo.setBackgroundResource(R.drawable.btn_note_off);
		} else {
			btnMemo.setBackgroundResource(R.drawable.btn_note_on);
		}
	}

	
	// Enables or disables the bar while the memo opens or closes; next and previous are left as
	// they are while the red sheet is up.
	private void synchronizeNavBarWithMemo(final boolean isEnable) {
		btnRanking.setEnabled(isEnable);
		
		if(redSheet.getVisibility() != View.VISIBLE){
			btnNext.setEnabled(isEnable);
			btnPrev.setEnabled(isEnable);
		}
		btnRemember.setEnabled(isEnable && PreferenceUtils.readLearningStatus());
		
		if (isEnable) {
			btnMemo.setBackgroundResource(R.drawable.btn_note_off);
			synchronizebtnMemoWithText();
		} else {
			btnMemo.setBackgroundResource(R.drawable.btn_note_open);	
		}
	
	}
	
	@Override
	protected void closeWebViewContextMenu()
	{
		super.closeWebViewContextMenu();
		// Closing the selection menu may unblock auto page change, so the timer is restarted.
		resetAutoChangePage();
	}
	
	private void reloadWebviewData(int animationId) {
		closeWebViewContextMenu();
		// Requires template_string to have been built for currentPage; the base URL is the page
		// folder so relative resources load.
		wvContentViewer.loadDataWithBaseURL("file:///" + Consts.BASE_RESOURCE_URL + currentPage.getPath() + "/page/", template_string,
				"text/html", "UTF-8", null);
		Animation anim = AnimationUtils.loadAnimation(ContentViewerActivity.this, animationId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The red sheet button is hidden when the slide starts.
				btnSheet.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		wvContentViewer.startAnimation(anim);
	}
	
	// Turns to the next neighbour page; does nothing until LoadNeighborPage has found it. The page
	// being left is staged as a backward entry first.
	private void goToNextPage() {
		if (nextPage != null) {
			cacheBackwardPage();
			Page temp = currentPage;
			stopAllAudio();
			shouldSearch = false;
			currentPage = nextPage;
			if (currentPage == null) {
				currentPage = temp;
			}else{
	            new ContentViewerActivity.LoadNeighborPage().execute();
				btnSheet.setVisibility(View.INVISIBLE);
				String tmpTitle = mTitleDao.getTitleByGroupNoClassNo(
						currentPage.getTitleGroupNo(),
						currentPage.getTitleClassificationNo());
				setTitleName(tmpTitle);
				wvContentViewer.clearView();
				initPageContent();
				// The slide direction follows the page order setting, so the animation matches the
				// swipe.
				reloadWebviewData(Consts.page_order_by_back_to_front? R.anim.slide_in_left_avatar : R.anim.slide_in_right_avatar);
			}
		}
	}
	
	// Same steps as goToNextPage, but using the previous neighbour and the opposite slide.
	private void goToPrevPage() {
		if (prevPage != null) {
			cacheBackwardPage();
			Page temp = currentPage;
			stopAllAudio();
			shouldSearch = false;
			currentPage = prevPage;
			if (currentPage == null) {
				currentPage = temp;
			} else {
                new ContentViewerActivity.LoadNeighborPage().execute();
				btnSheet.setVisibility(View.INVISIBLE);
				String tmpTitle = mTitleDao.getTitleByGroupNoClassNo(
						currentPage.getTitleGroupNo(),
						currentPage.getTitleClassificationNo());
				setTitleName(tmpTitle);
				wvContentViewer.clearView();
				initPageContent();
				reloadWebviewData(Consts.page_order_by_back_to_front? R.anim.slide_in_right_avatar: R.anim.slide_in_left_avatar);
			}
		}
	}
	

	// Steps back through history: pops the top backward key, stages the current page as a forward
	// entry and loads the popped page. With back stack [A, B] on page C, B is shown and C is later
	// pushed onto the forward stack.
	private void goToBackwardPage(){
		if(backwardHistoryList != null && !backwardHistoryList.empty()){
			
				PageKey backPageKey = popPageFromBackwardHistory();
				Page backPage = mPageDao.getPageWithGroupNoClassNoPageIndex(backPageKey.groupNo, backPageKey.classNo, backPageKey.pageIndex);
				
				Page temp = currentPage;
				stopAllAudio();
				shouldSearch = false;
				cacheForwardPage();
				currentPage = backPage;
				// If the popped key no longer matches a page, currentPage stays as it was.
				if (currentPage == null) 
				{
					currentPage = temp;
				}
				else
				{
				new ContentViewerActivity.LoadNeighborPage().execute();
				btnSheet.setVisibility(View.INVISIBLE);
				String tmpTitle = mTitleDao.getTitleByGroupNoClassNo(
					currentPage.getTitleGroupNo(),
					currentPage.getTitleClassificationNo());
				setTitleName(tmpTitle);
				wvContentViewer.clearView();
				// Tells initPageContent to keep the forward stack, which a plain navigation would
				// clear.
				haveLoadedHistory = true;
				initPageContent();
				reloadWebviewData(Consts.page_order_by_back_to_front? R.anim.slide_in_right_avatar:R.anim.slide_in_left_avatar);
				}
			}
		}
	
	// Mirror of goToBackwardPage: pops the forward stack and stages the current page as a backward
	// entry.
	private void goToForwardPage() {
		
		if(forwardHistoryList!=null && !forwardHistoryList.empty()) 
		{
			
	    PageKey forwardPageKey = popPageFromForwardHistory();
	    Page forwardPage = mPageDao.getPageWithGroupNoClassNoPageIndex(forwardPageKey.groupNo, forwardPageKey.classNo, forwardPageKey.pageIndex);
	    Page temp = currentPage;
	    stopAllAudio();
	    shouldSearch = false;
	    cacheBackwardPage();
	    currentPage = forwardPage;
	    if (currentPage == null) {
	      currentPage = temp;
	    } else {
	      new ContentViewerActivity.LoadNeighborPage().execute();
	      btnSheet.setVisibility(View.INVISIBLE);
	      String tmpTitle = mTitleDao.getTitleByGroupNoClassNo(
	          currentPage.getTitleGroupNo(),
	          currentPage.getTitleClassificationNo());
	      setTitleName(tmpTitle);
	      wvContentViewer.clearView();
	      haveLoadedHistory = true;
	      initPageContent();
	      reloadWebviewData(Consts.page_order_by_back_to_front? R.anim.slide_in_left_avatar: R.anim.slide_in_right_avatar);
	    }
	  }
		
	}
	
	


	@Override
	public void onPlayOrStopButtonClick(final int index, final String fileUrl) {
		String mediaPath = Consts.BASE_RESOURCE_URL	+ currentPage.getPath() + "/page/" + fileUrl;
		final MediaType mediaType = FileUtils.mediaType(mediaPath);

		if (mediaType != MediaType.UnknownType) {
			if (mediaType == MediaType.VideoType) {
				playInternalPageVideo(mediaPath);
			} else {
				try {
					playInternalPageAudio(index, mediaPath);
				}
				catch (final Exception e) {}
			}
		}

	}
	
	
	// Stops audio, then opens the player screen only if the file exists; otherwise a warning
	// dialog is shown.
	private void playInternalPageVideo(String mediaPath) {
		stopAllAudio();
		if(mediaPath == null || mediaPath.equals("") || !new File(mediaPath).exists()){
			if(mediaPath==null)
				DialogUtils.createWarningDialog(ContentViewerActivity.this, "\u30a8\u30e9\u30fc", "media file is  null").show();
			else
				DialogUtils.createWarningDialog(ContentViewerActivity.this, "\u30a8\u30e9\u30fc", "\u52d5\u753b\u30d5\u30a1\u30a4\u30eb\u304c\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u305f\u306e\u3067\u3001\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002").show();
			return;
		}else{
			Intent intent = new Intent(ContentViewerActivity.this, 
					VideoPlayerActivity.class);
			intent.putExtra("media_path_key", mediaPath);
			startActivityForResult(intent, VIEW_VIDEO_REQUEST_CODE);
		}
	}
	
	// One player per media index is kept in the shared map and reused; its tag is the index, so
	// listener callbacks report which button to update.
	private void playInternalPageAudio(final int index, final String mediaPath) {
		AudioPlayerUtil playerUtil = BaseActivity.avPlayerHash.get(index);
		if(playerUtil == null){
			playerUtil = new AudioPlayerUtil(ContentViewerActivity.this, mediaPath);	
			playerUtil.audioPlayingListener  = ContentViewerActivity.this;
			playerUtil.tag = index;
			BaseActivity.avPlayerHash.put(index, playerUtil);
		}
		Boolean isPlaying = playingHash.get(index);
		if(isPlaying == null){
			isPlaying = false;
		}
		// A tap on a playing item stops it; otherwise every other player is stopped first so only
		// one item plays.
		if(isPlaying){
			playerUtil.stopPlaying();
		}else{
			
			stopAllAudio();
			int audioPlayErrorCode = playerUtil.startPlaying();		
			
			BaseActivity.avPlayerHash.put(index, playerUtil);
			// Each failure code shows a warning dialog; ILLEGAL_ERROR_NONE needs nothing.
			if(audioPlayErrorCode == AudioPlayerUtil.ILLEGAL_ERROR_FILE_NOT_EXIST){
				DialogUtils.createWarningDialog(ContentViewerActivity.this, "\u30a8\u30e9\u30fc", "\u97f3\u58f0\u30d5\u30a1\u30a4\u30eb\u304c\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u305f\u306e\u3067\u3001\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002").show();
			}
			else if(audioPlayErrorCode == AudioPlayerUtil.ILLEGAL_ERROR_FORMAT_ERROR){
				DialogUtils.createWarningDialog(ContentViewerActivity.this, "\u30a8\u30e9\u30fc", "\u97f3\u58f0\u30d5\u30a1\u30a4\u30eb\u304c\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u305f\u306e\u3067\u3001\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002").show();
			}
			else if(audioPlayErrorCode == AudioPlayerUtil.ILLEGAL_ERROR_NO_IDENTIFICATION){
				DialogUtils.createWarningDialog(ContentViewerActivity.this, "\u30a8\u30e9\u30fc", "\u97f3\u58f0\u30d5\u30a1\u30a4\u30eb\u304c\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u305f\u306e\u3067\u3001\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002").show();
			}
			else if(audioPlayErrorCode == AudioPlayerUtil.ILLEGAL_ERROR_NONE)
			{

			}
		}
	}
	
	// Replaces each [av]name[/av] of a known media type with an audio or video button; markers of
	// unknown type are left in the HTML as they are.
	public AudioListAndHtmlWrapper replaceAVTag(final String htmlData){
		StringBuffer sb = new StringBuffer();
		List<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile(AV_REGULAR_EXPRESSION);
		Matcher m = p.matcher(htmlData);
		int index = 0;
		final AudioListAndHtmlWrapper audioListAndHtmlString = new AudioListAndHtmlWrapper();
		
		while(m.find())
		{
			// The index counts only replaced markers, so button ids run 0, 1, 2 over known media;
			// if the first marker is of unknown type, the next one gets index 0.
			final int mediaIndex = index;	
			list.add(m.group(1));
			String mediaFilea = list.get((list.size() -1));		
			final MediaType mediaType = FileUtils.mediaType(mediaFilea);
			String MEDIA_TEMPLATE = AUDIO_TAG_TEMPLATE;
			if(mediaType == MediaType.UnknownType)
			{					
				continue;
			}
			else {
				if (mediaType == MediaType.AudioType) {
					MEDIA_TEMPLATE = AUDIO_TAG_TEMPLATE;
				} else if (mediaType == MediaType.VideoType) {
					MEDIA_TEMPLATE = VIDEO_TAG_TEMPLATE;
				}
			
				
				// Only audio can become the auto-play item; a video before it does not take that
				// slot.
				if (firstIndexMediaType == MediaType.UnknownType && mediaType == MediaType.AudioType)
				{
					firstIndexMediaType = mediaType;
					firstMediaIndex = mediaIndex;
				}
				
				mediaFilea = mediaFilea.replaceFirst(AV_OPENING_TAG, "");	
				
				mediaFilea = mediaFilea.replaceFirst(AV_CLOSING_TAG, "");	
				
				String audioVideoTagHTML = " " + String.format(MEDIA_TEMPLATE, ""+ mediaIndex, mediaFilea);
				// appendReplacement copies the text since the previous match and then the button,
				// and appendTail after the loop adds the rest.
				m.appendReplacement(sb, audioVideoTagHTML);
				audioListAndHtmlString.addAudioItem(mediaFilea);
				index++;
			}
		}
		m.appendTail(sb);
		
		audioListAndHtmlString.htmlString = sb.toString();
		return audioListAndHtmlString;
	}

	@Override
	public void audioFinishPlayingTime(final int audioTag) {
		final AudioPlayerUtil audioPlayer = BaseActivity.avPlayerHash.get(audioTag);
		playingHash.put(audioTag, false);
		if(audioPlayer != null && !isDisableAudioButton){
			wvContentViewer.loadUrl("javascript:setStopAudioImage(" + String.valueOf(audioTag) + ")");
		}

	}

	@Override
	public void audioStartingPlayingTime(final int audioTag) {
		playingHash.put(audioTag, true);
		final AudioPlayerUtil audioPlayer = BaseActivity.avPlayerHash.get(audioTag);		
		if (audioPlayer != null) {
			wvContentViewer.loadUrl("javascript:setPlayAudioImage(" + String.valueOf(audioTag) + ")");			
		}
	}

	@Override
	public void audioStopPlaying(final int audioTag) {
		final AudioPlayerUtil audioPlayer = BaseActivity.avPlayerHash.get(audioTag);	
		playingHash.put(audioTag, false);
		if (audioPlayer != null) {
			BaseActivity.avPlayerHash.put(audioTag, audioPlayer);
			if (!isDisableAudioButton) {
				wvContentViewer.loadUrl("javascript:setStopAudioImage(" + String.valueOf(audioTag) + ")");
			}
		}
	}

	@Override
	public void audioPausePlaying(final int audioTag) {
	}
	
	// Copies the players to a list first, so the map is not iterated directly while pausing.
	protected void pauseAllAudio() {
		List<AudioPlayerUtil> playerList = new ArrayList<AudioPlayerUtil>(
				BaseActivity.avPlayerHash.values());
		for (int i = 0; i < playerList.size(); i++) {
			AudioPlayerUtil audioPlayerUtil = playerList.get(i);
			audioPlayerUtil.pausePlaying();
		}

	}

	@Override
	public void playAudio(final String text, final String fileUrl) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				wvContentViewer.playAudio(Integer.valueOf(text), fileUrl);			
			}
		});
	}
	
	@Override
	public void playVideo(final String text, final String fileUrl) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				wvContentViewer.playVideo(Integer.valueOf(text), fileUrl);
			}
		});
	}
	
	// Hides the celebration view when its delayed message arrives.
	private class ShowLuckyViewHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			animationForLuckyView(false);
		}
		
		public void sleep(long delayMillis)
		{
		  // Any pending message is removed first, so repeated calls give one hide at the latest
		  // delay.
		  this.removeMessages(0);
		  sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
	private ShowLuckyViewHandler mShowLuckyHandler = new ShowLuckyViewHandler();
	// The show branch starts a zero-offset animation that keeps the view for the set time and
	// schedules the hide after the same delay.
	private void animationForLuckyView(boolean isShow) {
		if (isShow){
			isShowAnimatedView = true;
			rlAnimatedRemember.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
	        // The (int) cast applies to the constant before scaling, so a value of 1.5 would give
	        // 1000 ms.
	        animation.setDuration((int) Consts.PAGE_LUCKY_HANDLER_SLEEP_SECONDS * 1000);
	        rlAnimatedRemember.startAnimation(animation);
	        mShowLuckyHandler.sleep((int) Consts.PAGE_LUCKY_HANDLER_SLEEP_SECONDS * 1000);
		}
		else{
			TranslateAnimation animationEnd = new TranslateAnimation(0, 0, 0, 0);
			animationEnd.setDuration(0);
			rlAnimatedRemember.startAnimation(animationEnd);
	        rlAnimatedRemember.setVisibility(View.GONE);
	        isShowAnimatedView = false;
		}
	}
	
	// Previews a linked page in the side panel without navigating; its media markers are removed
	// because buttons there would have no players.
	@Override
	public void openPageLink(final String groupNo, final String classNo,final String pageIndex) {
		stopAutoChangePage();
		runOnUiThread(new Runnable() {
			String linkedPagePath;

			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(ContentViewerActivity.this,R.anim.slide_in_right);

				wvFootnote.getSettings().setUseWideViewPort(true);

				txtFootNoteTitle.setText("");
				try {

					Page linkedPage = mPageDao.find(Integer.valueOf(pageIndex),Integer.valueOf(groupNo),Integer.valueOf(classNo));
					// A link to a page that is not in the database opens nothing.
					if (linkedPage == null) {
						resetAutoChangePage();
						return;
					}
					linkedPagePath = StringUtils
							.generatePagePath(linkedPage.getPath()+ "/page/index.html");
					String content_string = FileUtils.getHtmlFromAsset(linkedPagePath);	
					content_string  = content_string.replaceAll(ContentViewerActivity.AV_REPLACE_REGULAR_EXPRESSION, " ");
					String htmlContent = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><style>img {max-width: 99%; height:initial}</style><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/data/sylarix.co.jp.bookviewer/files/contents_style.css\"/></head><body>@HTML@</body></html>".replace(
							"@HTML@", content_string);

					loadFoonoteViewData(htmlContent, "file:///"
							+ Consts.BASE_RESOURCE_URL + linkedPage.getPath() + "/page/", false);
					rlFootNote.startAnimation(anim);
					rlFootNote.setVisibility(View.VISIBLE);
					btnMenu.setEnabled(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	
	// Sizes and fills the side panel: full captured height normally, half height and lower alpha
	// for translucent content.
	private void loadFoonoteViewData(String htmlContent, String basePath, boolean transparent) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlFootNote.getLayoutParams();
		this.transparent = transparent;
		// The first call records the layout height as the normal size; later calls reuse it, so
		// halving never compounds.
		if(foonoteHeight == 0){
			foonoteHeight = params.height;
		}
		if(transparent)
			btnMoveTop.setVisibility(View.INVISIBLE);
		else
			btnMoveTop.setVisibility(View.VISIBLE);
		params.height =
				transparent ? foonoteHeight/2 :
				foonoteHeight;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.setMargins(0, 0, 0, 0);
		btnMoveDown.setVisibility(View.INVISIBLE);
		rlFootNote.setLayoutParams(params);
		rlFootNote.setAlpha(transparent ? Consts.FOOTNOTE_TERM_TRANSPARENCY : 1);
		wvFootnote.loadDataWithBaseURL(basePath, htmlContent, "text/html", "UTF-8", null);
	}	
	
	
	// Stages the current page for the backward stack; the next initPageContent pushes it.
	// currentPage must not be null.
	public void cacheBackwardPage()
	{
		PageKey.backwardPageKey = new PageKey();
		PageKey.backwardPageKey.groupNo = currentPage.getTitleGroupNo();
		PageKey.backwardPageKey.classNo = currentPage.getTitleClassificationNo();
		PageKey.backwardPageKey.pageIndex = currentPage.getPageIndex();
	}

	// Stages the current page for the forward stack, used only when stepping back through history.
	public void cacheForwardPage()
	{
		PageKey.forwardPageKey = new PageKey();
		PageKey.forwardPageKey.groupNo = currentPage.getTitleGroupNo();
		PageKey.forwardPageKey.classNo = currentPage.getTitleClassificationNo();
		PageKey.forwardPageKey.pageIndex = currentPage.getPageIndex();
	}	
	
	@Override
	public void openPageInLine(final String groupNo, final String classNo,final String pageIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shouldSearch = false;
				final Page linkedPage = mPageDao.find(Integer.valueOf(pageIndex),Integer.valueOf(groupNo),Integer.valueOf(classNo));
				if(linkedPage != null)
				{
					cacheBackwardPage();
					currentPage = linkedPage;
					String tmpTitle = mTitleDao.getTitleByGroupNoClassNo(
							currentPage.getTitleGroupNo(),
							currentPage.getTitleClassificationNo());
					setTitleName(tmpTitle);
					new ContentViewerActivity.LoadNeighborPage().execute();
					wvContentViewer.clearView();
					initPageContent();
					new LoadWebviewContent().execute(template_string);
				}				
			}
		});				
	}
	
	@Override
	public void webpageFinishLoading() 
	{
			Boolean autoPlay = PreferenceUtils.readAutoPlayStatus();
			if(autoPlay)
			{
				playFirstPageMedia();
			}
			
			boolean onTeacherSheet = PreferenceUtils.readTeacherSheetStatus();
			if(onTeacherSheet)
			{
				hideAllTeacherText();
			}
			else
			{
				showAllTeacherText();
			}
			
			resetAutoChangePage();
			txtTitleName.setEnabled(true);
	}
	
	// Auto page change is blocked while the red sheet, memo or side panel is visible.
	private boolean lockedAutochangePage()
	{
		int visibleRedSheet = redSheet.getVisibility();
		int visibleMemo = rlMemo.getVisibility();
		int visibleFootnote = rlFootNote.getVisibility();
	
		return (visibleRedSheet == View.VISIBLE) || (visibleMemo == View.VISIBLE) || (visibleFootnote == View.VISIBLE);
	}
	
	// Restarts the countdown when it is allowed and enabled; a stored 0 means 5 seconds, so 0
	// gives 5000 ms and 8 gives 8000 ms.
	@Override
	public void resetAutoChangePage() 
	{
		if(!lockedAutochangePage()){
			Boolean autoChange = PreferenceUtils.readAutoChangeStatus();
			if(autoChange)
			{
				int nAutoChangeSecond = PreferenceUtils.readAuChangePageCTime();
				if(nAutoChangeSecond == 0){
					nAutoChangeSecond = 5;
				}
				// Any running timer is cancelled first so only one countdown is ever pending.
				if (autoCchangePageTimer != null){
					autoCchangePageTimer.cancel();
				}
				autoCchangePageTimer = new CountDownTimer(nAutoChangeSecond*1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}
		
					@Override
					public void onFinish() {
						goToNextPage();
					}
				};
				autoCchangePageTimer.start();
			}
		}
	}
	
	@Override
	public void stopAutoChangePage() 
	{
		if (autoCchangePageTimer != null){
			autoCchangePageTimer.cancel();
			
		}
		autoCchangePageTimer = null;
	}
	
	@Override
	public void searchWithKeyword(final String keyword) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {	
				mSlideHolder.toggle();
				edtSearchBox.setText(keyword);
				startSearchKeyWord();
			}
		});		
	}
	
	// If the page has no audio, this passes index 0 and UnknownType.
	public void playFirstPageMedia() {
		wvContentViewer.playFirstPageMedia(firstMediaIndex, firstIndexMediaType);
	}
	
	// Looks up the neighbour pages by group number and page index off the UI thread.
	public class LoadNeighborPage extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Until the lookup is done, the last page's neighbours must not be used.
			nextPage = null;
			prevPage = null;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(Void result) {
			// Refreshes next and previous from the history stacks and ends the restore state set
			// in onCreate.
			checkNextPreBtnState();
			isRotated = false;
		}

		/**
		 * Loads the next and previous pages of the current page.
		 * **/
		@Override
		protected Void doInBackground(Void... params) {
			nextPage = mPageDao.getNextPage( currentPage.getTitleGroupNo(), currentPage.getPageIndex());
			prevPage = mPageDao.getPrevPage( currentPage.getTitleGroupNo(),currentPage.getPageIndex());
			return null;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the title list and finishes this screen; the event is still
		// passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ContentViewerActivity.this,
					TitleListActivity.class);
			startActivity(intent);
			finish();
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void sendMailAttachFile(String fileName){
		// The full path is resolved on the calling thread; file errors during sending are only
		// logged.
		final String fullPath = FileUtils.attackFileFullPath(fileName);
		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try {
					CommonUtilities.sendMail(ContentViewerActivity.this, "", fullPath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
}
