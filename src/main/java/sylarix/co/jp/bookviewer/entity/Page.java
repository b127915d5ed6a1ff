/*
 * Represents one row of the pages table: its position (title group, classification and page
 * index), file path, remember and favorite flags, memo, plain text and content id. Instances are
 * built either from explicit values or from a cursor row. Two extra display fields, a short text
 * and a title name, are not loaded from the database and are filled only through their setters.
 * editAroundText derives a truncated preview from the plain text.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

import java.io.Serializable;

public class Page implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static String TABLE_NAME = "pages";
	public final static String ID = "id";
	public final static String PAGE_INDEX = "page_index";
	public final static String PATH = "path";
	public final static String TITLE_GROUP_NO = "title_group_no";
	public final static String TITLE_CLASSIFICATION_NO = "title_classification_no";
	public final static String REMEMBER_FLAG = "remember_flg";
	public final static String FAVORITE_FLAG = "favorite_flg";
	public final static String MEMO = "memo";
	public final static String PLAIN_TEXT = "plain_text";
	public final static String CONTENT_ID = "content_id";
	public final static String LATEST_NOTE_TIME = "latest_note_time";
	public final static String LATEST_BOOKMARK_TIME = "latest_bookmark_time";
	/**
	 * Orders pages by title group, then classification, then page index, all ascending, which are
	 * the three numbers that locate a page.
	 */
	public final static String SORT_ORDER = "title_group_no ASC, title_classification_no ASC, page_index ASC";

    /**
     * Display-only value with no column constant; null until a caller sets it, as is mTitleName.
     */
    private String mShortText;

    private String mTitleName;
	
	private int mId;
	private int mPageIndex;
	private String mPath;
	private int mRememberFlag;
	private int mFavoriteFlag;
	private String mMemo;
	private String mPlainText;
	private String mContentId;
	private int mTitleGroupNo;
	private int mTitleClassificationNo;

	/**
	 * Leaves mId at its default of 0, so setId must be called when the id is needed.
	 */
	public Page(int PageIndex, String Path, int TitleGroupNo, int TitleClassificationNo, int RememberFlag, int FavoriteFlag, 
	        String Memo, String PlainText, String ContentId) {
        mPageIndex = PageIndex;
        mPath = Path;
        mTitleGroupNo = TitleGroupNo;
        mTitleClassificationNo = TitleClassificationNo;
        mRememberFlag = RememberFlag;
        mFavoriteFlag = FavoriteFlag;
        mMemo = Memo;
        mPlainText = PlainText;
        mContentId = ContentId;
    }

    public Page(Cursor c){
		// The id column is optional: when the query did not select it, getColumnIndex returns -1
		// and mId keeps 0. The remaining columns are read without this check, so they must be
		// present.
		int columnIndex = c.getColumnIndex("id");
		if(columnIndex!=-1){
			this.mId = c.getInt(columnIndex);
		}
		this.mPageIndex = c.getInt(c.getColumnIndex(Page.PAGE_INDEX));
		this.mPath = c.getString(c.getColumnIndex(Page.PATH));
		this.mTitleGroupNo = c.getInt(c.getColumnIndex(Page.TITLE_GROUP_NO));
		this.mTitleClassificationNo = c.getInt(c.getColumnIndex(Page.TITLE_CLASSIFICATION_NO));
		this.mRememberFlag = c.getInt(c.getColumnIndex(Page.REMEMBER_FLAG));
		this.mFavoriteFlag = c.getInt(c.getColumnIndex(Page.FAVORITE_FLAG));
		this.mPlainText = c.getString(c.getColumnIndex(Page.PLAIN_TEXT));

		this.mMemo = c.getString(c.getColumnIndex(Page.MEMO));
        this.mContentId = c.getString(c.getColumnIndex(Page.CONTENT_ID));
	}

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int PageIndex) {
        this.mPageIndex = PageIndex;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String Path) {
        this.mPath = Path;
    }

    public int getRememberFlag() {
        return mRememberFlag;
    }

    public void setRememberFlag(int RememberFlag) {
        this.mRememberFlag = RememberFlag;
    }

    public int getFavoriteFlag() {
        return mFavoriteFlag;
    }

    public void setFavoriteFlag(int FavoriteFlag) {
        this.mFavoriteFlag = FavoriteFlag;
    }

    public String getMemo() {
        return mMemo;
    }

    public void setMemo(String Memo) {
        this.mMemo = Memo;
    }

    public String getPlainText() {
        return mPlainText;
    }

    public void setPlainText(String PlainText) {
        this.mPlainText = PlainText;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String ContentId) {
        this.mContentId = ContentId;
    }

    public String getShortText() {
        return mShortText;
    }

    public void setShortText(String mShortText) {
        this.mShortText = mShortText;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public void setTitleName(String mTitleName) {
        this.mTitleName = mTitleName;
    }

    /**
     * Builds the preview from the page's own mPlainText after trimming. Text of 10 or more
     * characters is cut to its first 10 plus "...": "  abcdefghijkl " gives "abcdefghij...", and
     * exactly "abcdefghij" also gains "..."; shorter text is returned trimmed. mPlainText must be
     * non-null.
     */
    public String editAroundText(String text) {
        String shortString = mPlainText.trim();

        if (shortString.length() >= 10) {
            shortString = shortString.substring(0, 10) + "...";
        }
        return shortString;
    }

    public int getTitleGroupNo() {
        return mTitleGroupNo;
    }

    public void setTitleGroupNo(int mTitleGroupNo) {
        this.mTitleGroupNo = mTitleGroupNo;
    }

    public int getTitleClassificationNo() {
        return mTitleClassificationNo;
    }

    public void setTitleClassificationNo(int mTitleClassificationNo) {
        this.mTitleClassificationNo = mTitleClassificationNo;
    }
}
