/*
 * Wraps a list of ContentFCS items under the JSON key contents; the getter returns the held list
 * itself, so changes made through it affect this object.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentFCSResult {

	@SerializedName("contents")
	private List<ContentFCS> contents = null;
	
	public ContentFCSResult(List<ContentFCS> contents){
		this.contents = contents;
	}

	public List<ContentFCS> getContents() {
		return contents;
	}

	public void setContents(List<ContentFCS> contents) {
		this.contents = contents;
	}
	
	
}
