/*
 * Builds the text-selection context menu for a ContentWebView and runs page scripts for the item
 * the user picks. When the menu is created, the mode is stored on the view. After any item is
 * clicked, the page is told to check for changes and the mode is closed.
 */
package sylarix.co.jp.bookviewer.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import sylarix.co.jp.pressurevessels.R;

public final class WebViewActionMode implements ActionMode.Callback {
	private ContentWebView webView;
	
	public WebViewActionMode(ContentWebView webview) {
		setWebView(webview);
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.highlight:
			// The highlight is started first, then any search-text highlight is cleared.
			webView.loadUrl("javascript:startHighlightAction()");
			webView.loadUrl("javascript:removehighlightSearchText()");
			break;
		case R.id.delete:

			webView.loadUrl("javascript:removehighlightSearchText()");
			String className = webView.getHighlightedClass();
			// The stored class is wrapped in single quotes, so a class name that holds a quote
			// would break the script.
			webView.loadUrl("javascript:removeSelectedHighlight('"+ className+"')");
			break;
	        	
		case R.id.search_web:
			webView.loadUrl("javascript:getSelectionText()");
			break;

		case R.id.send_mail:
			webView.loadUrl("javascript:sendMail()");
			break;
		case R.id.copy_text:
			webView.loadUrl("javascript:copyText()");
			break;
		default:
			break;
		}

		// Runs for every item, including unknown ones, so page changes are checked after each
		// action.
		webView.loadUrl("javascript:checkChangedAndGetData()");
		mode.finish();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Lets ContentWebView.getMode return this mode while the menu is open.
		webView.setActionMode(mode);
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.slection_mode_context_menu, mode.getMenu());
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells Android that the menu was not changed.
		return false;
	}
	
	public ContentWebView getWebView() {
		return webView;
	}
	
	public void setWebView(ContentWebView webView) {
		this.webView = webView;
	}
}
