/*
 * Describes one sub-content both as a row of the subcontents table and as a Gson JSON object. The
 * string constants name the table columns, and COLUMNS gives the projection that the full Cursor
 * constructor needs. The nested classes hold the int codes stored in state and related fields.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class SubContent {
	//<constant>
	public static final String TABLE_NAME = "subcontents";
	public static final String PARENT_CONTENT_ID = "parent_content_id";
	public static final String CONTENT_ID = "content_id";
	public static final String NAME = "name";
	public static final String VERSION = "version";
	public static final String STATE = "state";

	public class ContentType {
		/*item đơn lẻ*/
		public final static int SINGLE_ITEM = 0;
		/*item là một dãy*/
		public final static int SET = 1;
	}

	public class ContentState {

		public final static int NOT_YET_PURCHASE = 0; // Chưa mua
		public final static int PURCHASED = 1;// Đã mua nhưng chưa được download.
		public final static int DOWNLOADED = 2;// Đã download
		public final static int NEW_UPDATE = 3; // Mới cập nhật
		public final static int DOWNLOADED_AND_EXPIRED = 4;
		public final static int EXPIRED_AND_NEW_UPDATE = 5;
		public final static int DOWNLOADED_AND_EXPIRED_AND_REMOVED = 6;
		public final static int NEW_UPDATE_AND_EXPIRED_AND_REMOVED = 7;
	}

	/*mục đích mua 0: build in, 1 store, 2: license*/
	public class PurchaseType {
		public final static int BUILT_IN = 0;
		public final static int STORE = 1;
		public final static int LINCENSE = 2;
	}

	/**
	 * Must list every column the five-column Cursor constructor reads; a query with a narrower
	 * projection makes getColumnIndex return -1 for the missing column.
	 */
	public final static String[] COLUMNS = { PARENT_CONTENT_ID, CONTENT_ID, NAME, VERSION, STATE };
	public static final String DEFAULT_SORT_ORDER = CONTENT_ID + " ASC";

	//</constant>

	@SerializedName("parent_content_id")
	private String parentContentId = null;

	/**
	 * The JSON key is contentId rather than the content_id column name, so the JSON and database
	 * names differ for this field.
	 */
	@SerializedName("contentId")
	private String contentId = null;

	/*tên*/
	@SerializedName("name")
	private String name = null;
	/**
	 * Defaults apply when neither JSON nor a cursor supplies a value: version 1 and state 1, which
	 * equals ContentState.PURCHASED.
	 */
	@SerializedName("version")
	private int version = 1;

	/*trạng thái mua hàng, xem ContentState*/
	@SerializedName("state")
	private int state = 1;

	public SubContent() {
	}

	public SubContent(Cursor c) {
		this.parentContentId = c.getString(c.getColumnIndex(PARENT_CONTENT_ID));
		this.contentId = c.getString(c.getColumnIndex(CONTENT_ID));
		this.name = c.getString(c.getColumnIndex(NAME));
		this.version = c.getInt(c.getColumnIndex(VERSION));
		this.state = c.getInt(c.getColumnIndex(STATE));
	}

	/**
	 * The boolean only selects this overload and is not read. Only name and content id come from
	 * the cursor, so parent id stays null, version 1 and state 1.
	 */
	public SubContent(Cursor c, boolean flg) {
		this.name = c.getString(c.getColumnIndex(NAME));
		this.contentId = c.getString(c.getColumnIndex(CONTENT_ID));
	}

	public SubContent(String parentContentId, String contentId, String name, int version, int state) {
		this.parentContentId = parentContentId;
		this.contentId = contentId;
		this.name = name;
		this.version = version;
		this.state = state;
	}

	public String getParentContentId() {
		return parentContentId;
	}

	public void setParentContentId(String parentContentId) {
		this.parentContentId = parentContentId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * A separate code set from ContentState: 0 to 2 share names there, but 3 means ANSWERED here
	 * and NEW_UPDATE in ContentState, so check which set a stored value belongs to.
	 */
	public class ProcessLearningState{
		public final static int NOT_YET_PURCHASED		= 0;
		public final static int PURCHASED				= 1;
		public final static int DOWNLOADED 			= 2; 
		public final static int ANSWERED				= 3;		
		public final static int COMPLETED				= 4;		
	};

}
