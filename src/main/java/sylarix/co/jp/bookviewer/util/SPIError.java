/*
 * Holds an error code and a description, both null until they are set. genNetworkError builds one
 * from an HTTP status: 403, 204 and 404 get fixed descriptions and any other code gets an empty
 * one. The code is stored as its decimal string, so 500 yields code "500" with description "".
 */
package sylarix.co.jp.bookviewer.util;

import java.net.HttpURLConnection;

public class SPIError {
	private String errorCode = null;
	private String errorDescription = null;

	public SPIError() {
		super();
	}

	public SPIError(String networkErrorCode, String networkErrorDescription) {
		super();
		this.errorCode = networkErrorCode;
		this.errorDescription = networkErrorDescription;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public static SPIError genNetworkError(int errorCode) {
		SPIError error = new SPIError();
		String description = "";

		// Codes with no matching case keep the empty description set above, never null.
		switch (errorCode) {

		case HttpURLConnection.HTTP_FORBIDDEN:
			description = "Error 403: Forbidden";
			break;
		case HttpURLConnection.HTTP_NO_CONTENT:
			description = "Error 204: No content";
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
			description = "Error 404: Not found";
			break;
		}

		error.setErrorCode(String.valueOf(errorCode));
		error.setErrorDescription(description);

		return error;
	}
}
