/*
 * Holds a client code, a license code and an array of content strings for Gson, with clientCode
 * sent under the key clientIdentifierNo; the fields are public, so code can set them directly or
 * through the setters.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

public class License 
{
	@SerializedName("clientIdentifierNo")
	public String clientCode = null;
	
	@SerializedName("licenseCode")
	public String licenseCode = null;
	
	@SerializedName("contentList")
	public String[] contentList = null;
	
	public License() {
		
	}
	
	/**
	 * Stores the array reference it is given, without copying.
	 */
	public License(String clientCode, String licenseCode, String[] contentList ){

		this.clientCode = clientCode;
		this.licenseCode = licenseCode;
		this.contentList = contentList;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getLicenseCode() {
		return licenseCode;
	}

	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}
	
	public void setContentList(String[] contentList) {
		this.contentList = contentList;
	}

	public String[] getContentList() {
		return contentList;
	}	

}
