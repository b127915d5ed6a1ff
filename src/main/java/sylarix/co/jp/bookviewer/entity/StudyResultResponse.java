/*
 * Gson model of a reply holding a result string and client_code; the no-argument constructor
 * leaves both null for Gson to fill, while the two-argument one builds a reply directly.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

public class StudyResultResponse {
	@SerializedName("result")
	private String result = null;

	@SerializedName("client_code")
	private String clientCode = null;

	public StudyResultResponse(){

	}
	public StudyResultResponse(String result, String clientCode){
		this.result = result;
		this.clientCode = clientCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
}
