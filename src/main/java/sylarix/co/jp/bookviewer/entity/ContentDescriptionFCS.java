/*
 * Pairs a product id with its description for Gson; the field is spelled decription, but Gson
 * reads and writes it under the annotated key description, so renaming the field leaves the JSON
 * unchanged.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

public class ContentDescriptionFCS {

	@SerializedName("productId")
	private String productId = null;
	@SerializedName("description")
	private String decription = null;
	
	public ContentDescriptionFCS(	
			String productId,
			String decription){
		this.productId = productId;
		this.decription = decription;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}
	
	
}
