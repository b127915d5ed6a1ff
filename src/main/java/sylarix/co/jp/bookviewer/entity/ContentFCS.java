/*
 * Gson fills these fields from the server's JSON keys named in each SerializedName. A key the
 * reply lacks leaves the strings null and the ints 0. The class only offers getters.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One content of the server's content list. purchaseType follows Content.PurchaseType and
 * productType Content.ContentType.
 */
public class ContentFCS {

	@SerializedName("productId")
	private String productId = null;
	@SerializedName("name")
	private String name = null;
	@SerializedName("version")
	private int version;
	@SerializedName("purchaseType")
	private int purchaseType;
	@SerializedName("productType")
	private int productType;

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public int getPurchaseType() {
		return purchaseType;
	}

	public int getProductType() {
		return productType;
	}
}
