/*
 * Declares a single callback that takes an int index and a file path string.
 */
package sylarix.co.jp.bookviewer.app_interface;

public interface AppMediaInterface {
    void onPlayOrStopButtonClick(int index, String filePath);
}
