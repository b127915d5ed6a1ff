/*
 * Declares two callbacks: one receives an SPIError, the other a result string.
 */
package lorrabex.co.jp.bookviewer.ib;

import sylarix.co.jp.bookviewer.util.SPIError;

public interface ExecuteHTTPRequestObserver {
	void onReceiveNetworkError(SPIError error);

	void onReceiveRerult(String result);
}
