/*
 * Provides a WebView for book pages that drives page scripts through javascript: URLs. It forces
 * its own text-selection menu by wrapping every action-mode request in a WebViewActionMode. Play
 * requests go to an AppMediaInterface, which must be set before playAudio or playVideo is called.
 * It also stores the highlight class and the current ActionMode, both used by the selection menu.
 */
package sylarix.co.jp.bookviewer.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.webkit.WebView;

import sylarix.co.jp.bookviewer.app_interface.AppMediaInterface;
import sylarix.co.jp.bookviewer.util.MediaType;

import java.util.HashMap;

@SuppressLint("NewApi")
public class ContentWebView extends WebView {

	// Listener for audio and video playback
	private AppMediaInterface mediaListener;
	private ActionMode actionMode;
	private Handler mHandler;
	/**
	 * Highlight class name that the delete action sends to removeSelectedHighlight.
	 */
	private String highlightedClass;
	/**
	 * Public map from an integer key to a boolean; no method of this class reads or writes it.
	 */
	public HashMap<Integer,Boolean> playingMap;

	public ContentWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContentWebView(Context context, AttributeSet attrs) {
		super(context, attrs); 
	}

	public ContentWebView(Context context) {
		super(context);
	}

	public ActionMode startActionMode(ActionMode.Callback callback) {
		// The caller's callback is ignored, so the selection menu is always WebViewActionMode's
		// menu.
		return super.startActionMode(new WebViewActionMode(this));
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}


	public void setAppMediaInterface(AppMediaInterface mediaInterface) {
		this.mediaListener = mediaInterface;
	}

	public String getHighlightedClass() {
		return highlightedClass;
	}

	public void setHighlightedClass(String highlightedClass) {
		this.highlightedClass = highlightedClass;
	}

	public ActionMode getMode(){
		return this.actionMode;
	}

	public void setActionMode(ActionMode actionMode){
		this.actionMode = actionMode;
	}


	public void playAudio(int mediaID,String mediapath){
		// Audio and video both go to onPlayOrStopButtonClick, so the listener sees the same call
		// for either type.
		mediaListener.onPlayOrStopButtonClick(mediaID, mediapath);
	}
	
	public void playVideo(int mediaID,String mediapath){
		mediaListener.onPlayOrStopButtonClick(mediaID, mediapath);
	}

	public void savePageContent(){
		loadUrl("javascript:checkChangedAndGetData()");
	}
	
	public boolean playFirstPageMedia() {
		loadUrl("javascript:playFirstPageMedia()");
		
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means this view never steals touch events from its children.
		return false;
	}

	public boolean playFirstPageMedia(int mediaID, MediaType mediaType) {
		String playFirstMediaJsFuncStr = null;


		if (mediaType == MediaType.VideoType) {
			// For example, mediaID 2 with VideoType loads javascript:autoPlayVideoAtIndex(2).
			playFirstMediaJsFuncStr = "autoPlayVideoAtIndex("+mediaID+")";
		}else{

			if (mediaType == MediaType.AudioType) {
				// If the type is neither video nor audio, the string stays null and
				// "javascript:null" is loaded.
				playFirstMediaJsFuncStr = "autoPlayAudioAtIndex("+mediaID+")";

			}
			
		}
		
		loadUrl("javascript:"+playFirstMediaJsFuncStr);
		
		return true;
	}

}
