/*
 * Adds the parent set's id to the inherited content fields; parentId stays null when the reply
 * lacks it.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One member of a set content, as the server lists it for getContentBySetId.
 */
public class SubContentFCS extends ContentFCS {

	@SerializedName("parentId")
	private String parentId = null;

	public String getParentId() {
		return parentId;
	}
}
