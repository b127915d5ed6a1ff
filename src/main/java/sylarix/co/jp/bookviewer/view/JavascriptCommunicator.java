/*
 * Exposes Java methods to page JavaScript through @JavascriptInterface. Each method forwards its
 * arguments unchanged to the current ApplicationCallback. The exception is the footnote and
 * terminology calls, whose integer page flag becomes a boolean. Android runs these methods on a
 * WebView background thread, so the callback must handle threading. The callback must be non-null
 * when the page calls in, and it can be swapped through the setter.
 */
package sylarix.co.jp.bookviewer.view;

import android.webkit.JavascriptInterface;

public class JavascriptCommunicator {
	private ApplicationCallback applicationCallback;

	public JavascriptCommunicator(ApplicationCallback applicationCallback) {
		setApplicationCallback(applicationCallback);
	}

	public ApplicationCallback getApplicationCallback() {
		return applicationCallback;
	}

	public void setApplicationCallback(ApplicationCallback applicationCallback) {
		this.applicationCallback = applicationCallback;
	}
	/**
	 * Only methods with this annotation can be reached from page scripts on newer Android
	 * releases.
	 */
	@JavascriptInterface
	public void openContextMenu(String highlightedClass){
		this.applicationCallback.openContextMenu(highlightedClass);
	}
	
	@JavascriptInterface
	public void openFootNote(String title,String footnoteID,int isOnCurrentPage){
		// Only 1 maps to true; for example, 0 or 2 both give false.
		this.applicationCallback.openFootNote(title, footnoteID,isOnCurrentPage == 1 ? true : false);
	}
	
	@JavascriptInterface
	public void savePageContent(String pageContent){
		this.applicationCallback.savePageContent(pageContent);
	}
	
	@JavascriptInterface
	public void searchForWeb(String text){
		this.applicationCallback.searchForWeb(text);
	}
	
	@JavascriptInterface
	public void sendMail(String mailContent){
		this.applicationCallback.sendMail(mailContent);
	}
	
	@JavascriptInterface
	public void openImageViewer(String imgName){
		this.applicationCallback.openImageViewer(imgName);
	}
	
	@JavascriptInterface
	public void searchWithKeyword(String keyword){
		this.applicationCallback.searchWithKeyword(keyword);
	}
	
	@JavascriptInterface
	public void hideTeacherSheet(String isHidden){
		this.applicationCallback.hideTeacherSheet(isHidden);
	}
	
	@JavascriptInterface
	public void openDeviceApp(String appID){
		this.applicationCallback.openDeviceApp(appID);
	}
	
	@JavascriptInterface
	public void openTerminology(String title,String termID,int isOnCurrentPage){
		// Uses the same flag rule as openFootNote: 1 gives true and every other value gives false.
		this.applicationCallback.openTerminology(title, termID,isOnCurrentPage == 1 ? true : false);
	}
	
	@JavascriptInterface
	public void copyText(String copiedText){
		this.applicationCallback.copyText(copiedText);
	}
	
	@JavascriptInterface
	public void playAudio(String mediaID,String mediapath){
		this.applicationCallback.playAudio(mediaID, mediapath);
	}
	
	@JavascriptInterface
	public void playVideo(String mediaID,String mediapath){
		this.applicationCallback.playVideo(mediaID, mediapath);
	}
	
	@JavascriptInterface
	public void openPageLink(String bookCode,String pageName,String book_view_model ) {
		this.applicationCallback.openPageLink(bookCode, pageName, book_view_model);
	}
	
	@JavascriptInterface
	public void openPageInLine(String bookCode,String pageName,String book_view_model ) {
		this.applicationCallback.openPageInLine(bookCode, pageName, book_view_model);
	}

	@JavascriptInterface
	public void sendMailAttachFile( String filePath) {
		applicationCallback.sendMailAttachFile(filePath);
	}
}
