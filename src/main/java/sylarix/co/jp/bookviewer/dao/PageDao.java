/*
 * Data access for the pages table. It stores, toggles and queries per-page flags, memos and
 * timestamps, and walks pages in group and page_index order. Each query method uses the shared
 * transaction database when mInTransaction is set and otherwise opens a writable one from mHelper.
 * The learning and star filters come from pageConditionWithMode and are appended to the WHERE
 * clauses. Reading position is computed by counting rows before a page.
 */
package sylarix.co.jp.bookviewer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sylarix.co.jp.bookviewer.entity.Page;
import sylarix.co.jp.bookviewer.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys pages by the triple title_group_no, title_classification_no, page_index, which every
 * single-row update below matches on.
 */
public class PageDao extends BaseDao<Page>{

	public PageDao(Context context){
		super(context);
	}
	
	public PageDao(SQLiteDatabase db){
        super(db);
    }
	
	/**
	 * レコードを挿入
	 * 
	 * @param p
	 */
	public long put(Page p){
        // Copies the Page fields into column values; latest_note_time and latest_bookmark_time are
        // not set here and only change through savePageNote and updateFavoriteFlg.
        ContentValues insertValues  = new ContentValues();
        insertValues.put("content_id", p.getContentId());
        insertValues.put("title_group_no", p.getTitleGroupNo());
        insertValues.put("title_classification_no", p.getTitleClassificationNo());
        insertValues.put("page_index", p.getPageIndex());
        insertValues.put("favorite_flg", p.getFavoriteFlag());
        insertValues.put("memo", p.getMemo());
        insertValues.put("remember_flg", p.getRememberFlag());
        insertValues.put("path", p.getPath());
        insertValues.put("plain_text", p.getPlainText());
        return super.put("pages", insertValues);
    }
	
	/**
	 * Passes the ContentValues straight to the base delete, so they act as the match criteria for
	 * rows to remove.
	 */
	public void delete(ContentValues contentValues) {
	   	super.delete("pages",contentValues);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAll() {
		return super.findAll("pages", null);
	}
	
	public ArrayList<Page> getBookmarkedPageList(){
		SQLiteDatabase db = null;
		// Reuses the transaction's database so these reads see uncommitted writes made in the same
		// transaction.
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
       String sql = "";
       // order_condition is the later of the note and bookmark times; a page with neither set
       // scores 0 and sorts first under ASC.
       sql += "SELECT page.*, MAX(  page.latest_note_time, page.latest_bookmark_time ) as order_condition , title.title as title_name ";
       sql += " FROM pages AS page, titles AS title ";
       sql += " WHERE page.title_group_no = title.group_no";
       sql += " AND page.title_classification_no = title.classification_no";
       // Keeps pages that are starred or have a non-empty memo, the same rule as the star mode of
       // pageConditionWithMode.
       sql += " AND (page.favorite_flg = 1 OR page.memo <> '') ";
       sql += " ORDER BY order_condition ASC, page.title_group_no ASC,"
    		   + " page.title_classification_no ASC, page.page_index ASC";
       Cursor c = db.rawQuery(sql, null);
       ArrayList<Page> returnList = new ArrayList<>();
       if(c!=null){
			try{
				if (c.moveToFirst()) {
					do {
					    Page page = new Page(c);
					    // Assumes plain_text is non-null; the trimmed full text becomes the short
					    // text.
					    String shortText = page.getPlainText().trim();
					    page.setShortText(shortText);
					    // title_name comes from the joined titles row, matched on both group and
					    // classification number.
					    page.setTitleName(c.getString(c.getColumnIndex("title_name")));
					    returnList.add(page);
					} while (c.moveToNext());
				}
				c.close();
			}
			catch(Exception e){
				e.printStackTrace();
				c.close();
			}
       }
       return returnList;
	}
	
	public ArrayList<Page> getPageListByKeySearch(String key){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
       String sql = "";
       // SELECT * here returns the columns of both tables, and the aliased title is added as
       // title_name.
       sql += "SELECT * , title.title as title_name ";
       sql += " FROM pages AS page, titles AS title ";
       sql += " WHERE page.title_group_no = title.group_no";
       sql += " AND page.title_classification_no = title.classification_no";
       sql += " AND ( page.plain_text LIKE ? "+
    		   " OR page.memo LIKE ?)";
       sql += " ORDER BY page.title_group_no ASC,"
    		   + " page.title_classification_no ASC, page.page_index ASC";
       // Wraps the key for a substring match; any % or _ inside the key also act as LIKE
       // wildcards. The same value is bound to both placeholders.
       String likeKey = "%" + key + "%";
       Cursor c = db.rawQuery(sql, new String[]{likeKey, likeKey});
       ArrayList<Page> returnList = new ArrayList<>();
       if(c!=null){
			try{
				if (c.moveToFirst()) {
					do {
					    Page page = new Page(c);
					    // The short text is built around the search key rather than taken from the
					    // whole page text.
					    String shortText = page.editAroundText(key);
					    page.setShortText(shortText);
					    page.setTitleName(c.getString(c.getColumnIndex("title_name")));
					    returnList.add(page);
					} while (c.moveToNext());
				}
				c.close();
			}
			catch(Exception e){
				e.printStackTrace();
				c.close();
			}
       }
       return returnList;
	}
	
	public Page getPrevPage(int groupNo, int pageIndex){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
		// Gets the smallest page_index of the group under the learning filter; for pages 1 to 8 it
		// is 1, so pageIndex 5 steps within the group and pageIndex 1 moves to the previous group.
		int minPgIndex = getLimitedPageIndexOfGroup(groupNo,false);
		String sqlLast = pageConditionWithMode("learning");
		String sql = null;
		if(minPgIndex < pageIndex){
			sql = "SELECT * from pages WHERE page_index < "
					+ pageIndex+" "+sqlLast+" AND title_group_no = "
					+ groupNo + " ORDER BY page_index DESC LIMIT 1";
		}else{
			// getNextGroupOfGroup returns 0 when no lower group has matching rows, and the query
			// below only runs for a result below groupNo.
			int prevGroup = getNextGroupOfGroup(groupNo,false);
			if(prevGroup < groupNo){
				sql = "SELECT * from pages WHERE title_group_no = "
						+ prevGroup+sqlLast+" ORDER BY page_index DESC LIMIT 1";
			}
		}
		
		Page p = null;
		if(sql!=null){
			Cursor c = db.rawQuery(sql, null);
			if(c!=null){
				try{
					if (c.moveToFirst()) {
						do {
							// Each query here has LIMIT 1, so the loop runs at most once and the
							// result stays null on no match.
							p = new Page(c);
						} while (c.moveToNext());
					}
				}
				catch(Exception e){
					e.printStackTrace();
					c.close();
				}
				c.close();
			}
		}
		return p;
	}
	
	public Page getNextPage(int groupNo, int pageIndex){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
		//Check MaxPage
		int maxPgIndex = getLimitedPageIndexOfGroup(groupNo,true);
		String sqlLast = pageConditionWithMode("learning");
		String sql = null;
		if(maxPgIndex > pageIndex){
			sql = "SELECT * from pages WHERE page_index > "
					+ pageIndex+sqlLast+" AND title_group_no = "
					+ groupNo + " ORDER BY page_index ASC LIMIT 1";
		}else{
			int nextGroup = getNextGroupOfGroup(groupNo,true);
			// A 0 result means no higher group exists, which fails this check and leaves the
			// result null.
			if(nextGroup > groupNo){
				sql = "SELECT * from pages WHERE title_group_no = "
						+ nextGroup+sqlLast+" ORDER BY page_index ASC LIMIT 1";
			}
		}
		Page p = null;
		if(sql!=null){
			Cursor c = db.rawQuery(sql, null);
			if(c!=null){
				try{
					if (c.moveToFirst()) {
						do {
							p = new Page(c);
						} while (c.moveToNext());
					}
				}
				catch(Exception e){
					e.printStackTrace();
					c.close();
				}
				c.close();
			}
		}
		return p;
	}		
	
	public int getLimitedPageIndexOfGroup(int groupNo, boolean nextFlag){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
		String sqlLast = pageConditionWithMode("learning");
		// Both branches alias the aggregate as maxpage so one column lookup serves MIN and MAX;
		// the result stays 0 if no row comes back.
		String sql = "SELECT Max( page_index) AS maxpage FROM pages WHERE title_group_no = "
				+groupNo+sqlLast;
		if(!nextFlag){
			sql = "SELECT MIN( page_index) AS maxpage FROM pages WHERE title_group_no = "
					+groupNo+sqlLast;
		}
		Cursor c = db.rawQuery(sql, null);
		int limitedPageIndex = 0;
		if(c!=null){
			try{
				if (c.moveToFirst()) {
					do {
						limitedPageIndex = c.getInt(c.getColumnIndex("maxpage"));
					} while (c.moveToNext());
				}
			}
			catch(Exception e){
				e.printStackTrace();
				c.close();
			}
			c.close();
		}
		return limitedPageIndex;
	}
	
	public int getNextGroupOfGroup(int groupNo, boolean nextFlag){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
		String sqlLast = pageConditionWithMode("learning");
		String sql = "";
		// nextFlag picks the closest group above groupNo, otherwise the closest below; only groups
		// that still have a page under the learning filter count.
		if(nextFlag){
			sql = "SELECT title_group_no FROM pages WHERE title_group_no>"
					+ groupNo+sqlLast + " ORDER BY  title_group_no ASC LIMIT 1";
		}else{
			sql = "SELECT title_group_no FROM pages WHERE title_group_no<"
					+ groupNo+sqlLast + " ORDER BY  title_group_no DESC LIMIT 1";
		}
		
		Cursor c = db.rawQuery(sql, null);
		int selectGroupNo = 0;
		if(c!=null){
			try{
				if (c.moveToFirst()) {
					do {
						selectGroupNo = c.getInt(c.getColumnIndex("title_group_no"));
					} while (c.moveToNext());
				}
			}
			catch(Exception e){
				e.printStackTrace();
				c.close();
			}
			c.close();
		}
		return selectGroupNo;
	}
	
	/**
	 * Returns the first page overall (nextFlag true) or the last (false) by group and page order,
	 * filtered by the given mode.
	 */
	private Page getSpecialPageWithGroupNo(int groupNo, String mode, boolean nextFlag){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
       String sql = "";
       sql += "SELECT distinct * ";
       sql += " FROM pages";
       sql += " WHERE 1 = 1";
       sql += pageConditionWithMode(mode);
       sql += " ORDER BY title_group_no"+(nextFlag?" ASC ":" DESC ")
    		   +","+"page_index"+(nextFlag?" ASC ":" DESC ");
	   sql += " LIMIT 1 ";
	   Cursor c = db.rawQuery(sql, null);
	   Page page = null;
       if(c!=null){
			try{
				if (c.moveToFirst()) {
				    page = new Page(c);
				}
				c.close();
	            db.close();
			}
			catch(Exception e){
				e.printStackTrace();
				c.close();
	            db.close();
			}
       }
       return page;
	}
	
	/**
	 * The three numbers are concatenated into the SQL, and the method returns null when no row
	 * matches.
	 */
	public Page getPageWithGroupNoClassNoPageIndex(int groupNo, int classNo, int pageIndex){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
       String sql = "";
       sql += "SELECT distinct * ";
       sql += " FROM pages";
       sql += " WHERE title_group_no = "+groupNo;
       sql += " AND title_classification_no = "+classNo;
       sql += " AND page_index = "+pageIndex;
       Cursor c = db.rawQuery(sql, null);
		try{
			if (c.moveToFirst()) {
			    Page page = new Page(c);
			    c.close();
			    return page;
			}
			c.close();
		}
		catch(Exception e){
			e.printStackTrace();
			c.close();
		}
       return null;
	}
	
	
	/**
	 * learning mode hides remembered pages only when readLearningMode(0) returns 1; star mode
	 * keeps starred or memo pages; any other mode adds nothing. Each clause starts with AND, so
	 * callers append it after an existing condition.
	 */
	private String pageConditionWithMode(String mode){
		String sql = "";
		if("learning".equals(mode)){
			if(PreferenceUtils.readLearningMode(0) == 1){
	           sql += " AND remember_flg <> 1 ";
			}			
		}else{
			if("star".equals(mode)){
		           sql += " AND (favorite_flg = 1 OR memo <> '') ";
			}
		}
		return sql;
	}
	
	public List<Page> getPageListOfContent(String contentId){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
       String sql = "";
       sql += "SELECT distinct * ";
       sql += " FROM pages";
       sql += " WHERE content_id = ?";
       // contentId is bound as a parameter rather than concatenated.
       Cursor c = db.rawQuery(sql, new String[]{String.valueOf(contentId)});
       List<Page> contentPageList = new ArrayList<>();
       try{
			if (c.moveToFirst()) {
				do {
				    Page page = new Page(c);
				    contentPageList.add(page);
				} while (c.moveToNext());
			    c.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
       c.close();
       return contentPageList;
	}
	
	public ArrayList<Page> getPageListByGroupNoClassNo(int titleGroupNo, int titleClassificationNo, String mode, int limitRows){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
       String sql = "";
       sql += "SELECT distinct * ";
       sql += " FROM pages";
       sql += " WHERE title_group_no = "+titleGroupNo;
       sql += " AND title_classification_no = "+titleClassificationNo;
       // Unlike pageConditionWithMode, this reads readLearningMode(1), and star mode matches only
       // favorite_flg without memo pages.
       if("learning".equals(mode)){
			if(PreferenceUtils.readLearningMode(1) == 1){
	           sql += " AND remember_flg <> 1 ";
			}			
		}else{
			if("star".equals(mode)){
		           sql += " AND favorite_flg = 1 ";
			}
		}
       sql += " ORDER BY title_group_no ASC, title_classification_no ASC, page_index ASC";
       // A limitRows of 0 or less returns every matching row.
       if(limitRows > 0){
           sql += " LIMIT "+limitRows;
       }
       Cursor c = db.rawQuery(sql, null);
       ArrayList<Page> returnList = new ArrayList<>();
		if(c!=null){
			try{
				if (c.moveToFirst()) {
					do {
					    Page page = new Page(c);
					    returnList.add(page);
					} while (c.moveToNext());
				}
				c.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
       return returnList;
	}
	
	public Page getFirstPageByGroupNoClassNo(int titleGroupNo, int titleClassificationNo, String mode){
		// Reuses the list query with a limit of 1 so the mode filter and ordering stay the same.
		ArrayList<Page> pageList = getPageListByGroupNoClassNo(titleGroupNo,titleClassificationNo,mode, 1);
		return pageList.size() > 0 ? pageList.get(0):null;
	}		
	
	/**
	 * Matches a single row by the three key columns through the base find; the cursor is closed
	 * before the Page is returned.
	 */
	public Page find(int pageIndex, int groupNo, int classNo) {
        ContentValues cv = new ContentValues();
        cv.put("page_index", pageIndex);
        cv.put("title_group_no", groupNo);
        cv.put("title_classification_no", classNo);
        Cursor c = super.find("pages", cv);
        Page page = c!=null ? new Page(c):null;
        if(c!=null){
            c.close();
        }
        return page;
    }
	
	public int updateRememberFlg(int pageIndex, int groupNo, int classNo) {
		// Requires the row to exist, since the current flag is read from it to choose the toggled
		// value.
		Page page = find(pageIndex,groupNo,classNo);
		int newValue = 1;
		// Toggles: 1 becomes 0, and any other value becomes 1. The returned value is the one
		// written.
		if(page.getRememberFlag()==1){
			newValue = 0;
		}
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
        String sql = "";
        sql += "UPDATE pages SET remember_flg = " + newValue;
        sql += " WHERE "+"page_index"+" = "+pageIndex+" AND ";
        sql += "title_group_no"+" = "+groupNo+" AND ";
        sql += "title_classification_no"+" = "+classNo;
        try{
			db.execSQL(sql);
		}
		catch(Exception e){
			e.printStackTrace();
		}
        return newValue;
        
    }
	
	public int updateFavoriteFlg(int pageIndex, int groupNo, int classNo) {
		Page page = find(pageIndex,groupNo,classNo);
		int newValue = 1;
		// The bookmark time is stored in epoch seconds; unstarring resets it to 0 so the page no
		// longer sorts by a stale bookmark time.
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		if(page.getFavoriteFlag()==1){
			newValue = 0;
			ts = "0";
		}
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
        String sql = "";
        sql += "UPDATE pages SET favorite_flg = " + newValue;
        sql += " , latest_bookmark_time = "+ts;
        sql += " WHERE "+"page_index"+" = "+pageIndex+" AND ";
        sql += "title_group_no"+" = "+groupNo+" AND ";
        sql += "title_classification_no"+" = "+classNo;
        try{
			db.execSQL(sql);
		}
		catch(Exception e){
			e.printStackTrace();
		}
        return newValue;
        
    }
	
	public boolean clearRemember() {
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
        String sql = "";
        // Clears the flag on every row, so all pages show again under the learning filter.
        sql += "UPDATE pages SET remember_flg = 0 ";
        try{
			db.execSQL(sql);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
        return true;
        
    }
	
	public boolean savePageNote(int pageIndex, int groupNo, int classNo, String note) {
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
        String sql = "";
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();
        // A null or empty note resets latest_note_time to 0, the same as an unset time in the
        // bookmark ordering.
        if(note == null || note.equals("")){
        	ts = "0";
        }
        sql += "UPDATE pages SET memo = ?,";
        sql += "latest_note_time = "+ts;
        sql += " WHERE "+"page_index"+" = "+pageIndex+" AND ";
        sql += "title_group_no"+" = "+groupNo+" AND ";
        sql += "title_classification_no"+" = "+classNo;
        try{
			// The memo text is bound as a parameter while the key numbers are concatenated.
			db.execSQL(sql, new Object[]{note});
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
        return true;
        
    }
	
	public int getTotalOfPage(){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
        String sql = "";
        sql += "SELECT count(*) FROM pages";
        Cursor c = db.rawQuery(sql, null);
        int totalPage = 0;
		try{
			if (c.moveToFirst()) {
			    totalPage = c.getInt(0);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
        c.close();
        return totalPage;
	}
	
	public int getPreGroupsPageCount(Page mPage){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
		String sql = "";
        sql += "SELECT count(*) FROM pages";
        // Counts all pages in lower groups regardless of classification or filters.
        sql += " WHERE title_group_no < "+mPage.getTitleGroupNo();
        Cursor c = db.rawQuery(sql, null);
		try{
			if (c.moveToFirst()) {
			    return c.getInt(0);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			c.close();
		}
	    // Reached only when no row is read or the query fails; the finally block closes the cursor
	    // on every path.
	    return 1;
	}
	
	public int getPrePageCountInGroup(Page mPage){
		SQLiteDatabase db = null;
		if(!mInTransaction){
	    	db = mHelper.getWritableDatabase();
		}else{
			db = mDb;
		}
       String sql = "";
       sql += "SELECT count(*) FROM pages";
       sql += " WHERE title_group_no = "+mPage.getTitleGroupNo();
       // Counts rows with classification and page_index both at or below the page's, so a page
       // counts itself.
       sql += " AND title_classification_no <= "+mPage.getTitleClassificationNo();
       sql += " AND page_index <= "+mPage.getPageIndex();
       Cursor c = db.rawQuery(sql, null);
		try{
			if (c.moveToFirst()) {
			    return c.getInt(0);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			c.close();
		}
       return 1;
	}
	
	public int getPageIndex(Page mPage){
		// Gives a 1-based position: with 10 pages in lower groups and the page at page_index 3
		// after two earlier pages of its group, the result is 10 + 3 = 13.
		return getPreGroupsPageCount(mPage)+getPrePageCountInGroup(mPage);
	}
}
