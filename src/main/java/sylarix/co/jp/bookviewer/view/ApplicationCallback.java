/*
 * Lists the actions that page JavaScript can ask the app to perform, such as notes, media, mail,
 * search and page links. JavascriptCommunicator forwards each bridge call to one of these methods.
 */
package sylarix.co.jp.bookviewer.view;

public interface ApplicationCallback {
	void openContextMenu(String highlightedClass);
	void openFootNote (String title, String footnoteID,boolean isOnCurrentPage);
	void savePageContent(String pageContent);
	void searchForWeb(String text);
	void sendMail(String mailContent);
	void openImageViewer (String imageURL);
	void searchWithKeyword (String keyword);
	/**
	 * The hidden state arrives as the raw string from the page, not as a boolean.
	 */
	void hideTeacherSheet (String isHidden);
	void openDeviceApp (String appID);
	void openTerminology (String title,String termID,boolean isOnCurrentPage);
	void copyText(String copiedText);
	void playAudio(String index, String fileUrl);
	void playVideo(String index, String fileUrl);
	void openPageLink (String bookCode,String pageName,String book_view_model);
	void openPageInLine (String bookCode,String pageName,String book_view_model);
	void sendMailAttachFile(String path);
}
