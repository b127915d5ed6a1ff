package sylarix.co.jp.bookviewer.inappbilling.util;

/**
 * Stand-in: the outcome of a billing call, by its response code.
 */
public class IabResult {

	private final int response;

	/**
	 * No message is kept, unlike the real class.
	 */
	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
