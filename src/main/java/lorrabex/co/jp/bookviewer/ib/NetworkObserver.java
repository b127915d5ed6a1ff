/*
 * Declares callbacks for a finished or failed page download, progress counts, network errors and
 * string results; errors and results carry an integer code.
 */
package lorrabex.co.jp.bookviewer.ib;

import sylarix.co.jp.bookviewer.util.SPIError;

public interface NetworkObserver {
	void downloadFinish(int pageNumber, String localUrl);

	void downloadFailWithError(int code, SPIError error);

	void updateProcessBar(int pos, int total);

	void onReceiveNetworkError(int code, SPIError error);

	void onReceiveRerult(int code, String result);
}
