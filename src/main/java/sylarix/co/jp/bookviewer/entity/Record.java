/*
 * Holds one row of the records table: category and quiz numbers, try and incorrect counts, the
 * last answer, a select box string, a content id and the last incorrect count. A record can be
 * built from values or from a cursor row. The keyword field has no column and is set only through
 * its setter. getLastAnswered exposes the stored last answer only when the record has been tried
 * or the value is 2.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

public class Record extends BaseEntity {
    public final static String TABLE_NAME = "records";
    public final static String CATEGORY_NO = "category_no";
    public final static String QUIZ_NO = "quiz_no";
    public final static String TRY_COUNT = "try_count";
    public final static String INCORRECT_COUNT = "incorrect_count";
    public final static String LAST_ANSWERED = "last_answered";
    public final static String SELECT_BOX = "selectbox";
    public final static String CONTENT_ID = "content_id";
    public final static String LAST_INCORRECT_COUNT = "last_incorrect_count";
    public final static String DEFAULT_SORT_ORDER = "category_no ASC";

    /**
     * Same order as the value constructor's parameters, from category_no to last_incorrect_count.
     */
    public final static String[] COLUMNS = new String[]{Record.CATEGORY_NO, Record.QUIZ_NO,
            Record.TRY_COUNT, Record.INCORRECT_COUNT,
            Record.LAST_ANSWERED, Record.SELECT_BOX, Record.CONTENT_ID, Record.LAST_INCORRECT_COUNT};

    private int mCategoryNo;
    private int mQuizNo;
    private int mTryCount;
    private int mIncorrectCount;
    /**
     * Boxed so getLastAnswered can return null; both constructors and the int setter always store
     * a value, so the field itself never holds null.
     */
    private Integer mLastAnswered;
    private String mSelectBox;
    private String mKeyword;
    private String mContentId;
    private int mLastIncorrectCount;

    public Record(int mCategoryNo, int mQuizNo, int mTryCount, int mIncorrectCount, int mLastAnswered,
          String mSelectBox, String mContentId, int mLastIncorrectCount) {
        this.mCategoryNo = mCategoryNo;
        this.mQuizNo = mQuizNo;
        this.mTryCount = mTryCount;
        this.mIncorrectCount = mIncorrectCount;
        this.mLastAnswered = mLastAnswered;
        this.mSelectBox = mSelectBox;
        this.mContentId = mContentId;
        this.mLastIncorrectCount = mLastIncorrectCount;
    }

    /**
     * Reads each column by name from the cursor's current row, so all eight columns must be
     * present; mKeyword stays null.
     */
    public Record(Cursor c) {
        this.mCategoryNo = c.getInt(c.getColumnIndex(Record.CATEGORY_NO));
        this.mQuizNo = c.getInt(c.getColumnIndex(Record.QUIZ_NO));
        this.mTryCount = c.getInt(c.getColumnIndex(Record.TRY_COUNT));
        this.mIncorrectCount = c.getInt(c.getColumnIndex(Record.INCORRECT_COUNT));
        this.mLastAnswered = c.getInt(c.getColumnIndex(Record.LAST_ANSWERED));
        this.mSelectBox = c.getString(c.getColumnIndex(Record.SELECT_BOX));
        this.mContentId = c.getString(c.getColumnIndex(Record.CONTENT_ID));
        this.mLastIncorrectCount = c.getInt(c.getColumnIndex(Record.LAST_INCORRECT_COUNT));
    }

    public int getCategoryNo() {
        return mCategoryNo;
    }

    public void setCategoryNo(int categoryNo) {
        this.mCategoryNo = categoryNo;
    }

    public int getQuizNo() {
        return mQuizNo;
    }

    public void setQuizNo(int quizNo) {
        this.mQuizNo = quizNo;
    }

    public int getTryCount() {
        return mTryCount;
    }

    public void setTryCount(int tryCount) {
        this.mTryCount = tryCount;
    }

    public int getIncorrectCount() {
        return mIncorrectCount;
    }

    public void setIncorrectCount(int inCorrectCount) {
        this.mIncorrectCount = inCorrectCount;
    }

    /**
     * Returns the stored value when tryCount is above 0; otherwise only a stored 2 is returned,
     * and anything else gives null. Example: tryCount 0 with lastAnswered 1 gives null, tryCount 0
     * with lastAnswered 2 gives 2, and tryCount 3 with lastAnswered 0 gives 0.
     */
    public Integer getLastAnswered() {
        if (mTryCount > 0) {
            return this.mLastAnswered;
        }
        // The comparison unboxes the field, which relies on the field never being null.
        if(mLastAnswered==2){
            return this.mLastAnswered;
        }
        return null;
    }

    public void setLastAnswered(int lastAnswered) {
        this.mLastAnswered = lastAnswered;
    }

    public String getSelectBox() {
        return mSelectBox;
    }

    public void setSelectBox(String selectBox) {
        this.mSelectBox = selectBox;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public int getLastIncorrectCount() {
        return mLastIncorrectCount;
    }

    public void setLastIncorrectCount(int mLastIncorrectCount) {
        this.mLastIncorrectCount = mLastIncorrectCount;
    }
}
