/*
 * Wraps a single client identifier string, serialized by Gson under the key clientIdentifierNo;
 * the constructor stores the given value as is, null included.
 */
package sylarix.co.jp.bookviewer.entity;

import com.google.gson.annotations.SerializedName;

public class ClientIdentifierNoResponse {
	
	@SerializedName("clientIdentifierNo")
	private String clientIdentifierNo = null;

	public ClientIdentifierNoResponse(String clientId) {
		clientIdentifierNo = clientId;
	}

	public String getClientIdentifierNo() {
		return clientIdentifierNo;
	}

	public void setClientIdentifierNo(String clientIdentifierNo) {
		this.clientIdentifierNo = clientIdentifierNo;
	}
}
