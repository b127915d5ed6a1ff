/*
 * Holds one category's counts and achievement as strings for Gson, under the keys named in each
 * annotation; there are no setters, so values are fixed at construction.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

public class CategoryInfo{
	
	@SerializedName("c_categoryNo")
	private String c_categoryNo = null;
	
	@SerializedName("c_allCount")
	private String c_allCount = null;
	
	@SerializedName("c_tryCount")
	private String c_tryCount = null;
	
	@SerializedName("c_missCount")
	private String c_missCount = null;
	
	@SerializedName("c_achievement")
	private String c_achievement = null;


	/**
	 * Each int is turned into its decimal text, so 7 is stored and serialized as the string "7",
	 * not as a JSON number.
	 */
	public CategoryInfo(int categoryNo, int allCount, int tryCount, int missCount, int achievement)
	{
		this.c_categoryNo = String.valueOf(categoryNo);
		this.c_allCount = String.valueOf(allCount);
		this.c_tryCount = String.valueOf(tryCount);
		this.c_missCount = String.valueOf(missCount);
		this.c_achievement = String.valueOf(achievement);
	}

	public String getC_categoryNo() {
		return c_categoryNo;
	}

	public String getC_allCount() {
		return c_allCount;
	}

	public String getC_tryCount() {
		return c_tryCount;
	}

	public String getC_missCount() {
		return c_missCount;
	}

	public String getC_achievement() {
		return c_achievement;
	}

}
