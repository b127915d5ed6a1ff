/*
 * Holds one entry of the titles table, built from explicit values or from a cursor row, and
 * ordered by group then classification number. Beside the six stored columns it keeps three page
 * counters that neither constructor reads or sets, so they stay 0 until callers use the setters.
 * Because the class is Serializable, all nine fields travel with serialized copies.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

import java.io.Serializable;

public class Title implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "titles";

	public static final String ID = "id";
	public static final String CLASSIFICATION_NO = "classification_no";
	public static final String GROUP_NO = "group_no";
	public static final String INDENT = "indent";
	public static final String TITLE = "title";
	public static final String CONTENT_ID = "content_id";

	/**
	 * Example: rows with (group, classification) of (1,2), (1,1) and (0,5) come back as (0,5),
	 * (1,1), (1,2).
	 */
	public static final String DEFAULT_SORT_ORDER = GROUP_NO + " ASC, " + CLASSIFICATION_NO + " ASC";

	private int mId;
	private String mContentId;
	private int mGroupNo;
	private int mClassificationNo;
	private int mIndent;
	private String mTitle;
	/**
	 * These three page values have no column constant and are not read from the cursor; they hold
	 * only in-memory state.
	 */
	private int mRememberPage;
	private int mPageSum;
	private int mPagePosition;

	public Title(int mId, String mContentId, int mGroupNo, int mClassificationNo, int mIndent, String mTitlle) {
		this.mId = mId;
		this.mContentId = mContentId;
		this.mGroupNo = mGroupNo;
		this.mClassificationNo = mClassificationNo;
		this.mIndent = mIndent;
		this.mTitle = mTitlle;

	}

	/**
	 * Requires all six named columns in the cursor's projection and reads the current row without
	 * moving the cursor.
	 */
	public Title(Cursor c) {
		this.mId = c.getInt(c.getColumnIndex(ID));
		this.mContentId = c.getString(c.getColumnIndex(CONTENT_ID));
		this.mGroupNo = c.getInt(c.getColumnIndex(GROUP_NO));
		this.mClassificationNo = c.getInt(c.getColumnIndex(CLASSIFICATION_NO));
		this.mIndent = c.getInt(c.getColumnIndex(INDENT));
		this.mTitle = c.getString(c.getColumnIndex(TITLE));

	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getContentId() {
		return mContentId;
	}

	public void setContentId(String mContentId) {
		this.mContentId = mContentId;
	}

	public int getGroupNo() {
		return mGroupNo;
	}

	public void setGroupNo(int mGroupNo) {
		this.mGroupNo = mGroupNo;
	}

	public int getClassificationNo() {
		return mClassificationNo;
	}

	public void setClassificationNo(int mClassificationNo) {
		this.mClassificationNo = mClassificationNo;
	}

	public int getIndent() {
		return mIndent;
	}

	public void setIndent(int mIndent) {
		this.mIndent = mIndent;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getRememberPageCount() {
		return mRememberPage;
	}

	public void setRememberPageCount(int mRememerPage) {
		this.mRememberPage = mRememerPage;
	}

	public int getPageSum() {
		return mPageSum;
	}

	public void setPageSum(int pageSum) {
		this.mPageSum = pageSum;
	}

	public int getPagePosition() {
		return mPagePosition;
	}

	public void setPagePosition(int pagePosition) {
		this.mPagePosition = pagePosition;
	}
}
