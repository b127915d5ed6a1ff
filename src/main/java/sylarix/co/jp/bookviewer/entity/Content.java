/*
 * Represents one content item as a row of the SQLite table contents. The string constants name the
 * table and columns, constructors build an item from values or from a Cursor row, and nested
 * classes hold the integer codes for purchase type, content type and state.
 */
package sylarix.co.jp.bookviewer.entity;

import android.database.Cursor;

public class Content {
	public static final String TABLE_NAME = "contents";
    public static final String CONTENT_ID = "content_id";
    public static final String PURCHASE_TYPE = "purchase_type";
    public static final String CONTENT_TYPE = "content_type";
    public static final String NAME = "name";
    public static final String STATE = "state";
    public static final String VERSION = "version";
	public static final String NEW_NAME = "new_name";
    public static final String DEFAULT_SORT_ORDER = CONTENT_ID + " ASC";
    /**
     * Projection listing all seven columns; the Cursor constructor looks each column up by name,
     * so a query must include every one of them, in any order.
     */
    public static final String[] COLUMNS = new String[]{
        CONTENT_ID,
        CONTENT_TYPE,
        PURCHASE_TYPE,
        NAME,
        STATE,
        VERSION,
		NEW_NAME
    };
    
	private String  contentId;
	
	/**
	 * Defaults for constructors that skip these fields: purchase type and content type 0, state 1
	 * (the value of ContentState.PURCHASED), version 1, and no new name.
	 */
	private int purchaseType = 0;
	private int contentType = 0;
	private String name = null;
	private int state = 1;
	private int version = 1;
	private String newName = null;
    
    public Content() {
    }

    public Content(
    		String contentId,
    		int purchaseType,
    		int contentType,
    		String name,
    		int state,
			int version) {
    	this.contentId = contentId;
    	this.purchaseType = purchaseType;
        this.contentType = contentType;
        this.name = name;
        this.state = state;
		this.version = version;
    }

   	public Content(
   			String contentId,
    		int purchaseType,
    		int contentType,
    		String name,
    		int state,
			int version,    		
    		String contentNewName) {
    	this.contentId = contentId;
    	this.purchaseType = purchaseType;
        this.contentType = contentType;
        this.name = name;
        this.state = state;
        this.version = version;
        this.newName = contentNewName;
    }
   	
    /**
     * Leaves purchaseType and contentType at 0 and newName null.
     */
    public Content(String id,
    		String name,
    		int state,
			int version) {
    	this.contentId = id;
    	this.name = name;
    	this.state = state;
		this.version = version;
    }
    
    /**
     * Stores the description as the name; state keeps its default of 1.
     */
    public Content(String productId,
    		String description,
			int version) {
    	this.contentId = productId;
    	this.name = description;
		this.version = version;
    }

    /**
     * Reads only the current row, so the cursor must already be positioned on one.
     */
    public Content(Cursor c) {
    	this.contentId 		= c.getString(c.getColumnIndex(CONTENT_ID));
    	this.contentType 	= c.getInt(c.getColumnIndex(CONTENT_TYPE));
    	this.purchaseType 	= c.getInt(c.getColumnIndex(PURCHASE_TYPE));
        this.name 			= c.getString(c.getColumnIndex(NAME));
        this.state 			= c.getInt(c.getColumnIndex(STATE));
        this.version 		= c.getInt(c.getColumnIndex(VERSION));
        this.newName		= c.getString(c.getColumnIndex(NEW_NAME));
    }

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}  
	
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(int purchaseType) {
		this.purchaseType = purchaseType;
	}

	/**
	 * getId and setId read and write contentId, the content_id column.
	 */
	public String getId() {
		return contentId;
	}

	public void setId(String id) {
		this.contentId = id;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Learning progress codes 0 to 4; this class and ContentState share the values 0 to 2 under
	 * matching names.
	 */
	public class ProcessLearningState{
	    public static final int NOT_YET_PURCHASED 	= 0;
	    public static final int PURCHASED 			= 1;
	    public static final int DOWNLOADED 			= 2;
	    public static final int ANSWERED 			= 3;
	    public static final int COMPLETED 			= 4;
	}
	
	public class PurchaseType {
	    public static final int BUILT_IN 	= 0;
	    public static final int STORE 		= 1;
	    public static final int LINCENSE	= 2;
	}

    public class ContentType {
	    public static final int SINGLE_ITEM 	= 0;
	    public static final int SET 			= 1;
	}
    
    /**
     * Codes above 2 combine download, update, expiry and removal into one value, e.g. 5 means
     * expired with a new update.
     */
    public class ContentState {
	    public static final int NOT_YET_PURCHASE 						= 0;
	    public static final int PURCHASED 								= 1;
	    public static final int DOWNLOADED 								= 2;
	    public static final int NEW_UPDATE 								= 3;
	    public static final int DOWNLOADED_AND_EXPIRED 					= 4;
	    public static final int EXPIRED_AND_NEW_UPDATE 					= 5;
	    public static final int DOWNLOADED_AND_EXPIRED_AND_REMOVED 		= 6;
	    public static final int NEW_UPDATE_AND_EXPIRED_AND_REMOVED 		= 7;
	}
}
